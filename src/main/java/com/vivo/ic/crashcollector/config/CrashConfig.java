/*
 * Exposes crash-collection settings from an optional model, and fixed defaults apply while no
 * model has been set. The defaults are 50 records, 50 cache entries, upload on, trace off, 30 days
 * retention and a new empty block list. A single shared instance lives in the nested Holder, and
 * setModel swaps the source for every caller at once.
 */
package com.vivo.ic.crashcollector.config;

import java.util.ArrayList;
import java.util.List;

public final class CrashConfig {
    public com.vivo.ic.crashcollector.model.CrashConfigModel model;

    public final int getMaxRecords() {
        com.vivo.ic.crashcollector.model.CrashConfigModel model = this.model;
        if (model != null) {
            return model.getMaxRecords();
        }
        return 50;
    }

    public final int getMaxCacheEntries() {
        com.vivo.ic.crashcollector.model.CrashConfigModel model = this.model;
        if (model != null) {
            return model.getMaxCacheEntries();
        }
        return 50;
    }

    public final boolean isUploadEnabled() {
        int i2;
        com.vivo.ic.crashcollector.model.CrashConfigModel model = this.model;
        if (model == null) {
            i2 = 1;
        } else {
            i2 = model.getUploadEnabled();
        }
        // The model reports upload as an int and only the value 1 counts as enabled, so for
        // example 2 disables it.
        return i2 == 1;
    }

    public final boolean isTraceEnabled() {
        int i2;
        com.vivo.ic.crashcollector.model.CrashConfigModel model = this.model;
        if (model == null) {
            i2 = 0;
        } else {
            i2 = model.getTraceEnabled();
        }
        // Unlike upload, any nonzero trace value counts as enabled.
        return i2 != 0;
    }

    public final int getRetentionDays() {
        com.vivo.ic.crashcollector.model.CrashConfigModel model = this.model;
        if (model == null) {
            return 30;
        }
        return model.getRetentionDays();
    }

    public final List getBlockList() {
        com.vivo.ic.crashcollector.model.CrashConfigModel model = this.model;
        if (model == null) {
            // Returns a new list on each call, so changes made by a caller are not kept.
            return new ArrayList();
        }
        return model.getBlockList();
    }

    public final void setModel(com.vivo.ic.crashcollector.model.CrashConfigModel aVar) {
        this.model = aVar;
    }

    /**
     * Just delegates to the no-argument constructor; Holder uses it to build the shared instance.
     */
    public CrashConfig(byte b) {
        this();
    }

    public CrashConfig() {
    }

    public static CrashConfig getInstance() {
        return Holder.getInstance();
    }

    public static final class Holder {
        /**
         * The JVM initialises Holder only when first used, so the instance is created lazily on
         * the first getInstance call, and class initialisation makes that creation thread-safe.
         */
        public static CrashConfig instance = new CrashConfig((byte) 0);

        public static CrashConfig getInstance() {
            return instance;
        }
    }
}
