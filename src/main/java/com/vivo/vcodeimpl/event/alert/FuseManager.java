package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodeimpl.prefs.PrefsStore;

/**
 * A module's fuse: set for the day it blew (kept in PrefsStore.FusePrefs), over at the next day.
 */
public final class FuseManager {
    private static final FuseManager INSTANCE = new FuseManager();

    private FuseManager() {
    }

    public static FuseManager getInstance() {
        return INSTANCE;
    }

    public void fuse(String moduleId, boolean fileOnly) {
        if (fileOnly) {
            PrefsStore.FusePrefs.setFileFusedDay(moduleId, CacheUtil.getFormatDate(), true);
        } else {
            PrefsStore.FusePrefs.setFusedDay(moduleId, CacheUtil.getFormatDate(), true);
        }
    }

    public boolean isFusing(String moduleId) {
        return CacheUtil.getFormatDate().equals(PrefsStore.FusePrefs.getFusedDay(moduleId));
    }
}
