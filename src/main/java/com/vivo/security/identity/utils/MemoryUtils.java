/*
 * Byte counts of storage and RAM: StatFs on the shared-storage root (only while it is mounted) and
 * on the data partition, and ActivityManager memory info for total and available RAM. Each call
 * takes a fresh reading.
 */
package com.vivo.security.identity.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/** Sizes in bytes; external sizes are -1 when no shared storage is mounted. */
public class MemoryUtils {

    public static long getTotalExternalMemorySize() {
        // The mounted check runs first, so StatFs never reads an absent volume; -1 tells "not
        // mounted" apart from a volume that reports zero bytes.
        return externalMounted() ? new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes() : -1;
    }

    public static long getAvailableExternalMemorySize() {
        return externalMounted() ? new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() : -1;
    }

    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getAllMemory(Context context) {
        // totalMem is the RAM the kernel can use; availMem is what the system counts as available
        // right now.
        return memoryInfo(context).totalMem;
    }

    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    private static boolean externalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        // A fresh MemoryInfo is filled by each call, so the two getters may come from different
        // moments.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
