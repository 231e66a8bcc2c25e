/*
 * Renders a map as space-separated key=value pairs and logs it under this class's tag; a null map
 * renders as the text "null".
 */
package com.vivo.upgradelibrary.utils;

import com.vivo.upgradelibrary.log.LogPrinter;

import java.util.Map;

public class PrinterHelperUtils {
    private static final String TAG = "PrinterHelperUtils";

    public static void printMap(Map<?, ?> map) {
        LogPrinter.print(TAG, printMapString(map));
    }

    public static String printMapString(Map<?, ?> map) {
        if (map == null) {
            return "null";
        }
        // Capacity allows about 20 chars per entry plus one spare slot, so an empty map still gets
        // 20 and yields "".
        StringBuilder sb = new StringBuilder(20 * (map.size() + 1));
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append(" ");
        }
        return sb.toString();
    }
}
