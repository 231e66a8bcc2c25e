/*
 * Holds fixed values for crash collection: a channel id string and the fully qualified class name
 * of Cockroach.
 */
package com.vivo.ic.crashcollector.config;

import com.vivo.ic.crashcollector.compat.Cockroach;

public final class CrashConstants {
    public static final String channelId = "3861";
    public static final String cockroachClassName = Cockroach.class.getName();
}
