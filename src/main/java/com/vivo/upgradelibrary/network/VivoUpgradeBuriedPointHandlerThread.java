/*
 * Sends upgrade-event reports as HTTP GET requests from one lazily started background
 * HandlerThread. Callers get the shared Handler from getHandler() and post BURIED_POINT messages
 * whose obj is an UpgradeBuriedParams. InnerHandler builds the query URL with
 * CollectNetRequestParamsManager and CombineUrl, encodes it with SecurityCipher when that class is
 * present, and makes up to three request attempts. A THREAD_QUIT message or releaseThread() stops
 * the looper and clears both statics, so the next getHandler() call starts a new thread. The
 * statics are guarded by the class monitor, through the synchronized methods and the synchronized
 * block in quitThread.
 */
package com.vivo.upgradelibrary.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.security.SecurityCipher;
import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.NetWorkHelperUtils;

import java.net.HttpURLConnection;
import java.util.Map;

public class VivoUpgradeBuriedPointHandlerThread {
    public static final String TAG = "VivoUpgradeBuriedPointHandlerThread";
    private HandlerThread mHandlerThread = null;
    private static VivoUpgradeBuriedPointHandlerThread sVivoUpgradeBuriedPointHandlerThread = null;
    private static Handler sHandler = null;
    /**
     * Message codes compared against msg.what in InnerHandler.handleMessage: BURIED_POINT sends
     * one report and THREAD_QUIT stops the thread.
     */
    public static int BURIED_POINT = 0;
    public static int THREAD_QUIT = 1;
    public static boolean isSecurityInit = false;

    static {
        // Probes once, at class load, whether SecurityCipher can be loaded; getBuriedUrl reads the
        // flag so that it only touches SecurityCipher when the class exists.
        try{
            Class.forName("com.vivo.security.SecurityCipher");
            isSecurityInit = true;
        } catch (ClassNotFoundException e) {
            isSecurityInit =false;
        }
        LogPrinter.print(TAG, "isSecurityInit is " + VivoUpgradeBuriedPointHandlerThread.isSecurityInit);
    }
    //construction
    private VivoUpgradeBuriedPointHandlerThread() {
        // The thread is started here so that its looper exists before InnerHandler's constructor
        // calls getLooper().
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
    }

    /**
     * Synchronized so that concurrent first callers share one thread and one handler; after
     * releaseThread or a THREAD_QUIT message both statics are null again, and a fresh thread is
     * started.
     */
    public static synchronized Handler getHandler() {
        if (sVivoUpgradeBuriedPointHandlerThread == null) {
            sVivoUpgradeBuriedPointHandlerThread = new VivoUpgradeBuriedPointHandlerThread();
            LogPrinter.print(TAG, "getHandler", "thread start");
        }

        if (sHandler == null) {
            sHandler = new InnerHandler(sVivoUpgradeBuriedPointHandlerThread.mHandlerThread);
        }
        
        return sHandler;
    }

    /**
     * Acts only when both the handler and the instance exist; quitting the looper drops any
     * messages still queued, and clearing the statics lets getHandler start over.
     */
    public static synchronized void releaseThread() {
        if (sHandler != null && sVivoUpgradeBuriedPointHandlerThread != null) {
            sVivoUpgradeBuriedPointHandlerThread.mHandlerThread.quit();
            sHandler = null;
            sVivoUpgradeBuriedPointHandlerThread = null;
            LogPrinter.print(TAG, "releaseThread");
        }
    }

    private static class InnerHandler extends Handler {
        /**
         * Kept so that the handler can stop its own thread from inside handleMessage.
         */
        private HandlerThread innerHandlerThread = null;
        /**
         * Maximum number of request attempts for one report.
         */
        private int mTryNums = 3;
        /**
         * Body of the last 200 response; the retry loop treats a non-null value as success.
         */
        private String mResponseRawData = null;

        public InnerHandler(HandlerThread ht) {
            super(ht.getLooper());
            innerHandlerThread = ht;
        }

        @Override
        public void handleMessage(Message msg) {
            LogPrinter.print(TAG, "handleMessage", "what:", msg.what);
            // isBuriedPointEnabled returns true here, so in practice only a THREAD_QUIT message
            // reaches quitThread.
            if (!isBuriedPointEnabled() || (msg.what == VivoUpgradeBuriedPointHandlerThread.THREAD_QUIT)) {
                quitThread();
                return;
            }

            if (msg.what == VivoUpgradeBuriedPointHandlerThread.BURIED_POINT) {

                Context context = UpgrageModleHelper.getContext();
                // Without a network the report is dropped, not re-queued.
                if (!NetWorkHelperUtils.isNetworkOK(context)) {
                    LogPrinter.print(TAG, "handleMessage:", "network unconnected...");
                    return;
                }

                // An obj that is not an UpgradeBuriedParams yields a null URL, which
                // handleBuriedPoint ignores.
                String url = getBuriedUrl(msg.obj);
                LogPrinter.print(TAG, "handleMessage", "url:", url);
                handleBuriedPoint(url);

            }
        }

