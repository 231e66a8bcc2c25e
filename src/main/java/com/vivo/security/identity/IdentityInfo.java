/*
 * Holds an imei, a phone model and a timestamp, and serialises them as query-style text that the
 * map-based factory parses back. Instances come from a static pool of at most 100 recycled
 * objects, guarded by locking on the list. obtainIdentityInfo takes the most recently released
 * instance or constructs a new one, and releaseIdentityInfo blanks the fields and returns the
 * instance to the pool if there is room. Equality uses only imei and phoneModel, while ordering
 * uses only timeStamp.
 */
package com.vivo.security.identity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IdentityInfo implements Comparable<IdentityInfo>, Cloneable {
    /**
     * Once the pool holds this many instances, further released instances are not kept.
     */
    private static final int POOL_SIZE = 100;

    // IdentityInfo pool to reuse the instance
    private static final List<IdentityInfo> identityInfoPool = new ArrayList<>();

    String imei;
    String phoneModel;
    long timeStamp;

    /**
     * Stamps the record with the creation time in epoch milliseconds.
     */
    private IdentityInfo(String imei, String phoneModel) {
        this.imei = imei;
        this.phoneModel = phoneModel;
        timeStamp = System.currentTimeMillis();
    }

    /**
     * Restores a stored timestamp instead of taking the current time.
     */
    private IdentityInfo(String imei, String phoneModel, long timeStamp) {
        this.imei = imei;
        this.phoneModel = phoneModel;
        this.timeStamp = timeStamp;
    }

    /**
     * Removes the last pooled element, so the most recently released instance is reused first. Its
     * timestamp is reset to the current time.
     */
    public static IdentityInfo obtainIdentityInfo(String imei, String phoneModel) {
        synchronized (identityInfoPool) {
            int pLength = identityInfoPool.size();
            if (pLength > 0) {
                IdentityInfo identityInfo = identityInfoPool.remove(pLength - 1);
                identityInfo.imei = imei;
                identityInfo.phoneModel = phoneModel;
                identityInfo.timeStamp = System.currentTimeMillis();

                return identityInfo;
            }
        }

        return new IdentityInfo(imei, phoneModel);
    }

    /**
     * The map needs a timeStamp entry holding a decimal long; a missing or malformed value makes
     * Long.parseLong throw NumberFormatException. Missing imei or phoneModel entries leave null
     * fields, which isValid rejects.
     */
    public static IdentityInfo obtainIdentityInfo(Map<String, String> infoMap) {
        synchronized (identityInfoPool) {
            int pLength = identityInfoPool.size();
            if (pLength > 0) {
                IdentityInfo identityInfo = identityInfoPool.remove(pLength - 1);
                identityInfo.imei = infoMap.get("imei");
                identityInfo.phoneModel = infoMap.get("phoneModel");
                identityInfo.timeStamp = Long.parseLong(infoMap.get("timeStamp"));

                return identityInfo;
            }
        }

        return new IdentityInfo(infoMap.get("imei"), infoMap.get("phoneModel"), Long.parseLong(infoMap.get("timeStamp")));
    }

    /**
     * The caller must stop using the instance afterwards, because a later obtain call may hand the
     * same object out with new fields.
     */
    static void releaseIdentityInfo(IdentityInfo identityInfo) {
        identityInfo.imei = null;
        identityInfo.phoneModel = null;
        identityInfo.timeStamp = 0;

        synchronized (identityInfoPool) {
            if (identityInfoPool.size() < POOL_SIZE) {
                identityInfoPool.add(identityInfo);
            }
        }
    }

    /**
     * Both imei and phoneModel must be non-null and non-empty; the timestamp is not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(imei) && !TextUtils.isEmpty(phoneModel);
    }

    /**
     * The comparison is strict. For example, a record stamped 1000 ms ago with expireDateMillis
     * 1000 is not expired, but with expireDateMillis 999 it is.
     */
    public boolean isExpired(long expireDateMillis) {
        return (System.currentTimeMillis() - timeStamp)
                > expireDateMillis;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so only another IdentityInfo can compare equal.
        if (obj != null && obj.getClass() == IdentityInfo.class) {
            IdentityInfo identityInfo = (IdentityInfo) obj;
            return identityInfo.imei.equals(imei) && identityInfo.phoneModel.equals(phoneModel);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal records produce equal hashes;
        // null fields count as 0.
        return 31 * (imei == null ? 0 : imei.hashCode()) + (phoneModel == null ? 0 : phoneModel.hashCode());
    }

    @Override
    public String toString() {
        // Produces text such as imei=a&phoneModel=b&timeStamp=5. Its keys match the ones the map
        // factory reads, which lets stored text round-trip through parseRequestParams.
        return "imei=" + imei + "&phoneModel=" + phoneModel + "&timeStamp=" + timeStamp;
    }

    /**
     * Ordering ignores imei and phoneModel, so two records that are equal under equals can still
     * compare as non-zero when their stamps differ.
     */
    @Override
    public int compareTo(IdentityInfo another) {
        // Returns 1 only for a strictly later timeStamp, -1 for a strictly earlier one, and 0 for
        // equal stamps.
        return timeStamp > another.timeStamp ? 1 : (timeStamp < another.timeStamp ? -1 : 0);
    }

    @Override
    public IdentityInfo clone() {
        IdentityInfo o = null;
        try {
            o = (IdentityInfo) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return o;
    }
}
