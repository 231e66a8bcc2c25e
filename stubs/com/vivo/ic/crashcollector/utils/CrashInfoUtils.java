/*
 * Stand-in for the vendor crash-collector SDK's record store (not on any registry): lists of
 * CollectorInfo kept as JSON in a private preferences file, one list per name.
 */
package com.vivo.ic.crashcollector.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.ic.crashcollector.CrashCollector;
import com.vivo.ic.crashcollector.model.CollectorInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class CrashInfoUtils {
    public static final String ANR_INFOS = "vivo.anrcrash";

    private static SharedPreferences store() {
        return CrashCollector.getInstance().getContext().getSharedPreferences("crash_infos", Context.MODE_PRIVATE);
    }

    /** Adds ANR records to the stored list. */
    public static synchronized void saveInfos(List<CollectorInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        try {
            JSONArray stored = new JSONArray(store().getString(ANR_INFOS, "[]"));
            for (CollectorInfo info : infos) {
                stored.put(info.infoToJson());
            }
            store().edit().putString(ANR_INFOS, stored.toString()).commit();
        } catch (Exception e) {
            Logger.error("CrashInfoUtils", "saveInfos " + e.getMessage());
        }
    }

    public static synchronized List<CollectorInfo> readInfos(String name) {
        List<CollectorInfo> infos = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(store().getString(name, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                CollectorInfo info = new CollectorInfo();
                info.jsonToInfo(stored.getJSONObject(i), info);
                infos.add(info);
            }
        } catch (Exception e) {
            Logger.error("CrashInfoUtils", "readInfos " + e.getMessage());
        }
        return infos;
    }
}
