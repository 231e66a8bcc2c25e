package com.vivo.upgradelibrary.utils;

public class NumberUtils {

    /**
     * The int that value spells, 0 when it spells none.
     */
    public static int getInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
