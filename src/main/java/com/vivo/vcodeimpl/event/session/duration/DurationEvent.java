/*
 * Measures session durations and reports them as single events. begin and end write timestamps
 * into the last DurationInfo of an in-memory list, and the list is written to a cache file on a
 * handler thread. Finished sessions are reported after the session timeout has passed. mLock
 * guards the list and the file writes. The last entry, if its end system time is zero, is the
 * ongoing session and is kept after each report. init must run once to schedule the first reports
 * and to register the flush on process kill.
 */
package com.vivo.vcodeimpl.event.session.duration;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.cache.CacheImpl;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.cache.ICache;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.event.EventLooperHolder;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.event.session.SessionUtil;
import com.vivo.vcodeimpl.event.session.TimeRecorder;
import com.vivo.vcodeimpl.process.KillProcessRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

/**
 * 记录并上报会话使用时长
 */
@Keep
public final class DurationEvent implements IKillProcess {
    public static final String TAG = RuleUtil.genTag(DurationEvent.class);
    public static final String FILE_NAME = "dur";
    public static final String KEY_VERSION = "v";
    public static final String CURRENT_VERSION = "1";
    public static final int DELAY_UPDATE_CACHE = 3000;
    public static final int DELAY_REPORT_INIT;

    static {
        // The first report delay is randomized: 30000 plus nextInt(20000) gives 30000 to 49999 ms
        // normally, and 10000 to 11999 ms in inner test mode.
        Random random = new Random();
        if (!TestUtil.isInnerTestMode()) {
            DELAY_REPORT_INIT = 30_000 + random.nextInt(20_000);
        } else {
            DELAY_REPORT_INIT = 10_000 + random.nextInt(2_000);
        }
    }

    /**
     * Taken both by the caller threads of begin and end and by the handler thread, around every
     * change to mInfos and every cache write.
     */
    public final Object mLock = new Object(); // 文件操作互斥，字段操作互斥

    /**
     * Loaded from the cache file in the constructor, or created empty if the file gives nothing.
     */
    public DurationInfos mInfos;
    public final ICache<DurationInfos> mCache;

    /**
     * Runs on the shared event looper, where delayed reports and cache writes execute.
     */
    public final EventHandler mHandler;

    public static DurationEvent getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Both report types use the same randomized delay. reportDelayed schedules nothing while the
     * tracker is disabled.
     */
    public void init() {
        // 初始化上报
        reportDelayed(MSG_TYPE_REPORT, DELAY_REPORT_INIT);
        reportDelayed(MSG_TYPE_CURRENT_SESSION, DELAY_REPORT_INIT);
        KillProcessRegistry.getInstance().register(this);
        LogUtil.d(TAG, "DurationEvent init");
    }

    public void begin(long systemTime, long upTime) {
        LogUtil.d(TAG, StringUtil.concat("DurationEvent begin:", systemTime, ", upTime:", upTime));

        // A zero would look like an unset begin, and end() would then discard the entry.
        if (systemTime == 0 || upTime == 0) { // 防止接口错误调用
            LogUtil.e(TAG, "DurationEvent begin invalid params");
            return;
        }

        synchronized (mLock) {
            int size = mInfos.getInfoList().size();
            DurationInfo info;
            if (size > 0) {
                info = mInfos.getInfoList().get(size - 1);
                // If the last session has not expired since its recorded end, the call resumes it.
                // Only the begin uptime is reset, and the pending report is cancelled so an
                // ongoing session is not reported. Example: begin at uptime 1000 and end at 5000
                // add 4000; begin again at 9000 within the timeout, and end at 12000 adds 3000,
                // for a total of 7000.
                if (!SessionUtil.isSessionExpired(systemTime, info.getEnd().getSystemTime())) {
                    info.getBegin().setUpTime(upTime); // 防止在一个会话内，以非法的时间记录了begin，导致end的"正确"end时间错误
                    removeReport();
                    return;
                }
            }
            // The new session's end recorder stays zero, which marks it as the current session for
            // tryReportLocked.
            info = new DurationInfo(); // 新会话
            TimeRecorder begin = info.getBegin();
            begin.setSystemTime(systemTime);
            begin.setUpTime(upTime);
            mInfos.getInfoList().add(info);
        }
    }

