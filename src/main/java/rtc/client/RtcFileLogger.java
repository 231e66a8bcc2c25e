/*
 * Receives WebRTC native log messages, reformats them, echoes them to the system log and, once the
 * SDK is initialized, appends them to rotating text files in the app's external Documents
 * directory. Files are named prefix plus index plus ".txt", and the file is reopened for append on
 * every message. When the current file grows past the size limit the index moves on. When the
 * index reaches the file count, the prefixed files are cleared through RtcUtils and writing starts
 * again at index 1.
 */
package rtc.client;

import android.os.Environment;

import androidx.annotation.NonNull;

import rtc.callback.RtcSdk;
import rtc.core.RtcConfig;
import rtc.core.RtcUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.webrtc.Loggable;
import org.webrtc.Logging;

import vivo.util.VLog;

public class RtcFileLogger implements Loggable {
    /**
     * 20 MiB per file, which is 1024 * 1024 * 20 = 20971520 bytes.
     */
    public long maxFileSize = 1024 * 1024 * 20;
    public int maxFileCount = 5;
    /**
     * Index of the file being written, held only in memory. A new logger starts at 1 and appends
     * to whatever file 1 already contains.
     */
    public int fileIndex = 1;
    public String filePrefix;

    public RtcFileLogger() {
        new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        filePrefix = "vivoav";
    }

    /**
     * Opens the file in append mode and closes it after each call. I/O errors are logged and
     * swallowed, so a failed write never reaches the caller.
     */
    public final void appendText(String text, File file) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(file, true);
            fw.write(text);
        } catch (IOException e) {
            VLog.e("WebRtc/RtcLoggable", "appendText1:" + e.getMessage());
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                VLog.e("WebRtc/RtcLoggable", "appendText2:" + e.getMessage());
            }
        }
    }

    @Override
    public void onLogMessage(String tag, Logging.Severity severity, String message) {
        //combine
        message += " " + tag;

        if (!message.contains("\\r\\n") || !message.contains("\\n") || !message.contains("\\r")) {
            //for readable
            message += "\n";
        }

        // Collapses runs of repeated line breaks, with any whitespace between them, into one
        // break, so "a\n\n  \nb" becomes "a\nb". It then adds a leading "(" and turns " (line "
        // into ":".
        String pattern = "((\r\n)|\n)[\\s\t ]*(\\1)+";
        message = "(" + message.replaceAll(pattern, "$1").replace(" (line ", ":");
        VLog.i("WebRtc/RtcLoggable", message);

        if (!RtcSdk.initialized) {
            return;
        }
        File file = getLogFile(fileIndex);
        // Rotation is checked before each write. With a count of 5, once file 4 passes 20 MiB the
        // index becomes 5 and the message goes to file 5. On the next message the prefixed files
        // are cleared and file 1 is created again.
        if (fileIndex >= maxFileCount) {
            RtcUtils.deleteFilesContaining(RtcConfig.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(), filePrefix);
            fileIndex = 1;
        } else if (file.length() > maxFileSize) {
            fileIndex++;
        }
        appendText(message, getLogFile(fileIndex));
    }

    @NonNull
    public final File getLogFile(int fileIndex) {
        File file = new File(RtcConfig.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), filePrefix + fileIndex + ".txt");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                VLog.e("WebRtc/RtcLoggable", "getFile:" + e.getMessage());
            }
        }

        return file;
    }
}
