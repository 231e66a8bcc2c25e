/*
 * Computes or checks MD5-based digests of downloaded files off the main thread with AsyncTask. The
 * Mode given at construction picks the work in doInBackground: a plain MD5 of a file, a separate
 * hash digest from Md5Utils, or a check that confirms a complete APK either directly or by
 * verifying a patch file and applying it with BspatchApk. The result, which is a digest or the
 * verified APK path, reaches the OnMd5TaskListener in onPostExecute on the main thread. Patch
 * checking is serialized across all instances by one static lock.
 */
package com.vivo.upgradelibrary.upmode;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.evmerel.appstore.download.BspatchApk;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.FileHelperUtils;
import com.vivo.upgradelibrary.utils.Md5Utils;

import java.util.Arrays;

public class Md5Task extends AsyncTask<String, Void, String> {

    private static final String TAG = "Md5Task";

    /**Mode，方式，模式
     * */
    public enum Mode {
        GET_MD5, GET_MD5_HASH, CHECK_MD5;
    }

    public interface OnMd5TaskListener {
        void onMd5TaskCalculateOver(String result);
    }

    private OnMd5TaskListener mOnMd5TaskListener = null;
    private Mode mMode = null;

    /**
     * Static, so every Md5Task shares it, and two tasks never check or patch files at the same
     * time.
     */
    private static Object sLockObj = new Object();

    public Md5Task(Mode mode) {
        this.mMode = mode;
    }    
    
    public Md5Task(Mode mode, OnMd5TaskListener l) {
        this.mMode = mode;
        this.mOnMd5TaskListener = l;
    }

    /**
     * Leaves mMode null, so doInBackground returns null until a mode is set through another
     * constructor.
     */
    public Md5Task(OnMd5TaskListener l) {
        this.mOnMd5TaskListener = l;
    }

    public void setOnMd5TaskListener(OnMd5TaskListener l) {
        mOnMd5TaskListener = l;
    }

    public AsyncTask<String, Void, String> executeParallel(String... params) {
        // From API 14 on, execute() runs tasks one at a time, so the thread-pool executor is named
        // explicitly to let tasks run in parallel.
        if (Build.VERSION.SDK_INT < 14) {
            return execute(params);
        } else {
            return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        }		
    }

    public AsyncTask<String, Void, String> executeSerial(String... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    @Override
    protected void onPostExecute(String result) {
        LogPrinter.print(TAG, "Md5Task result is:", result, "mOnMd5TaskListener:" + mOnMd5TaskListener);
        // Runs on the main thread; any failed check or computation reaches the listener as null.
        if (mOnMd5TaskListener != null) {
            mOnMd5TaskListener.onMd5TaskCalculateOver(result);
        }
    }

    @Override
    public String doInBackground(String... params) {
        String result = null;
        // Without a mode no work is done and null is returned.
        if (mMode == null) {
            return result;
        }
        switch (mMode) {
            case GET_MD5:
                String path = params[0];
                result = getMd5(path);
                break;

            case CHECK_MD5:
                result = checkMd5Helper(params);
                break;

            case GET_MD5_HASH:
                result = getMd5Hash(params);
                break;
        }

        return result;
    }

    public String checkMd5Helper(String... params) {
        return strongCheckMd5(params);
    }

    /**
     校验通过时返回apk文件的文件路径，否则返回null
     */
    private String strongCheckMd5(String... params) {
        String value = null;
        boolean isRight = false;
        LogPrinter.print(TAG, "strongCheckMd5:", Arrays.toString(params));
        // Expected layout: [0] apk or patch path, [1] expected MD5 of the complete APK, [2]
        // expected hash of the patch (empty selects whole-file mode), [3] passed to applyPatch as
        // its first argument; at least four entries are required even in whole-file mode.
        if (params == null || params.length < 4) {
            return value;
        }

        if (TextUtils.isEmpty(params[2])) {//整包模式
            isRight = handleAllMode(params);
        } else {//补丁模式
            isRight = handlePatchMode(params);
        }

        if (isRight) {
            // The returned path is always the .apk form; for example "/d/app.patch" becomes
            // "/d/app.apk".
            value = getApkPath(params[0]);
        }

        return value;
    }

    // is all mode
    private boolean handleAllMode(String... params) {
        LogPrinter.print(TAG, "handleAllMode:", Arrays.toString(params));
        if (params == null || params.length < 2 || (TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1]))) {
            return false;
        }