    public synchronized void end(long systemTime, long upTime) {
        LogUtil.d(TAG, StringUtil.concat("DurationEvent end:", systemTime, ", upTime:", upTime));

        synchronized (mLock) {
            int size = mInfos.getInfoList().size();
            if (size < 1) {
                LogUtil.e(TAG, "DurationEvent: no begin, ignore the end");
                return;
            }

            DurationInfo info = mInfos.getInfoList().get(size - 1);
            TimeRecorder begin = info.getBegin();
            // Only the last entry is examined. An entry with an unset begin is removed rather than
            // closed.
            if (begin.getSystemTime() == 0L || begin.getUpTime() == 0L) {
                mInfos.getInfoList().remove(info);
                LogUtil.e(TAG, "DurationEvent: invalid begin, ignore the end");
                return;
            }
            // A non-increasing uptime removes the whole entry, including any duration added by
            // earlier resumed spans.
            if (upTime <= begin.getUpTime()) {
                mInfos.getInfoList().remove(info);
                LogUtil.e(TAG, "DurationEvent: upTime end < begin");
                return;
            }

            TimeRecorder end = info.getEnd();
            end.setSystemTime(systemTime);
            end.setUpTime(upTime);
            // upTime is strictly greater than the begin uptime here, so the amount is always
            // positive and addDuration never ignores it.
            info.addDuration(upTime - begin.getUpTime());
            updateCache();
            // The report waits for the session timeout plus one second, so the session has expired
            // by then. A resuming begin cancels the report, and an already pending report keeps
            // its earlier time.
            reportDelayed(MSG_TYPE_REPORT, TrackerConfigImpl.getInstance().getSessionTimeoutMillis() + 1000L); // 会话超时后再上报
        }
    }

    /**
     * The message types are also the `what` values of handler messages, so each type has at most
     * one pending message.
     */
    private static final int MSG_TYPE_REPORT = 0;
    private static final int MSG_TYPE_UPDATE_LIST = 1;
    private static final int MSG_TYPE_CURRENT_SESSION = 2;

