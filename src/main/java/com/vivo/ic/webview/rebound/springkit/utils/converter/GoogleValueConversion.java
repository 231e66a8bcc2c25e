package com.vivo.ic.webview.rebound.springkit.utils.converter;

import android.util.Log;

public class GoogleValueConversion {
    public static final String TAG = "GoogleValueConversion";
    public static double stiffness = 0;

    /**
     * from After Effects to Google
     * @param weight
     * @param stiffness
     */
    public static double dampingRatioFromAfterEffect(double weight, double stiffness) {
        // The result is rounded to float precision before being returned as double.
        return (float) (weight * 2.2 / Math.sqrt(stiffness));
    }

    /**
     * from Rebound to Google
     * @param weight
     * @param friction
     */
    public static double dampingRatioFromRebound(double weight, double friction) {
        // Example: weight 1 and friction 10 give 10 / 2 = 5.
        return friction / (Math.sqrt(weight) * 2);
    }


    /**
     * from After Effect to Google
     * @param frequency
     * @param dampingRatio
     */
    public static double stiffnessFromAfterEffect(double frequency, double dampingRatio) {
        double scaledDamping = dampingRatio * 2.2;
        // Also stores the result in the static stiffness field, which the one-argument
        // dampingRatioFromAfterEffect reads, so call this first.
        return stiffness = (float) (scaledDamping * scaledDamping + Math.pow(frequency * 2.5 * 2 * Math.PI, 2));
    }

    /**
     * from After Effect to Google
     * @param dampingRatio
     */
    public static double dampingRatioFromAfterEffect(double dampingRatio) {
        // Only logs. With stiffness 0 the division gives Infinity, or NaN when dampingRatio is 0.
        if (stiffness == 0) {
            Log.e(TAG, "Please get stiffness first!!");
        }

        return (float) (dampingRatio * 2.2 / Math.sqrt(stiffness));
    }

    /**
     * from Rebound to Google
     * @param tension
     */
    public static double stiffnessFromRebound(double tension) {
        return tension;
    }
}
