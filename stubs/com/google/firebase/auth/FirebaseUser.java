// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served): a local
// account of the FirebaseAuth stand-in.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements Parcelable, UserInfo {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Local accounts carry no display name. */
    public String getDisplayName() {
        return null;
    }

    /** Local accounts all sign in with a password. */
    public String getProviderId() {
        return "password";
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }

    /** Creation and last sign-in times of this account, or null when it is no longer stored. */
    public FirebaseUserMetadata getMetadata() {
        return FirebaseAuth.metadata(email);
    }

    /** The current sign-in's token; a new one when forced or when the old one has expired. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return FirebaseAuth.idToken(email, forceRefresh);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(email);
    }

    public static final Creator<FirebaseUser> CREATOR = new Creator<FirebaseUser>() {
        @Override
        public FirebaseUser createFromParcel(Parcel in) {
            return new FirebaseUser(in.readString(), in.readString());
        }

        @Override
        public FirebaseUser[] newArray(int size) {
            return new FirebaseUser[size];
        }
    };
}
