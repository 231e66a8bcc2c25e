/* Stand-in for the vendor crash-collector SDK's log type names (not on any registry). */
package com.vivo.ic.crashcollector.log;

import java.util.Locale;

public final class LogTypes {
    private LogTypes() {
    }

    /** The name a log type ("ANR", "JE", "NE") takes in file names: "anr", "je", "ne". */
    public static String getTypeName(String type) {
        return type.toLowerCase(Locale.ROOT);
    }
}
