/*
 * Stand-in for the vendor crash-collector SDK's crash-log store (not on any registry): each
 * record's log (error_log) is kept as a file under the collector's folder, logs/<type>/.
 */
package com.vivo.ic.crashcollector.log;

import com.vivo.ic.crashcollector.model.CollectorInfo;
import com.vivo.ic.crashcollector.utils.CollectorUtils;
import com.vivo.ic.crashcollector.utils.FileUtils;
import com.vivo.ic.crashcollector.utils.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Records with no logFileName or no error_log are skipped, as is any record whose folder can't be
 * made; a failed write is only logged, and the later records are still written.
 */
public final class LogManager {
    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public File getLogDir(String type) {
        return new File(CollectorUtils.getBaseDir() + "/logs/" + LogTypes.getTypeName(type));
    }

    public String getLogFileName(long time, String subType, String typeName) {
        return typeName + "_" + subType + "_" + time + ".log";
    }

    public void saveLogs(String type, List<CollectorInfo> infos) {
        File dir = getLogDir(type);
        for (CollectorInfo info : infos) {
            if (info.logFileName == null || info.error_log == null || (!dir.isDirectory() && !dir.mkdirs())) {
                continue;
            }
            try (Writer out = new FileWriter(new File(dir, info.logFileName))) {
                out.write(info.error_log);
            } catch (IOException e) {
                Logger.error("LogManager", "saveLogs " + e.getMessage());
            }
        }
    }

    public void removeLogs(String type) {
        FileUtils.deleteDirectory(getLogDir(type).getPath());
    }
}
