package com.vivo.vcodeimpl.date;

/**
 * Told when the date changes (yyyyMMdd of the new day).
 */
public interface AnotherDayListener {
    void onAnotherDay(String newDay);
}
