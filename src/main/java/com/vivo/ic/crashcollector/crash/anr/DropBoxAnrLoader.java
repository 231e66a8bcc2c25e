/*
 * Reads ANR entries for the current package from the platform DropBox, starting after the stored
 * timestamp. readAnrInfos walks entries in time order and parses each one through the registered
 * extractors. Only entries whose package name matches this app are kept: their values fill a
 * shared template record, which is cloned into the result list. lastScannedTime records the last
 * entry examined, and getLatestCrashTime combines it with the stored time and the newest record to
 * give the next starting point.
 */
package com.vivo.ic.crashcollector.crash.anr;

import android.os.DropBoxManager;
import android.text.TextUtils;

import com.vivo.ic.crashcollector.CrashCollector;
import com.vivo.ic.crashcollector.crash.ExtractorManager;
import com.vivo.ic.crashcollector.crash.InfoExtractor;
import com.vivo.ic.crashcollector.crash.extractor.AnrStackExtractor;
import com.vivo.ic.crashcollector.crash.extractor.FgBackgroundExtractor;
import com.vivo.ic.crashcollector.crash.extractor.PkgNameExtractor;
import com.vivo.ic.crashcollector.crash.extractor.PkgVerExtractor;
import com.vivo.ic.crashcollector.crash.extractor.ProcessExtractor;
import com.vivo.ic.crashcollector.crash.extractor.RomVerExtractor;
import com.vivo.ic.crashcollector.crash.extractor.ValueExtractor;
import com.vivo.ic.crashcollector.log.LogManager;
import com.vivo.ic.crashcollector.log.LogTypes;
import com.vivo.ic.crashcollector.model.CollectorInfo;
import com.vivo.ic.crashcollector.utils.CollectorUtils;
import com.vivo.ic.crashcollector.utils.CrashInfoUtils;
import com.vivo.ic.crashcollector.utils.DropBoxUtils;
import com.vivo.ic.crashcollector.utils.LoaderCallback;
import com.vivo.ic.crashcollector.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class DropBoxAnrLoader extends BaseAnrLoader {
    public ExtractorManager extractors;
    /**
     * Time of the last DropBox entry examined, whatever its package; reset to lastReadTime at the
     * start of each read.
     */
    private long lastScannedTime;

    public DropBoxAnrLoader(LoaderCallback loaderCallback, CrashInfoUtils crashInfoUtils) {
        super(loaderCallback, crashInfoUtils);
        // Every extractor registered here parses each entry together; readAnrInfos later fetches
        // them back by name and casts them to these classes.
        this.extractors = new ExtractorManager();
        this.extractors.addExtractor(new PkgNameExtractor());
        this.extractors.addExtractor(new FgBackgroundExtractor());
        this.extractors.addExtractor(new PkgVerExtractor());
        this.extractors.addExtractor(new ProcessExtractor());
        this.extractors.addExtractor(new RomVerExtractor());
        this.extractors.addExtractor(new AnrStackExtractor());
    }

    @Override
    public final long getLatestCrashTime(List<CollectorInfo> list) {
        // With no records the time of the last examined entry is returned, so the stored timestamp
        // moves past entries of other packages.
        // Otherwise the last element is taken as the newest, which relies on entries being read in
        // time order.
        long latestTime = Math.max(this.lastReadTime, this.lastScannedTime);
        if (list != null && !list.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("anr info list size:");
            stringBuilder.append(list.size());
            Logger.debug("DropBoxLoader", stringBuilder.toString());
            // Example: stored time 1000, last scanned 5000 and newest record 4000 give 5000.
            latestTime = Math.max(latestTime, list.get(list.size() - 1).crashTime);
        }
        return latestTime;
    }

    @Override
    public final List<CollectorInfo> readAnrInfos() {
        List<CollectorInfo> list = new ArrayList<>();
        if (this.lastReadTime > System.currentTimeMillis()) {
            // A stored time later than now is clamped to now.
            this.lastReadTime = System.currentTimeMillis();
        }
        // Reads back at most 30 days
        if (System.currentTimeMillis() - this.lastReadTime >= 2592000000L) {
            // 2592000000 ms is 30 × 24 × 3600 × 1000, so an older starting time is moved forward
            // to exactly 30 days before now.
            this.lastReadTime = System.currentTimeMillis() - 2592000000L;
        }
        this.lastScannedTime = this.lastReadTime;
        // One template record is reused for every entry, so fields set for one entry carry over
        // unless overwritten, and each match is cloned before it is stored. With no cached info
        // the list stays empty and getLatestCrashTime returns the clamped lastReadTime.
        CollectorInfo collectorInfo = buildCollectorInfo(this.lastReadTime);
        if (collectorInfo == null) {
            return list;
        }
        DropBoxManager.Entry entry = DropBoxUtils.getInstance(this.context).getNextEntry(this.lastReadTime);
        Logger.debug("DropBoxLoader", entry == null ? "entry is null" : "entry is not null ");
        int count = 0;
        long timeMillis;
        // count is checked before it is incremented, so counts 0 through 50 pass and at most 51
        // entries are examined. Each fetch asks for the entry after the previous entry's time.
        for (; entry != null && count <= 50; entry = DropBoxUtils.getInstance(this.context).getNextEntry(timeMillis)) {
            count++;
            timeMillis = entry.getTimeMillis();
            this.lastScannedTime = timeMillis;
            collectorInfo.crashTime = timeMillis;
            try {
                // Entries of other packages are still counted and still advance lastScannedTime.
                if (matchesCurrentPackage(entry.getInputStream())) {
                    FgBackgroundExtractor fgBackgroundExtractor = (FgBackgroundExtractor) this.extractors.getExtractor("CrashFBGroundExtractor");
                    PkgVerExtractor pkgVerExtractor = (PkgVerExtractor) this.extractors.getExtractor("CrashPkgVerExtractor");
                    ProcessExtractor processExtractor = (ProcessExtractor) this.extractors.getExtractor("CrashProcessExtractor");
                    RomVerExtractor romVerExtractor = (RomVerExtractor) this.extractors.getExtractor("CrashRomVerExtractor");
                    AnrStackExtractor anrStackExtractor = (AnrStackExtractor) this.extractors.getExtractor("AnrMainStackExtractor");
                    // Each value falls back to the template's current value or a fixed default
                    // when no extractor is registered under that name.
                    collectorInfo.crashType = (Integer) extractValue(fgBackgroundExtractor, Integer.valueOf(2));
                    collectorInfo.versionName = (String) extractNamedValue(pkgVerExtractor, "verName", collectorInfo.versionName);
                    try {
                        String verCode = (String) extractNamedValue(pkgVerExtractor, "verCode", "");
                        if (!TextUtils.isEmpty(verCode)) {
                            collectorInfo.versionCode = Integer.parseInt(verCode);
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric version code is only logged, leaving the previous
                        // versionCode in the template.
                        Logger.debug("DropBoxLoader", "versioncode parse error", e);
                    }
                    collectorInfo.processName = (String) extractValue(processExtractor, collectorInfo.processName);
                    collectorInfo.rv = (String) extractValue(romVerExtractor, collectorInfo.rv);
                    collectorInfo.stackId = (String) extractNamedValue(anrStackExtractor, "stack_id", "");
                    if (CrashCollector.getInstance().isSendLog()) {
                        String stackContent = (String) extractNamedValue(anrStackExtractor, "stack_content", "");
                        if (!TextUtils.isEmpty(stackContent)) {
                            // Keeps the first 3000 characters: a 5000-character stack is cut to
                            // 3000, while one of 1200 is kept whole.
                            collectorInfo.error_log = stackContent.substring(0, Math.min(3000, stackContent.length()));
                        }
                    }
                    collectorInfo.logFileName = LogManager.getInstance()
                            .getLogFileName(timeMillis, BaseAnrLoader.getAnrType(), LogTypes.getTypeName("ANR"));
                    // Computed last because it takes the whole record, after every other field is
                    // set.
                    collectorInfo.exceptionId = CollectorUtils.getExceptionId(collectorInfo);
                    list.add((CollectorInfo) collectorInfo.clone());
                }
            } catch (Exception e) {
                Logger.error("DropBoxLoader", e.getMessage(), e);
            }
            // Each processed entry is closed here, whether it matched or an exception was caught.
            entry.close();
        }
        // A non-null entry here means the 51-entry cap ended the loop after one more entry had
        // been fetched. That entry is closed unprocessed and its time is not recorded, so the next
        // run starts from the last processed entry.
        if (entry != null) {
            entry.close();
        }
        return list;
    }

    /**
     * Parses the whole entry text with every extractor, then compares the extracted package name
     * with this app's. An empty name never matches, and any parse failure counts as no match.
     */
    private boolean matchesCurrentPackage(InputStream inputStream) {
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            this.extractors.parse(bufferedReader);
            String packageName = (String) extractValue((PkgNameExtractor) this.extractors.getExtractor("CrashPkgNameExtractor"), "");
            if (!TextUtils.isEmpty(packageName) && packageName.equals(CollectorUtils.getPackageName(CrashCollector.getInstance().getContext()))) {
                return true;
            }
            bufferedReader.close();
            inputStreamReader.close();
            return false;
        } catch (Exception e) {
            Logger.error("DropBoxLoader", e.getMessage());
            return false;
        }
    }

    /**
     * A missing extractor yields the fallback unchanged; otherwise the extractor receives the
     * fallback as its default.
     */
    public static Object extractValue(ValueExtractor valueExtractor, Object obj) {
        if (valueExtractor == null) {
            return obj;
        }
        return valueExtractor.extract(obj);
    }

    /**
     * Returns the fallback without calling the extractor when the key is null or empty.
     */
    public static Object extractNamedValue(InfoExtractor infoExtractor, String str, Object obj) {
        if (infoExtractor == null || TextUtils.isEmpty(str)) {
            return obj;
        }
        return infoExtractor.extract(str, obj);
    }
}
