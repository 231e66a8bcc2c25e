/*
 * Fixed durations built through TimeUnit: refresh 1440 minutes, pr 60 minutes, ft 7200 minutes,
 * plus one hour and fifteen days in milliseconds.
 */
package app.config;

import java.util.concurrent.TimeUnit;

public final class ConfigDurations {

    public static final long REFRESH_MINUTES = TimeUnit.HOURS.toMinutes(24);
    public static final long PR_MINUTES = TimeUnit.HOURS.toMinutes(1);
    public static final long FT_MINUTES = TimeUnit.DAYS.toMinutes(5);
    public static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    public static final long FIFTEEN_DAYS_MILLIS = TimeUnit.DAYS.toMillis(15);
    
}