        private String getBuriedUrl(Object obj) {
            String uri = null;
            if (obj != null && obj instanceof UpgradeBuriedParams) {
                UpgradeBuriedParams bpObj = (UpgradeBuriedParams) obj;
                // 埋点地址
                uri = UpgradeModleConfig.serverUrl("https://stats.example/userOperationLog");
                LogPrinter.print(TAG, "getBuriedUrl", "url:", uri, "bpObj:", bpObj);
                // An empty base URL is returned as is, without any parameters attached.
                if (!TextUtils.isEmpty(uri)) {
                    Map<String, String> params = CollectNetRequestParamsManager.collectParams(
                            CollectNetRequestParamsManager.RequestType.BuriedData,
                            UpgrageModleHelper.getContext(),
                            bpObj.mOrigin, bpObj.mTargetVersion, bpObj.mIsUser,
                            bpObj.mUpgradeLevel);
                    LogPrinter.print(TAG, "getBuriedUrl", "url:", uri,
                            "params:", params);
                    CombineUrl cu = new CombineUrl(uri, params);
                    // Ecrypt the url.
                    if (VivoUpgradeBuriedPointHandlerThread.isSecurityInit) {
                        SecurityCipher cipher = new SecurityCipher(UpgrageModleHelper.getContext());
                        uri = cu.getCombineUrl();
                        // If encoding throws, uri still holds the combined plain URL, so the
                        // report is sent unencoded.
                        try{
                            uri = cipher.encodeUrl(uri);
                        } catch (Throwable e) {
                            LogPrinter.print(TAG,"getBuriedUrl() encode url failed.",e);
                        }
                    } else {
                        uri = cu.getCombineUrl();
                    }
                }
            }
            return uri;
        }

        public boolean isBuriedPointEnabled() {
            return true;
        }

        private void handleBuriedPoint(String url) {
            if (!TextUtils.isEmpty(url)) {
                // Reset so that a body from an earlier report cannot count as success for this
                // one.
                mResponseRawData = null;
                tryToDoGetRequest(url);
            }
        }

        /**
         * Retries at once, with no delay: if attempt 1 gets a non-200 or an exception and attempt
         * 2 gets a body, it stops after two; if all attempts fail it makes exactly three.
         */
        private void tryToDoGetRequest(String url) {
            int tryTimes = 0;
            do {
                tryTimes++;
                mResponseRawData = doHttpGetRequest(url);
                LogPrinter.print(TAG, "tryToDoGetRequest tryTimes:" + tryTimes, "ResponseRawData:",
                        mResponseRawData);
            } while (mResponseRawData == null && tryTimes < mTryNums);
        }

        private String doHttpGetRequest(String url) {
            LogPrinter.print(TAG, "doHttpGetRequest start", "url:", url);
            HttpURLConnection conn = null;
            try {
                conn = DefaultUrlConnectionHelper.getURLConnection(url);
                int responseCode = conn.getResponseCode();
                LogPrinter.print(TAG, "doHttpGetRequest responseCode =",
                        responseCode);
                // Any other status leaves mResponseRawData at its reset value of null, which makes
                // the caller retry.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    mResponseRawData = DefaultUrlConnectionHelper.getResponseData(conn);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogPrinter.print(TAG, "doHttpGetRequest Exception");
            } finally {
                // Disconnecting in finally releases the connection on success and on exception
                // alike.
                if (conn != null) {
                    conn.disconnect();
                }
                LogPrinter.print(TAG, "doHttpGetRequest:",
                        mResponseRawData);
            }
            return mResponseRawData;
        }

        /**
         * The null check makes repeated calls no-ops; the statics are cleared only while this
         * handler is still the current one, so a handler created later by getHandler is not wiped.
         */
        private void quitThread() {
            LogPrinter.print(TAG, "quitThread");
            if (innerHandlerThread != null) {
                innerHandlerThread.quit();
                innerHandlerThread = null;
                synchronized (VivoUpgradeBuriedPointHandlerThread.class) {
                    if (sHandler == this) {
                        sHandler = null;
                        sVivoUpgradeBuriedPointHandlerThread = null;
                    }
                }
                LogPrinter.print(TAG, "InnerHandler handleMessage", "quit thread");
            }
        }
    }

    /**
     * Value holder passed as msg.obj; getBuriedUrl hands all four fields to collectParams.
     */
    public static class UpgradeBuriedParams {
        public int mOrigin;
        public int mTargetVersion;
        public int mUpgradeLevel;
        public boolean mIsUser;

        public UpgradeBuriedParams(int origin, int targetVersion, int upgradeLevel, boolean isUser) {
            this.mOrigin = origin;
            this.mTargetVersion = targetVersion;
            this.mUpgradeLevel = upgradeLevel;
            this.mIsUser = isUser;
        }

        /**
         * Text for log output; mUpgradeLevel is not included.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(40);
            sb.append(" mOrigin:");
            sb.append(this.mOrigin);
            sb.append(" mTargetVersion:");
            sb.append(this.mTargetVersion);
            sb.append(" mIsUser:");
            sb.append(this.mIsUser);
            return sb.toString();
        }
    }

}
