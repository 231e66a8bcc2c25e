package com.vivo.vcodeimpl.constant;

/**
 * Default intervals (hours) when a module has no config yet.
 */
public final class Defaults {
    /** Between config refreshes of a module. */
    public static final int DEFAULT_INTERVAL_HOURS = 24;
    /** Between refreshes of the module list. */
    public static final int MODULE_INTERVAL_HOURS = 24;
    /** Default of a config's own refresh interval. */
    public static final int SYNC_CONFIG_INTERVAL = 24;

    private Defaults() {
    }
}
