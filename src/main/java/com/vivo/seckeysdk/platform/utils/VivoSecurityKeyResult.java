/*
 * Holds the result of a keystore operation in final fields: a status code plus optional output
 * bytes, key version, unique id, public key hash and an update flag, carried between processes as
 * a Parcelable. writeToParcel and the Parcel constructor must keep the same six-field order,
 * because the fields are read back by position.
 */
package com.vivo.seckeysdk.platform.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class VivoSecurityKeyResult implements Parcelable {
    public final int resultCode;
    public final byte[] operateData;
    public final int keyVersion;
    public final String uniqueId;
    public final byte[] publicKeyHash;
    public final int needUpdateKey;
    public static final Creator<VivoSecurityKeyResult> CREATOR = new Creator<VivoSecurityKeyResult>() {
        @Override
        public VivoSecurityKeyResult createFromParcel(Parcel in) {
            return new VivoSecurityKeyResult(in);
        }

        @Override
        public VivoSecurityKeyResult[] newArray(int size) {
            return new VivoSecurityKeyResult[size];
        }
    };


    /**
     * The arrays are stored by reference, so a caller that later changes them also changes this
     * result.
     */
    public VivoSecurityKeyResult(int resultCode, byte[] operateData, int keyVersion, String uniqueId, byte[] publicKeyHash, int needUpdateKey) {
        this.resultCode = resultCode;
        this.operateData = operateData;
        this.keyVersion = keyVersion;
        this.uniqueId = uniqueId;
        this.publicKeyHash = publicKeyHash;
        this.needUpdateKey = needUpdateKey;
    }
    /**
     * Error-only result, used for codes such as -201 and -1000: keyVersion and needUpdateKey
     * become -1, and the other fields null.
     */
    public VivoSecurityKeyResult(int resultCode) {
        this.resultCode = resultCode;
        this.operateData = null;
        this.keyVersion = -1;
        this.uniqueId = null;
        this.publicKeyHash = null;
        this.needUpdateKey = -1;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null parcel is ignored and nothing is written to it.
        if (dest != null) {
            dest.writeInt(this.resultCode);
            // writeByteArray accepts null and createByteArray reads it back as null, so absent
            // arrays survive the round trip.
            dest.writeByteArray(this.operateData);
            dest.writeInt(this.keyVersion);
            dest.writeString(this.uniqueId);
            dest.writeByteArray(this.publicKeyHash);
            dest.writeInt(this.needUpdateKey);
        }

    }

    public VivoSecurityKeyResult(Parcel in) {
        this.resultCode = in.readInt();
        this.operateData = in.createByteArray();
        this.keyVersion = in.readInt();
        this.uniqueId = in.readString();
        this.publicKeyHash = in.createByteArray();
        this.needUpdateKey = in.readInt();
    }
}