    public class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TYPE_UPDATE_LIST:
                    // rt update-cache
                    flush(); // 直接刷新一波
                    break;
                case MSG_TYPE_REPORT:
                    // rt report，不上报当前会话
                    synchronized (mLock) {
                        try {
                            // Exceptions are caught and passed to JavaExceptionHandler, so a
                            // failed report does not end the looper thread.
                            tryReportLocked(false);
                        } catch (Throwable tr) {
                            JavaExceptionHandler.getInstance().handle(Thread.currentThread(), tr, false);
                        }
                    }
                    break;
                case MSG_TYPE_CURRENT_SESSION:
                    // 上报遗留文件中的记录
                    tryReportLocked(true);
                    break;
                default:
                    LogUtil.w(TAG, "can't reach forever");
                    break;
            }
        }
    }

    /**
     * Emits one single event per closed session in either mInfos or the file contents, then
     * empties the source. When the source is mInfos, the open session is put back and a cache
     * write is scheduled. When the source is the file, the file is cleared.
     */
    private void tryReportLocked(boolean fromFile) {
        LogUtil.d(TAG, "DurationEvent tryRtLocked start");

        ICache<DurationInfos> cache;
        DurationInfos infos;
        if (fromFile) {
            // 从文件中获取此前未上报事件
            Class<DurationInfos> clz = DurationInfos.class;
            File cacheFile = CacheUtil.getFile(TrackerConfigImpl.getInstance().getContext(), FILE_NAME, true);
            cache = new CacheImpl<>(clz, cacheFile);
            infos = cache.read();

            // An absent or unreadable file is reported as empty, and nothing is cleared.
            if (infos == null) {
                LogUtil.i(TAG, "Legacy DurationEvent tryRtLocked empty");
                return;
            }
        } else {
            cache = null;
            infos = mInfos;
        }

        DurationInfo carriedInfoOfLastSession = null;
        int size = infos.getInfoList().size();
        if (size < 1) {
            LogUtil.i(TAG, "DurationEvent tryRtLocked empty");
            return;
        } else {
            DurationInfo lastInfo = infos.getInfoList().get(size - 1);
            // An end system time of zero marks the last entry as ongoing. It is cloned before the
            // list is cleared and is left out of the count. Example: with 3 entries and the last
            // one open, 2 events are sent and the list ends with 1 entry.
            if (lastInfo.getEnd().getSystemTime() == 0L) { // 最后一个Endless的Info是当前会话
                carriedInfoOfLastSession = lastInfo.deepClone();
                size--; // 当前会话不计入
            }
        }
        if (size < 1) {
            LogUtil.i(TAG, "DurationEvent tryRtLocked session empty");
            return;
        }

        String moduleId = TrackerConfigImpl.getInstance().getModuleId();
        String eventId = CommonEventUtil.getDurationEventId(moduleId);
        // 构造Params
        HashMap<String, String> parameters = new HashMap<>(1);
        parameters.put(KEY_VERSION, CURRENT_VERSION);
        for (int i = 0; i < size; i++) {
            DurationInfo info = infos.getInfoList().get(i);
            long systemTime = info.getBegin().getSystemTime();
            long duration = info.getDuration();
            SingleEvent singleEvent;
            LogUtil.d(TAG, "tryRtLocked process onSingleEvent");
            // Each event takes the session's begin system time as its time and the accumulated
            // duration as its length.
            singleEvent = new SingleEvent(moduleId, eventId, systemTime, duration, parameters);
            TrackerImpl.getInstance().onSingleEvent(singleEvent);
        }
        // Every entry is dropped, including an open one from the file. Only the in-memory path
        // re-adds the carried session.
        infos.getInfoList().clear();
        if (!fromFile) {
            // 只保留当前会话
            if (carriedInfoOfLastSession != null) {
                infos.getInfoList().add(carriedInfoOfLastSession);
            }
            updateCache();
        } else {
            cache.clear();
        }
        LogUtil.d(TAG, "tryRtLocked end");
    }

    /**
     * 异步更新cache的函数
     */
    private void updateCache() {
        // Coalesces writes: several end calls within 3 s produce one file write, with the data as
        // it stands when the message runs.
        if (!mHandler.hasMessages(MSG_TYPE_UPDATE_LIST)) {
            mHandler.sendEmptyMessageDelayed(MSG_TYPE_UPDATE_LIST, DELAY_UPDATE_CACHE);
        }
    }

    private void flush() {
        synchronized (mLock) {
            try {
                mCache.write(mInfos);
            } catch (Throwable tr) {
                JavaExceptionHandler.getInstance().handle(Thread.currentThread(), tr, false);
            }
        }
    }

    private void removeReport() {
        if (mHandler.hasMessages(MSG_TYPE_REPORT)) {
            mHandler.removeMessages(MSG_TYPE_REPORT);
        }
    }

    /**
     * Nothing happens when the tracker is disabled or when a message of this type is already
     * queued, so the earlier deadline wins.
     */
    private void reportDelayed(int type, long delayMS) {
        if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            if (!mHandler.hasMessages(type)) {
                mHandler.sendEmptyMessageDelayed(type, delayMS);
            }
        }
    }

    // Singleton
    private DurationEvent() {
        Class<DurationInfos> clz = DurationInfos.class;
        // The false flag differs from the true used for the legacy read in tryReportLocked.
        File cacheFile = CacheUtil.getFile(TrackerConfigImpl.getInstance().getContext(), FILE_NAME, false);
        mCache = new CacheImpl<>(clz, cacheFile);
        mInfos = mCache.read();
        if (mInfos == null) {
            mInfos = new DurationInfos();
        }
        mHandler = new EventHandler(EventLooperHolder.getInstance().getLooper());
    }

    /**
     * The holder class defers construction, including the cache read, until the first getInstance
     * call.
     */
    public static class InstanceHolder {
        public static final DurationEvent instance = new DurationEvent();

        public static DurationEvent getInstance() {
            return instance;
        }
    }

    @Override
    public void onKillProcess() {
        // 直接刷新一波
        mHandler.removeMessages(MSG_TYPE_UPDATE_LIST);
        flush();
    }
}
