/*
 * Formats epoch milliseconds as local date-time text; SimpleDateFormat is not thread-safe, so each
 * call locks the formatter it uses.
 */
package app.config2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils2 {
    public static final SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static String formatTime(long time) {
        return formatTimeWith(time, defaultFormat);
    }

    public static String formatTimeWith(long time, SimpleDateFormat simpleDateFormat) {
        // Locking the formatter itself makes every caller that shares defaultFormat take turns on
        // it.
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(new Date(time));
        }
    }
}
