/*
 * Compares two version strings segment by segment, returning a sign-bearing int like a comparator.
 */
package com.vivo.security.utils;

/**
 * 版本比较
 */
public class VersionComparator {
    /**
     * version1 > version2 return >0
     * version1 < version2 return <0
     * version1 = version2 return =0
     *
     * @param version1 version1
     * @param version2 version2
     * @return int 结果表示大于，小于，等于
     */
    public static int compare(String version1, String version2) {
        // A null version sorts before any non-null one; two nulls are equal.
        if (version1 == null && version2 == null) {
            return 0;
        } else if (version1 == null) {
            return -1;
        } else if (version2 == null) {
            return 1;
        }

        // Splits on runs of non-alphanumeric characters, e.g. "1.10-beta" becomes
        // ["1","10","beta"].
        String[] version1Array = version1.split("[^a-zA-Z0-9]+");
        String[] version2Array = version2.split("[^a-zA-Z0-9]+");

        // Only the shared prefix of segments is compared here.
        int len = Math.min(version1Array.length, version2Array.length);

        for (int i = 0; i < len; i++) {
            try {
                // A non-numeric or overflowing segment throws, falling back to string comparison.
                int int1 = Integer.parseInt(version1Array[i]);
                int int2 = Integer.parseInt(version2Array[i]);
                if (int1 != int2) {
                    // For "1.10" vs "1.9", 10 - 9 = 1, so "1.10" is newer.
                    return int1 - int2;
                }
            } catch (Exception e) {
                int result = version1Array[i].compareTo(version2Array[i]);
                if (result != 0) {
                    return result;
                }
            }
        }

        // 此种比较仅限于x.y.z此类格式，位数越少根据排列顺序越靠前
        return version1Array.length - version2Array.length;
    }

}
