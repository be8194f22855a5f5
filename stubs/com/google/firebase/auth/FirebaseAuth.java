// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served; sign-in is not
// rebuilt): email/password accounts kept on this machine in the app's preferences file
// "firebase_auth_standin" (salted password hash), and the signed-in user kept there too.
package com.google.firebase.auth;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import firebasestandin.LocalFirebase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    private static SharedPreferences prefs() {
        return LocalFirebase.context().getSharedPreferences("firebase_auth_standin", 0);
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        String email = prefs().getString("current", null);
        return email == null ? null : user(email);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !email.contains("@") || password == null || password.length() < 6) {
            return Tasks.forException(new IllegalArgumentException("A valid email and a password of 6 or more characters are needed"));
        }
        SharedPreferences prefs = prefs();
        if (prefs.contains("uid." + email)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use"));
        }
        String salt = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        prefs.edit().putString("uid." + email, UUID.randomUUID().toString().replace("-", ""))
                .putString("salt." + email, salt).putString("hash." + email, hash(salt, password))
                .putLong("created." + email, now).putLong("lastSignIn." + email, now)
                .remove("token." + email).putString("current", email).commit();
        return Tasks.forResult(result(user(email)));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        SharedPreferences prefs = prefs();
        String salt = prefs.getString("salt." + email, null);
        if (salt == null || password == null || !hash(salt, password).equals(prefs.getString("hash." + email, ""))) {
            return Tasks.forException(new SecurityException("Wrong email or password"));
        }
        prefs.edit().putLong("lastSignIn." + email, System.currentTimeMillis()).remove("token." + email)
                .putString("current", email).commit();
        return Tasks.forResult(result(user(email)));
    }

    /** Google sign-in is a sign-in service that is not rebuilt: it always fails here. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new UnsupportedOperationException(
                "Sign-in with " + credential.getProvider() + " is not available; use email and password"));
    }

    static FirebaseUserMetadata metadata(String email) {
        SharedPreferences prefs = prefs();
        if (!prefs.contains("created." + email)) return null;
        return new FirebaseUserMetadata(prefs.getLong("created." + email, 0L), prefs.getLong("lastSignIn." + email, 0L));
    }

    /** A random token per sign-in, valid for an hour; made anew when forced or expired. */
    static Task<GetTokenResult> idToken(String email, boolean forceRefresh) {
        SharedPreferences prefs = prefs();
        if (!email.equals(prefs.getString("current", null))) {
            return Tasks.forException(new IllegalStateException("This user is not signed in"));
        }
        String token = prefs.getString("token." + email, null);
        long expiry = prefs.getLong("tokenExpiry." + email, 0L);
        long nowSeconds = System.currentTimeMillis() / 1000;
        if (forceRefresh || token == null || expiry <= nowSeconds) {
            token = UUID.randomUUID().toString().replace("-", "");
            expiry = nowSeconds + 3600;
            prefs.edit().putString("token." + email, token).putLong("tokenExpiry." + email, expiry).commit();
        }
        return Tasks.forResult(new GetTokenResult(token, expiry));
    }

    public void signOut() {
        prefs().edit().remove("current").commit();
    }

    private static FirebaseUser user(String email) {
        return new FirebaseUser(prefs().getString("uid." + email, email), email);
    }

    private static AuthResult result(FirebaseUser user) {
        return () -> user;
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
