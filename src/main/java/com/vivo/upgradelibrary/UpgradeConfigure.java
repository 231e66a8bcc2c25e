/*
 * Carries the flag value for one upgrade check plus a default-flags switch that is true unless
 * turned off; getConfigure returns a fresh object on each call.
 */
package com.vivo.upgradelibrary;

public class UpgradeConfigure {
    boolean mUseDefultFlags = true;
    int mFlags = 0;

    public UpgradeConfigure(int flags) {
        mFlags = flags;
    }

    public static UpgradeConfigure getConfigure(int flags) {
        return new UpgradeConfigure(flags);
    }

    public void setUseDefultFlags(boolean b){
        mUseDefultFlags = b;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(20);
        sb.append("UpgradeConfigure:").append("(mUseDefultFlags,").append(mUseDefultFlags).append(")");
        sb.append("(mFlags,").append(mFlags).append(")\n");
        return sb.toString();
    }
}