        return checkCompleteFile(params[0], params[1]);
    }

    private boolean checkCompleteFile(String path, String md5) {
        boolean res = false;
        // Requires a .apk suffix, so in whole-file mode a path such as "x.patch" with an empty
        // params[2] fails and strongCheckMd5 returns null.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(md5)
                && path.endsWith(".apk")) {
            res = compareFileMd5(path, md5);
        }

        return res;
    }

    // is patch mode
    private boolean handlePatchMode(String... params) {
        LogPrinter.print(TAG, "handlePatchMode:", Arrays.toString(params));
        boolean result = false;
        if (params == null || params.length < 4) {
            return result;
        }

        // In patch mode every entry, including the expected digests, must be non-empty.
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                return result;
            }
        }

        String apkFileName = null;
        String patchFileName = null;
        // Derives the partner path: "/d/app.apk" gives "/d/app.patch" and the reverse; if neither
        // suffix matches, both names stay null.
        if (params[0].endsWith(".apk")) {
            apkFileName = params[0];
            patchFileName = params[0].replace(".apk",
                    ".patch");
        } else if (params[0].endsWith(".patch")) {
            patchFileName = params[0];
            apkFileName = params[0].replace(".patch",
                    ".apk");
        }
        
        LogPrinter.print(TAG, "handlePatchMode", "apkFileName:", apkFileName, "patchFileName:", patchFileName);
        
        synchronized (sLockObj) {
            // An APK that already matches its MD5 short-circuits, so the patch is not applied
            // again.
            if (FileHelperUtils.isFileExists(apkFileName) && checkCompleteFile(apkFileName, params[1])) {
                LogPrinter.print(TAG, "handlePatchMode", "all mode file is right, return");
                result = true;
            } else if (FileHelperUtils.isFileExists(patchFileName)) {
                LogPrinter.print(TAG, "handlePatchMode", "patch file", patchFileName, "exists");
                result = compareFileMd5Hash(patchFileName, params[2]);
                if (result) {
                    LogPrinter.print(TAG, "handlePatchMode", "patch file md5hash is right, combine all mode file");
                    BspatchApk bsdiff = new BspatchApk();
                    // Success needs applyPatch to return 0 and the merged APK to match the
                    // expected MD5; once the patch hash has matched, the patch file is deleted
                    // whatever the outcome.
                    result = bsdiff.applyPatch(params[3], apkFileName, patchFileName) == 0
                            && checkCompleteFile(apkFileName, params[1]);
                    FileHelperUtils.deleteFile(patchFileName);
                } else {
                    LogPrinter.print(TAG, "handlePatchMode", "patch file wrong");
                    // A patch whose hash does not match is deleted, so a later check does not find
                    // it again.
                    FileHelperUtils.deleteFile(patchFileName);
                }
            } else {
                LogPrinter.print(TAG, "handlePatchMode", "patch file", patchFileName, "not exists");
            }
        }
        
        return result;
    }

    private boolean compareFileMd5(String path, String md5) {
        boolean res = false;
        String md5Right = getMd5(path);
        LogPrinter.print(TAG, "compareFileMd5", "md5Right:", md5Right, "path:", path, "md5:", md5);
        // A null or empty computed digest counts as a mismatch; otherwise the comparison ignores
        // case, so "ABC" matches "abc".
        if (!TextUtils.isEmpty(md5Right)) {
            res = md5Right.equalsIgnoreCase(md5);
        }
        return res;
    }

    private boolean compareFileMd5Hash(String path, String md5Hash) {
        boolean res = false;
        String md5HashRight = getMd5Hash(path);
        LogPrinter.print(TAG, "compareFileMd5Hash", "md5Hash:", md5HashRight, "path:", path, "md5Hash:", md5Hash);
        if (!TextUtils.isEmpty(md5HashRight)) {
            res = md5HashRight.equalsIgnoreCase(md5Hash);
        }
        return res;
    }

    // get apk's path
    private String getApkPath(String path) {
        // Uses contains, not endsWith, and replace changes every ".patch" occurrence in the path.
        if (path.contains(".patch")) {
            path = path.replace(".patch",
                    ".apk");
        }

        return path;
    }

    private String getMd5(String path) {
        String result = null;
        if (TextUtils.isEmpty(path)) {
            return result;
        }

        LogPrinter.print(TAG, "getMd5", "path:", path);
        result = Md5Utils.calculateMdFive(path);

        return result;
    }    
    
    private String getMd5Hash(String... params) {
        String result = null;
        if (params == null || params.length == 0) {
            return result;
        }

        // Only the first parameter is hashed.
        result = Md5Utils.calculateMdFiveHash(params[0]);

        return result;
    }
}
