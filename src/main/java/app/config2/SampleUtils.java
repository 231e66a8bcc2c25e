/*
 * Decides deterministically whether an origin string falls inside a sample rate, so the same
 * origin always gets the same answer for a given sampleVal.
 */
package app.config2;

import android.text.TextUtils;

import app.log.Logger;

public class SampleUtils {
    public static boolean isSampled(int sampleVal, String origin) {
        if (Logger.debugEnabled) {
            Logger.debug("SampleUtil", "origin:" + origin);
        }

        if (TextUtils.isEmpty(origin)) {
            return false;
        } else {
            if (Logger.debugEnabled) {
                Logger.debug("SampleUtil", "sampleVal:" + sampleVal);
            }

            if (sampleVal <= 0) {
                return false;
            } else {
                int hash = origin.hashCode();
                if (Logger.debugEnabled) {
                    Logger.debug("SampleUtil", "hash:" + hash);
                }

                // & binds tighter than ^, so this is the high 16 bits XOR the low 16 bits, a value
                // from 0 to 65535.
                int ret = hash >>> 16 ^ hash & '\uffff';
                if (Logger.debugEnabled) {
                    Logger.debug("SampleUtil", "result of ^: " + ret);
                }

                String digits = String.valueOf(ret);
                if (digits.length() >= 3) {
                    // Keeps the two middle digits, so ret ends up from 0 to 99. Example: 12345 has
                    // length 5, substring(2,4) gives "34", so 34; values below 100 are kept as
                    // they are.
                    digits = digits.substring(digits.length() / 2, digits.length() / 2 + 2);
                    ret = Integer.parseInt(digits);
                }

                if (Logger.debugEnabled) {
                    Logger.debug("SampleUtil", "sample value:" + ret);
                }

                // An empty origin or a non-positive sampleVal is never sampled; a sampleVal of 99
                // or more always is.
                return sampleVal >= ret;
            }
        }
    }
}
