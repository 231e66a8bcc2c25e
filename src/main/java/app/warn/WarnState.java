/*
 * Keeps, in a preference file, the time of the last warn upload and the set of app ids that
 * reported warnings since then, and decides when the next upload is due. The constructor loads the
 * stored values at once.
 */
package app.warn;

import android.content.Context;

import app.config2.ProcessInfo;
import app.db.PreferenceCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@PreferenceCache.PrefFile(name = "warn-value")
public class WarnState extends PreferenceCache {

    public static final long UPLOAD_INTERVAL_MS = TimeUnit.HOURS.toMillis(24);

    @PrefField(key = "upload-time")
    public long uploadTime = 0;
    @PrefField(key = "appIds")
    public Set<String> appIds = new HashSet<>();

    public static WarnState create(Context context, ProcessInfo info) {
        return new WarnState(context, info);
    }

    public WarnState(Context context, ProcessInfo info) {
        super(context, info.getProcessSuffix(), "");
        readAll(true);
    }

    /**
     * The first call with no stored time starts the window: it stamps now, saves the value and
     * returns false. Later calls return true once 24 hours have passed in either direction. For
     * example, an upload at 1,000 ms and a current time of 86,401,000 ms give a difference of
     * 86,400,000, so the upload is due.
     */
    public boolean resolveFileName() {
        if (uploadTime <= 0) {
            markUploaded(false);
            commitAll();
            return false;
        } else {
            return Math.abs(System.currentTimeMillis() - uploadTime) >= UPLOAD_INTERVAL_MS;
        }
    }

    public WarnState addAppId(String appId) {
        appIds.add(appId);
        return this;
    }
    public List<String> getAppIds() {
        // Returns a copy, so callers can loop over it while the set changes.
        return new ArrayList<>(appIds);
    }

    public WarnState markUploaded(boolean clearAppId) {
        uploadTime = System.currentTimeMillis();
        if (clearAppId) {
            appIds.clear();
        }
        return this;
    }
}
