/*
 * True only when the system setting user_experience_improve_plan equals 1. A missing setting reads
 * as 0 and so counts as disabled.
 */
package rtc.config;

import android.provider.Settings;

import rtc.core.RtcConfig;

public class UserExperienceUtil {

    public static boolean isUserExperienceImproveEnabled() {
        return Settings.System.getInt(RtcConfig.appContext.getContentResolver(), "user_experience_improve_plan", 0) == 1;
    }
}
