/*
 * Pairs named Android releases with their SDK level from Build.VERSION_CODES, with -1 meaning
 * none; setSdkInt changes the shared constant for every user in the process.
 */
package device.version;

import android.os.Build;

/**
 * Android版本
 */
public enum AndroidVersion {

    ANDROID_NULL(-1),

    ANDROID_9(Build.VERSION_CODES.P),

    ANDROID_10(Build.VERSION_CODES.Q),

    ANDROID_11(Build.VERSION_CODES.R),

    ANDROID_12(Build.VERSION_CODES.S);

    public int sdkInt;

    AndroidVersion(int sdkInt) {
        this.sdkInt = sdkInt;
    }


    public int getSdkInt() {
        return sdkInt;
    }

    public AndroidVersion setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
        return this;
    }
}
