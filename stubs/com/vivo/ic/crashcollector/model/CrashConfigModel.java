/* Stand-in for the vendor crash-collector SDK's server-side config (not on any registry): the values CrashConfig reads. */
package com.vivo.ic.crashcollector.model;

import java.util.ArrayList;
import java.util.List;

public class CrashConfigModel {
    public int maxRecords = 50;
    public int maxCacheEntries = 50;
    public int uploadEnabled = 1;
    public int traceEnabled;
    public int retentionDays = 30;
    public List blockList = new ArrayList();

    public int getMaxRecords() {
        return maxRecords;
    }

    public int getMaxCacheEntries() {
        return maxCacheEntries;
    }

    public int getUploadEnabled() {
        return uploadEnabled;
    }

    public int getTraceEnabled() {
        return traceEnabled;
    }

    public int getRetentionDays() {
        return retentionDays;
    }

    public List getBlockList() {
        return blockList;
    }
}
