/*
 * Collects ANR records into the collector's stores a limited number of times per day and remembers
 * how far it has read. readAndStoreAnr checks the ANR switch and a per-process daily counter kept
 * in SharedPreferences. It then loads the previous read time and launcher info and asks the
 * subclass for new records through readAnrInfos. Those records and their logs are saved, and the
 * time from getLatestCrashTime is written back as the next starting point. Finally the current
 * launcher info is stored for the next run. The loading flag set by a read also gates
 * removeAnrInfo and notifyAnrList.
 */
package com.vivo.ic.crashcollector.crash.anr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.vivo.ic.crashcollector.CrashCollector;
import com.vivo.ic.crashcollector.config.CrashConfig;
import com.vivo.ic.crashcollector.switches.SwitchManager;
import com.vivo.ic.crashcollector.log.LogManager;
import com.vivo.ic.crashcollector.model.CollectorInfo;
import com.vivo.ic.crashcollector.utils.AppUtils;
import com.vivo.ic.crashcollector.utils.CollectorUtils;
import com.vivo.ic.crashcollector.utils.CrashInfoUtils;
import com.vivo.ic.crashcollector.utils.CryptoUtils;
import com.vivo.ic.crashcollector.utils.FileUtils;
import com.vivo.ic.crashcollector.utils.LoaderCallback;
import com.vivo.ic.crashcollector.utils.Logger;
import com.vivo.ic.crashcollector.utils.StreamUtils;
import com.vivo.ic.crashcollector.utils.TimestampUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseAnrLoader {
    /**
     * Static, so the value is computed once by getAnrType and shared by every loader; an empty
     * value triggers a recompute.
     */
    public static String anrType;
    public String anrDir;
    public LoaderCallback callback;
    public CrashInfoUtils crashUtils;
    public String debugDir;
    public CollectorInfo lastInfo;
    /**
     * Starting time for reading, loaded from the timestamp file on each read; a subclass may
     * adjust it before getLatestCrashTime uses it.
     */
    public long lastReadTime = 0;
    /**
     * Set once a read passes the daily limit and never cleared in this class, so later
     * readAndStoreAnr calls on the same instance return at once.
     */
    public boolean loading;
    public ArrayList<CollectorInfo> results = new ArrayList();
    public Context context;
    /**
     * Assigned in readAndStoreAnr before loadLastLauncherInfo reads it, so that method must not
     * run earlier.
     */
    public SharedPreferences prefs = null;

    public abstract List<CollectorInfo> readAnrInfos();

    public abstract long getLatestCrashTime(List<CollectorInfo> list);

    public BaseAnrLoader(LoaderCallback callback, CrashInfoUtils crashUtils) {
        this.context = CrashCollector.getInstance().getContext();
        this.callback = callback;
        this.crashUtils = crashUtils;
    }

    public final void readAndStoreAnr(Context context) {
        if (SwitchManager.getInstance().isAnrEnabled()) {
            String tag = "BaseLoader";
            if (context != null && !this.loading) {
                boolean canRead = false;
                // The preference file is named after the process, so each process keeps its own
                // counter and launcher info. On a first run both keys are missing: the time
                // defaults to now, which counts as today, and the count starts at 0.
                this.prefs = context.getApplicationContext().getSharedPreferences(CrashCollector.getInstance().getProcessName() + ".timestampmillis", 0);
                long lastReadAnrTime = this.prefs.getLong("last_read_anr_time", System.currentTimeMillis());
                int readTimes = this.prefs.getInt("has_read_anr_times", 0);
                SharedPreferences.Editor edit = this.prefs.edit();
                // Limits how many times per day the ANR records are read
                if (!DateUtils.isToday(lastReadAnrTime)) {
                    // A stored time from an earlier day restarts the count at 1 and allows this
                    // read.
                    edit.putInt("has_read_anr_times", 1);
                    edit.putLong("last_read_anr_time", System.currentTimeMillis());
                    edit.commit();
                    canRead = true;
                } else if (readTimes < CrashConfig.getInstance().getMaxCacheEntries()) {
                    edit.putInt("has_read_anr_times", readTimes + 1);
                    edit.putLong("last_read_anr_time", System.currentTimeMillis());
                    edit.commit();
                    canRead = true;
                }
                if (!canRead) {
                    Logger.debug(tag, "read time over limit");
                } else {
                    this.context = context;
                    this.anrDir = CollectorUtils.getBaseDir() + "/anr/";
                    this.debugDir = CollectorUtils.getBaseDir() + "/debug/";
                    this.loading = true;
                    Logger.debug(tag, "readAndStorageAnr");
                    if (this.loading) {
                        // Must come before readAnrInfos, which relies on lastReadTime and, through
                        // buildCollectorInfo, on lastInfo.
                        this.lastReadTime = TimestampUtils.readTimestamp(CollectorUtils.getBaseDir() + "/timestamp");
                        this.lastInfo = loadLastLauncherInfo();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("last read anr timestamp:");
                        stringBuilder.append(this.lastReadTime);
                        Logger.debug(tag, stringBuilder.toString());
                        List readAnrInfos = readAnrInfos();
                        // Records go to the static CrashInfoUtils store only when an instance was
                        // given to the constructor; logs are saved either way.
                        if (this.crashUtils != null) {
                            CrashInfoUtils.saveInfos(readAnrInfos);
                        }
                        LogManager.getInstance().saveLogs("ANR", readAnrInfos);
                        long latestCrashTime = getLatestCrashTime(readAnrInfos);
                        String timestampPath = CollectorUtils.getBaseDir() + "/timestamp";
                        Logger.debug("ObjectReadAndWriteUtil", "writeTimeStampToFile start");
                        File file = new File(timestampPath);
                        FileOutputStream fileOutputStream = null;
                        ObjectOutputStream objectOutputStream = null;
                        try {
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // Truncates the file and writes one serialized Long to the same path
                            // readTimestamp reads at the start of the next run.
                            fileOutputStream = new FileOutputStream(file);
                            objectOutputStream = new ObjectOutputStream(fileOutputStream);
                            objectOutputStream.writeObject(latestCrashTime);
                            objectOutputStream.flush();
                        } catch (Exception e) {
                            Logger.error("ObjectReadAndWriteUtil", "writeTimeStampToFile " + e.getMessage());
                        } finally {
                            StreamUtils.close(objectOutputStream);
                            StreamUtils.close(fileOutputStream);
                        }
                        // Runs after the records are built, so the info stored now becomes
                        // lastInfo only for the next run.
                        updateLauncherInfo();
                        try {
                            // Outside debug mode the anr and debug directories under the base dir
                            // are deleted after every read.
                            if (!CrashCollector.getInstance().isDebugMode()) {
                                FileUtils.deleteDirectory(this.anrDir);
                                FileUtils.deleteDirectory(this.debugDir);
                            }
                        } catch (Exception unused) {
                            Logger.error(tag, "deleteDirectory ");
                        }
                        return;
                    }
                    Logger.debug(tag, "mIsLoading is false");
                }
            }
        }
    }

    /**
     * Rebuilds the launcher info saved by updateLauncherInfo from JSON. It decrypts only when
     * encryption is on now and was on when saved. An empty value, an empty decryption result or
     * any parse error gives null.
     */
    private CollectorInfo loadLastLauncherInfo() {
        if (this.context == null) {
            return null;
        }
        boolean shouldDecrypt = false;
        String trim = this.prefs.getString("last_load_launcher_info", "").trim();
        boolean storedEncrypted = this.prefs.getBoolean("launcher_info_is_encrypt", false);
        if (TextUtils.isEmpty(trim)) {
            return null;
        }
        try {
            if (CrashCollector.getInstance().isEncrypt() && storedEncrypted) {
                shouldDecrypt = true;
            }
            if (shouldDecrypt) {
                trim = CryptoUtils.decrypt(trim);
            }
            if (TextUtils.isEmpty(trim)) {
                return null;
            }
            CollectorInfo collectorInfo = new CollectorInfo();
            collectorInfo.jsonToInfo(new JSONObject(trim), collectorInfo);
            // Missing fields get defaults: a launchType of -1 becomes 2 and a crashType of 0
            // becomes 2, matching what buildCollectorInfo sets when no saved info exists.
            if (collectorInfo.launchType == -1) {
                collectorInfo.launchType = 2;
            }
            if (collectorInfo.crashType == 0) {
                collectorInfo.crashType = 2;
            }
            return collectorInfo;
        } catch (Exception unused) {
            Logger.error("BaseLoader", "getLastLauncherInfoFromFile ");
            return null;
        }
    }

    /**
     * Stores the current cache info string and the encryption flag in the same per-process
     * preference file as the daily counter; without a context nothing is stored.
     */
    public static void updateLauncherInfo() {
        Logger.debug("BaseLoader", "updateCurrentLauncherInfo");
        Context context = CrashCollector.getInstance().getContext();
        if (context != null) {
            SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences(CrashCollector.getInstance().getProcessName() + ".timestampmillis", 0).edit();
            String cacheInfoStr = CrashCollector.getInstance().getCacheInfoStr("", "");
            edit.putBoolean("launcher_info_is_encrypt", CrashCollector.getInstance().isEncrypt());
            edit.putString("last_load_launcher_info", cacheInfoStr);
            edit.commit();
        }
    }

    public final void removeAnrInfo() {
        if (this.loading) {
            LogManager.getInstance().removeLogs("ANR");
        }
    }

    /**
     * Passes stored ANR records to the callback only after a read on this instance, and only when
     * both callback and crashUtils are set.
     */
    public final void notifyAnrList() {
        if (this.loading && this.callback != null && this.crashUtils != null) {
            this.callback.onLoaded(CrashInfoUtils.readInfos("vivo.anrcrash"));
        }
    }

    /**
     * Builds the template for ANR records: a clone of lastInfo when one was loaded, otherwise a
     * clone of the cached info with the given launch time and both types set to 2. The template is
     * marked as a crash with crashInfo ANR. Returns null whenever no cached info exists, even if
     * lastInfo is set.
     */
    public final CollectorInfo buildCollectorInfo(long j) {
        CollectorInfo collectorInfo = CrashCollector.getInstance().getCacheInfo();
        if (collectorInfo == null) {
            return null;
        }
        CollectorInfo copy;
        try {
            if (this.lastInfo == null) {
                copy = (CollectorInfo) collectorInfo.clone();
                copy.launchTime = j;
                copy.launchType = 2;
                copy.crashType = 2;
            } else {
                copy = (CollectorInfo) this.lastInfo.clone();
            }
            collectorInfo = copy;
        } catch (CloneNotSupportedException e) {
            // On a failed clone the shared cached object itself is returned, without the crash
            // marks.
            Logger.warn("BaseLoader", e.getMessage());
            return collectorInfo;
        }
        collectorInfo.isCrash = 1;
        collectorInfo.crashInfo = "ANR";
        return collectorInfo;
    }

    /**
     * Chooses between the two type strings by whether the app is a system app, then caches the
     * choice in anrType.
     */
    public static String getAnrType() {
        String type = "system_app_anr";
        if (TextUtils.isEmpty(anrType)) {
            if (!AppUtils.isSystemApp(CrashCollector.getInstance().getContext())) {
                type = "data_app_anr";
            }
            anrType = type;
        }
        return anrType;
    }
}
