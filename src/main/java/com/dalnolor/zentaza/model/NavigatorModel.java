/*
 * Holds one navigation entry: icon and title resource ids, a target class, three counters, a
 * label, an enabled flag and optional extras. It can be sent through a Parcel, where writeToParcel
 * and the Parcel constructor must keep the same field order. Equality compares the resource ids,
 * the counters and the enabled flag only.
 */
package com.dalnolor.zentaza.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Only extras, iconResourceId, titleResourceId and enabled cross a Parcel. countA to countC, label and
 * targetClass come back as defaults.
 */
public class NavigatorModel implements Parcelable {

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<NavigatorModel> CREATOR = new Creator<NavigatorModel>() {
        @Override
        public NavigatorModel createFromParcel(Parcel in) {
            return new NavigatorModel(in);
        }

        @Override
        public NavigatorModel[] newArray(int size) {
            return new NavigatorModel[size];
        }
    };
    public Bundle extras;
    public int iconResourceId;
    public int titleResourceId;
    public int countA;
    public int countB;
    public int countC;
    public transient Class<?> targetClass;
    public String label;
    /**
     * Defaults to false and is restored from a single byte when parcelled.
     */
    public boolean enabled = false;

    public NavigatorModel(int iconResourceId, int titleResourceId, Class<?> targetClass) {
        this.iconResourceId = iconResourceId;
        this.titleResourceId = titleResourceId;
        this.targetClass = targetClass;
    }

    /**
     * Reads bundle, icon id, title id and enabled byte in exactly the order writeToParcel writes
     * them; changing one side means changing the other.
     */
    protected NavigatorModel(Parcel in) {
        extras = in.readBundle();
        iconResourceId = in.readInt();
        titleResourceId = in.readInt();
        enabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison keeps a subclass instance from ever equalling a base instance.
        if (o == null || getClass() != o.getClass()) return false;
        NavigatorModel that = (NavigatorModel) o;
        return iconResourceId == that.iconResourceId &&
                titleResourceId == that.titleResourceId &&
                countA == that.countA &&
                countB == that.countB &&
                countC == that.countC &&
                enabled == that.enabled;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal models share a hash.
        return Objects.hash(iconResourceId, titleResourceId, countA, countB, countC, enabled);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(extras);
        dest.writeInt(iconResourceId);
        dest.writeInt(titleResourceId);
        // Any nonzero byte reads back as true.
        dest.writeByte((byte) (enabled ? 1 : 0));
    }
}
