/*
 * Converts Google spring parameters into After Effects decay and frequency. decayFromGoogle stores
 * its result in the shared static decay, and the one-argument freqFromGoogle reads that field, so
 * decayFromGoogle must be called first.
 */
package com.vivo.ic.webview.rebound.springkit.utils.converter;

import android.util.Log;

/**
 * After Effects - the Visual Effects industry standard
 * 视频动效行业标准工具软件After Effects
 */
public class AfterEffectValueConversion {
    public static final String TAG = "AEValueConversion";
    public static double decay = 0;

    /**
     * from Google to After Effects
     * @param weight
     * @param dampingRatio
     */
    public static double decayFromGoogle(double weight, double dampingRatio) {
        return decay = dampingRatio * Math.sqrt(weight) / 2.2;
    }

    public static double freqFromGoogle(double stiffness, double decay) {
        // The guard keeps the square root positive. With stiffness at or below decay squared, the
        // result is 0. For example, stiffness 1500 with decay 0 gives about 2.47.
        if (stiffness > (decay * decay)) {
            return (Math.sqrt(stiffness - (decay * decay)) / (2 * Math.PI) / 2.5);
        } else {
            return 0;
        }
    }

    public static double freqFromGoogle(double stiffness) {
        if (decay == 0) {
            Log.e(TAG, "Please get decay first!!");
        }
        if (stiffness > (decay * decay)) {
            return (Math.sqrt(stiffness - (decay * decay)) / (2 * Math.PI) / 2.5);
        } else {
            return 0;
        }
    }
}
