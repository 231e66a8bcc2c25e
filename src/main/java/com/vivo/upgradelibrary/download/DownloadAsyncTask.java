/*
 * Downloads an update package on an AsyncTask by running a MiniDownloadRunnable, retrying only
 * network failures up to the configured attempt count. Byte progress flows from
 * BreakpointDownloadProgressCallback through publishProgress to onProgressUpdate, which forwards
 * it to the dialog listener or the background listener. Shared static state tracks running URLs
 * (sThreadMaps), whether a download has finished (sDownloadOver) and the last progress. The task
 * must be started from the main thread, and disk space on external storage is checked before and
 * during the download.
 */
package com.vivo.upgradelibrary.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.JsonPraserManager;
import com.vivo.upgradelibrary.upmode.VivoUpgradeActivityDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadAsyncTask extends AsyncTask<Void, Float, DownloadTaskState> {
    private static final String TAG = "DownloadAsyncTask";

    public static final int SLIENT_NON_UPDATE = 0;
    /**
     * Maps each update's durl to the thread id of the thread that started it; only executeParallel
     * adds entries, and onPostExecute or onCancelled removes them, which is what hasTaskRunning
     * reads.
     */
    private static final Map<String, Integer> sThreadMaps = new ConcurrentHashMap<String, Integer>();

    private String mDownloadUrl;
    /**
     * Counts attempts within one tryToDownload run and is compared against mNetTryTimes.
     */
    private int mNetCurTurn = 0;
    private long mSize;
    private int mNotifyUpdateTimes;
    private int mSizeDownload;
    private int mSizeCheck;
    private String mApkDir;
    Executor mDefaultExecutor;
    private int mNetTryTimes;
    private int mConnectTimeOut = 0;

    /**
     * Set only when the StatFs is first created; later disk checks reuse this block size with a
     * restat of the cached StatFs.
     */
    private int mBlockSize = 0;
    private StatFs mStatFs = null;
    /**
     * Shared by all tasks: starts true, each constructed task sets it false, and
     * handleAfterDownload sets it true again.
     */
    public static AtomicBoolean sDownloadOver = new AtomicBoolean(true);
    /**
     * Last progress fraction shown; releaseReferences resets it to 0.
     */
    public static float sCurrentProgress = 0.f;

    private boolean mWorkBackground = false;

    private Context mContext;

    private JsonPraserManager.AppUpdateInfo mAppUpdateInfo;

    private OnDownloadTaskListener mDownloadTaskListener;

    private OnDownloadTaskWorkingBackListener mOnDownloadTaskWorkingBackListener = null;

    /**
     * Set by cancelTask and read by the retry loop, the progress callback and
     * getDownloadTaskState, where it overrides any other outcome.
     */
    boolean isCanceled = false;

    private DownloadAsyncTask(Builder builder) {
        mContext = builder.mContext;
        mAppUpdateInfo = builder.mAppUpdateInfo;
        mDownloadUrl = builder.mDownloadUrl;
        // Expected package size in bytes, used for disk checks and as the progress denominator; a
        // value of 0 suppresses progress publishing.
        mSize = builder.mAppUpdateInfo.size;
        mNotifyUpdateTimes = builder.mNotifyUpdateTimes;
        mSizeDownload = builder.mSizeDownload;
        mSizeCheck = builder.mSizeCheck;
        mApkDir = builder.mApkDir;
        mDefaultExecutor = builder.mDefaultExecutor;
        mNetTryTimes = builder.mNetTryTimes;
        mDownloadTaskListener = builder.mDownloadTaskListener;
        mConnectTimeOut = builder.mConnectTimeOut;
        mWorkBackground = builder.mWorkBackground;

        LogPrinter.print(TAG, "mApkDir:", mApkDir);
        LogPrinter.print(TAG, "ApkName:", mAppUpdateInfo.filename);
        LogPrinter.print(TAG, "apk size:", mSize);

        resetDownloadOver();
    }

    public static class Builder {
        private Context mContext;
        private String mDownloadUrl = null;
        private JsonPraserManager.AppUpdateInfo mAppUpdateInfo;
        /**
         * Defaults: about 500 progress updates per download, at least 2 KiB between updates, a
         * disk check every 1 MiB, 3 attempts and a 6 second connect timeout.
         */
        private int mNotifyUpdateTimes = 500;
        private int mSizeDownload = 2 * 1024;
        private int mSizeCheck = 1 * 1024 * 1024;
        private String mApkDir = UpgradeModleConfig.getInstance().DOWNLOAD_FILE_PATH;
        Executor mDefaultExecutor = THREAD_POOL_EXECUTOR;
        private int mNetTryTimes = 3;
        private int mConnectTimeOut = 6 * 1000;
        private OnDownloadTaskListener mDownloadTaskListener = null;

        private boolean mWorkBackground = false;

        public Builder(Context context, String downloadUrl, JsonPraserManager.AppUpdateInfo updateBean) {
            mContext = context;
            mDownloadUrl = downloadUrl;
            mAppUpdateInfo = updateBean;
        }

        public Builder setNotifyUpdateTimes(int notifyUpdateTimes) {
            this.mNotifyUpdateTimes = notifyUpdateTimes;
            return this;
        }

        public Builder setSizeDownload(int sizeDownload) {
            // This setter and the ones below ignore non-positive or empty values and keep the
            // defaults.
            if (sizeDownload > 0)
                this.mSizeDownload = sizeDownload;
            return this;
        }

        public Builder setSizeCheck(int sizeCheck) {
            if (sizeCheck > 0)
                this.mSizeCheck = sizeCheck;
            return this;
        }

        public Builder setApkPath(String living) {
            if (!TextUtils.isEmpty(living)) {
                this.mApkDir = living;
            }
            return this;
        }

        public Builder setDefaultExecutor(Executor executor) {
            if (executor != null)
                mDefaultExecutor = executor;
            return this;
        }

        public Builder setNetTryTimes(int nettrytimes) {
            if (nettrytimes >= 1)
                this.mNetTryTimes = nettrytimes;
            return this;
        }

        public Builder setConnectTimeOutMs(int time) {
            if (time >= 1)
                this.mConnectTimeOut = time;
            return this;
        }

        public Builder setDownloadTaskListener(OnDownloadTaskListener listener) {
            this.mDownloadTaskListener = listener;
            return this;
        }

        public Builder setWorkBack(boolean bWorkBack) {
            this.mWorkBackground = bWorkBack;
            return this;
        }

        public DownloadAsyncTask build() {
            return new DownloadAsyncTask(this);
        }

    }

    public static float getCurrentProgress() {
        return sCurrentProgress;
    }

    /**
     * Replacing the listener first sends 2000 to the old one (only if background mode was already
     * on), then 1000 to the new one; turning background mode off sends -1000 and detaches the
     * listener.
     */
    public void setWorkBackground(boolean working, OnDownloadTaskWorkingBackListener listener) {
        if (working && listener != null) {
            if (listener != mOnDownloadTaskWorkingBackListener)
                tryToNotifyWorkingBack(2000);
            mWorkBackground = true;
            mOnDownloadTaskWorkingBackListener = listener;
            tryToNotifyWorkingBack(1000);
        } else {
            mWorkBackground = false;
            if (mOnDownloadTaskWorkingBackListener != null) {
                mOnDownloadTaskWorkingBackListener.OnDownloadTaskWorkingBack(-1000);
                mOnDownloadTaskWorkingBackListener = null;
            }
        }

    }

    /**
     * Returns null off the main thread without starting anything. Registers the URL before
     * starting, then runs on mDefaultExecutor (the thread pool unless overridden), so several
     * tasks can run at once on API 14 and above.
     */
    public AsyncTask<Void, Float, DownloadTaskState> executeParallel() {
        if (!isMainThread()) {
            return null;
        }
        sThreadMaps.put(mAppUpdateInfo.durl, android.os.Process.myTid());

        if (android.os.Build.VERSION.SDK_INT < 14) {
            return this.execute();
        } else {
            return this.executeOnExecutor(mDefaultExecutor, new Void[]{});
        }
    }

    /**
     * Runs tasks one after another; unlike executeParallel it does not register the URL, so
     * hasTaskRunning does not see it.
     */
    public AsyncTask<Void, Float, DownloadTaskState> executeSerial() {
        if (!isMainThread()) {
            return null;
        }
        return this.executeOnExecutor(SERIAL_EXECUTOR, new Void[]{});
    }

    public static boolean hasTaskRunning(String url) {
        if (!TextUtils.isEmpty(url) && sThreadMaps.get(url) != null) {
            return true;
        }
        return false;
    }

    public void setNotifyUpdateTimes(int Times) {
        this.mNotifyUpdateTimes = Times;
    }

    @Override
    protected void onPreExecute() {
        if (mDownloadTaskListener != null) {
            mDownloadTaskListener.onDownloadTaskPrepare();
        }
    }

    @Override
    protected DownloadTaskState doInBackground(Void... params) {
        return tryToDownload();
    }

    private DownloadTaskState tryToDownload() {
        // Resumes from bytes already on disk: e.g. 3 MB of a 12 MB package publishes 0.25 before
        // any new data arrives.
        long fileSize = MiniDownloadRunnable.getDownloadedSize(mContext, mAppUpdateInfo.durl);
        if (fileSize > 0 && mSize != 0L) {
            float progress = fileSize / (float) mSize;
            LogPrinter.print(TAG, "publishProgress: already download: " + progress);
            publishProgress(progress);
        }

        DownloadTaskState state;

        mNetCurTurn = 0;

        do {
            mNetCurTurn++;
            state = doDownLoadWork();
            LogPrinter.print(TAG, "tryToDownload mNetCurTurn>>" + mNetCurTurn, " state>>" + state, "mNetTryTimes>>" + mNetTryTimes);
        } while (!isCanceled && state == DownloadTaskState.NET_FAILED && mNetCurTurn < mNetTryTimes);

        return state;
    }


    @Override
    protected void onProgressUpdate(Float... numbers) {
        sCurrentProgress = numbers[0];
        if (VivoUpgradeActivityDialog.isActive() && mDownloadTaskListener != null) {
            mDownloadTaskListener.onDownloadTaskProgressUpdate(numbers[0]);
        } else {
            tryToNotifyWorkingBack((int) (100 * sCurrentProgress));
        }
    }

    @Override
    protected void onPostExecute(DownloadTaskState result) {
        LogPrinter.print(TAG, "onPostExecute result>>", result);

        // A task cancelled through cancelTask has already run handleAfterDownload, so it is
        // skipped here to avoid notifying twice.
        if (!isCanceled) {
            handleAfterDownload(result);
        } else {
            LogPrinter.print(TAG, "user cancelled this thread ");
        }

        LogPrinter.print(TAG, "onPostExecute() remove", mAppUpdateInfo.durl, "from sThreadMaps");
        sThreadMaps.remove(mAppUpdateInfo.durl);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        LogPrinter.print(TAG, "onCancelled() remove", mAppUpdateInfo.durl, "from sThreadMaps");
        sThreadMaps.remove(mAppUpdateInfo.durl);
    }

    /**
     * Each attempt checks for the full package size on disk and then builds a fresh runnable. The
     * state stays START if run returns normally and becomes DONE in getDownloadTaskState. Subclass
     * catches come before IOException so that SocketException maps to a retryable NET_FAILED and
     * FileNotFoundException maps to SD_LOW_SIZE.
     */
    private DownloadTaskState doDownLoadWork() {
        if (!handleBeforeDownload()) {
            return DownloadTaskState.SD_LOW_SIZE;
        }

        DownloadTaskState state = DownloadTaskState.START;
        long actualTimePassed = System.currentTimeMillis();
        MiniDownloadRunnable runnable = new MiniDownloadRunnable(mContext, this.mDownloadUrl, mAppUpdateInfo, mConnectTimeOut,
                new BreakpointDownloadProgressCallback(), true);

        try {
            runnable.run();
        } catch (SDLowSizeException e) {
            LogPrinter.print(TAG, android.os.Process.myTid(), "DownloadTaskState", "download SDLowSizeException, storage not enough");
            state = DownloadTaskState.SD_LOW_SIZE;
        } catch (FileNotFoundException e) {
            LogPrinter.print(TAG, android.os.Process.myTid(), "DownloadTaskState", "download FileNotFoundException, network or file error");
            state = DownloadTaskState.SD_LOW_SIZE;
        } catch (SocketException e) {
            state = DownloadTaskState.NET_FAILED;
            LogPrinter.print(TAG, android.os.Process.myTid(), "DownloadTaskState", "download SocketException, network socket");
        } catch (IOException ioe) {
            LogPrinter.print(TAG, android.os.Process.myTid(), "DownloadTaskState", "exception: ", ioe);
            // A full disk can surface as a plain IOException, so its message is checked for ENOSPC
            // to report low storage instead of a retryable network failure.
            if (!TextUtils.isEmpty(ioe.getMessage()) && ioe.getMessage().contains("ENOSPC")) {
                state = DownloadTaskState.SD_LOW_SIZE;
                LogPrinter.print(TAG, android.os.Process.myTid(), "DownloadTaskState", "download, storage not enough");
            } else {
                state = DownloadTaskState.NET_FAILED;
                LogPrinter.print(TAG, android.os.Process.myTid(), "DownloadTaskState", "download IOException, network or file error", ioe);
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = DownloadTaskState.NET_FAILED;
            LogPrinter.print(TAG, android.os.Process.myTid(), "DownloadTaskState", "download Exception, not network");
        }

        actualTimePassed = System.currentTimeMillis() - actualTimePassed;
        LogPrinter.print(TAG, android.os.Process.myTid(), "download actual time passed:", actualTimePassed);

        state = getDownloadTaskState(state);
        return state;
    }

    public static boolean isDownloadOver() {
        return sDownloadOver.get();
    }

    public static void resetDownloadOver() {
        sDownloadOver.set(false);
    }

    public static void setDownloadOver() {
        sDownloadOver.set(true);
    }

    private boolean handleBeforeDownload() {
        return isDiskEnough(mSize);
    }

    /**
     * Marks the download over, sends a background code for the outcome (2000 done, -2 low disk, -1
     * network, 1500 cancel), calls the matching listener method, and then drops both listeners so
     * later calls notify nothing more.
     */
    private void handleAfterDownload(DownloadTaskState state) {

        if (state == null) {
            LogPrinter.print(TAG, "download state is null");
        } else {
            LogPrinter.print(TAG, "download state:", state.toString());
        }
        setDownloadOver();
        if (state == DownloadTaskState.DONE) {
            tryToNotifyWorkingBack(2000);
        }
        if (mDownloadTaskListener != null) {
            switch (state) {
                case SD_LOW_SIZE:
                    tryToNotifyWorkingBack(-2);
                    mDownloadTaskListener.onDownloadTaskLowDisk(mSize);
                    break;
                case NET_FAILED:
                    tryToNotifyWorkingBack(-1);
                    mDownloadTaskListener.onDownloadTaskNetWorkFailed(mNetTryTimes);
                    break;
                case CANCEL_TASK:
                    tryToNotifyWorkingBack(1500);
                    mDownloadTaskListener.onDownloadTaskCanceled();
                    break;
                case DONE:
                    // The path is a plain concatenation, so mApkDir is expected to end with a
                    // separator.
                    mDownloadTaskListener.onDownloadTaskDone(mApkDir + mAppUpdateInfo.filename);
                    break;
                case START:
                    LogPrinter.print(TAG,
                            "strange download state:" + DownloadTaskState.START.toString());
                    break;
                default:
                    break;
            }
            releaseReferences();
        }
    }

    private void tryToNotifyWorkingBack(int arg) {
        if (mWorkBackground && mOnDownloadTaskWorkingBackListener != null) {
            mOnDownloadTaskWorkingBackListener.OnDownloadTaskWorkingBack(arg);
        }
    }

    private void releaseReferences() {
        mDownloadTaskListener = null;
        mOnDownloadTaskWorkingBackListener = null;
        sCurrentProgress = 0.f;
    }

    /**
     * Maps an unchanged START to DONE. Cancellation overrides every state, including failures,
     * with CANCEL_TASK.
     */
    private DownloadTaskState getDownloadTaskState(DownloadTaskState state) {
        if (!isCanceled && DownloadTaskState.START == state) {
            return DownloadTaskState.DONE;
        } else {
            return isCanceled ? DownloadTaskState.CANCEL_TASK : state;
        }
    }

    static class SDLowSizeException extends Exception {
        public SDLowSizeException(String msg) {
            super(msg);
        }
    }

    /**
     * Returns how many bytes to accumulate between progress updates. For example, 10,000,000 bytes
     * over 500 updates gives 20,000, and 500,000 bytes gives 1,000, which is raised to the 2048
     * minimum. An unknown size uses the minimum. A non-positive update count gives twice the
     * total, so only reaching the full size publishes.
     */
    private long computeNotifyBytes(long totalBytes) {
        long notifyBytes = 0;
        if (totalBytes <= 0) {
            notifyBytes = mSizeDownload;
        } else {
            if (mNotifyUpdateTimes <= 0) {
                notifyBytes = (totalBytes << 1);
            } else {
                notifyBytes = (int) (totalBytes / (float) mNotifyUpdateTimes);
                if (notifyBytes < mSizeDownload) {
                    notifyBytes = mSizeDownload;
                }
            }
        }

        return notifyBytes;
    }

    /**
     * Called by the runnable for each chunk with the cumulative byte count and that chunk's
     * length. It keeps separate counters for progress updates and disk checks.
     */
    private class BreakpointDownloadProgressCallback implements MiniDownloadRunnable.DownloadProgressCallback {

        long mNotifyBytes = 0;
        int mBytesTurnNotify = 0;
        int mBytesTurnCheck = 0;

        BreakpointDownloadProgressCallback() {
            mNotifyBytes = computeNotifyBytes(mSize);
            LogPrinter.print(TAG,
                    "begin download", "mNotifyBytes: " + mNotifyBytes,
                    "mSizeCheck:" + mSizeCheck,
                    "mNotifyUpdateTimes:" + mNotifyUpdateTimes);
        }

        @Override
        public boolean isCanceled() {
            return DownloadAsyncTask.this.isCanceled;
        }

        @Override
        public void onDownload(long readSumSize, int readBytesNum) throws SDLowSizeException {
            LogPrinter.print(TAG, android.os.Process.myTid(), "writtenSize: " + readSumSize,
                    "readBytesSize: " + readBytesNum);
            if (readBytesNum <= 0) {
                return;
            }

            if (isCanceled) {
                return;
            }

            mBytesTurnNotify += readBytesNum;
            mBytesTurnCheck += readBytesNum;

            // Every mSizeCheck bytes, it checks only the space still needed: e.g. 20 MB read of 50
            // MB requires more than 30 MB free. The exception aborts the run and becomes
            // SD_LOW_SIZE.
            if (mBytesTurnCheck >= mSizeCheck) {
                if (!isDiskEnough(mSize - readSumSize)) {
                    throw new SDLowSizeException("storage not enough.");
                }
                mBytesTurnCheck = 0;
            }

            // Publishes when enough bytes have accumulated or the expected size is reached. The
            // counter resets only when a fraction was actually published.
            if ((mBytesTurnNotify >= mNotifyBytes || readSumSize >= mSize)) {
                if (isCanceled) {
                    return;
                }
                if (mSize != 0L) {
                    float progress = (readSumSize / (float) mSize);
                    LogPrinter.print(TAG, android.os.Process.myTid(), "publishProgress: " + progress);
                    publishProgress(progress);
                    mBytesTurnNotify = 0;
                }
            }
        }
    }

    public void setOnDownloadTaskListener(OnDownloadTaskListener listener) {
        this.mDownloadTaskListener = listener;
    }

    /**
     * Needs mounted external storage and strictly more free space than checkSize. Unmounted
     * storage or an IllegalArgumentException from StatFs counts as not enough.
     */
    private boolean isDiskEnough(long checkSize) {
        LogPrinter.print(TAG, "isDiskEnough() check size:", checkSize);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            File path = Environment.getExternalStorageDirectory();

            long availableSize;

            try {
                availableSize = getAvailableMemorySize(path.getPath());
                LogPrinter.print(TAG, "availableSize: ", availableSize);

                if (availableSize <= checkSize) {
                    LogPrinter.print(TAG, "disk not enough.");
                    return false;
                }
                LogPrinter.print(TAG, "disk enough.");
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace(System.out);
            }
        }

        return false;
    }


    private long getAvailableMemorySize(String path) {
        File file = new File(path);
        long availableSize = 0;
        if (file.exists()) {
            StatFs statFs = getStatFs(path);
            // The block count is widened to long before multiplying so large volumes do not
            // overflow int; a missing path reports 0.
            availableSize = ((long) statFs.getAvailableBlocks()) * mBlockSize;
        }

        return availableSize;
    }

    private StatFs getStatFs(String path) {
        if (mStatFs == null) {
            mStatFs = new StatFs(path);
            this.mBlockSize = mStatFs.getBlockSize();
        } else {
            mStatFs.restat(path);
        }
        return mStatFs;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The flag is set before cancel(true) so the background loop and callback stop. Cancellation
     * handling then runs at once on the caller's thread rather than waiting for the task to
     * finish.
     */
    public void cancelTask() {
        LogPrinter.print(TAG, "cancelTask");
        isCanceled = true;
        this.cancel(true);
        handleAfterDownload(DownloadTaskState.CANCEL_TASK);
    }
}
