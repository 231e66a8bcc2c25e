/*
 * Public static facade that the host app calls to start and configure event tracking. Each setter
 * first records its value in a static field, then queues a task on the single TrackerExecutor
 * thread that forwards the value to the registry's ITrackerConfig when one exists, so the caller
 * does not wait for that work. init runs at most once per process; its queued task initializes the
 * registry and replays the stored enable flag, power bits and identifier map before calling
 * config.init. Because that thread runs tasks in submission order, any setter called after init
 * reaches the config after that setup task has run.
 */
package com.vivo.vcode;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.vcode.executor.TrackerExecutor;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.exception.CrashHandler;
import com.vivo.vcode.fbe.DirectBootCompat;
import com.vivo.vcode.impl.page.PageTracker;
import com.vivo.vcode.impl.registry.TrackerRegistry;
import com.vivo.vcode.impl.transfer.NativeTransfer;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogCtrl;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.ModuleUtil;
import com.vivo.vcodeimpl.core.EventBatcher;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.util.ContextProvider;
import com.vivo.vcodeimpl.util.ListUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 初始化接口，包括埋点开关等
 */
@Keep
public final class TrackerConfig {
    public static final String TAG = RuleUtil.genTag(TrackerConfig.class);

    /**
     * 标识停止屏幕时间段数据采集
     */
    public static final byte MODE_SCREEN = 0x01;

    /**
     * 标识停止电池时间段数据采集
     */
    public static final byte MODE_POWER = 0x02;

    /**
     * Maps module id to identifier. It is concurrent because setIdentifier writes it on the
     * caller's thread while queued tasks read it on the executor thread. A repeated module id
     * overwrites its earlier value.
     */
    public static final Map<String, Integer> sIdentifierMap = new ConcurrentHashMap<>(1);
    /**
     * Bit mask of collection modules to stop: bit 0 is MODE_SCREEN and bit 1 is MODE_POWER; see
     * setPowerModule.
     */
    public static int sPowerModule = 0;
    public static boolean sTrackerEnabled = true;

    /**
     * 第一次启动事件
     */
    public static ArrayList<String> sFirstLaunchEvent;

    public static String sModuleId;
    /**
     * Session timeout of 30 000 ms unless changed by setSessionTimeoutMillis.
     */
    public static long sSessionTimeoutMillis = 30 * 1000;
    /**
     * Guards init so its body runs only for the first caller, even when threads race.
     */
    public static AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * setActivityDurationAutoStat compares against this so that only a change of value is
     * forwarded.
     */
    public static boolean sActivityDurationAutoStat = false;

    public static ArrayList<String> getFirstLaunchEvent() {
        return sFirstLaunchEvent;
    }

    @Keep
    public static String getModuleId() {
        return sModuleId;
    }

    @Keep
    public static long getSessionTimeoutMillis() {
        return sSessionTimeoutMillis;
    }

    @Keep
    public static void init(final Application application, final boolean isUseLogcat) {
        // compareAndSet flips false to true atomically, so every later or concurrent call takes
        // the else branch and only logs.
        if (isInit.compareAndSet(false, true)) {
            sModuleId = ModuleUtil.getMyModuleId(application);
            LogCtrl.init(application);
            // A missing module id is only logged; init still goes on and passes null to
            // PageTracker and NativeTransfer.
            if (null == sModuleId) {
                LogUtil.i(TAG, "self-app moduleId not defined");
            }
            // Registry setup runs on the executor thread, and values set before init are pushed
            // here before config.init so they apply from the start. Session timeout, first launch
            // events and activity auto stat are not replayed here; they reach the config only
            // through their own queued tasks.
            TrackerExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    DirectBootCompat.appInit(application);
                    Context c = DirectBootCompat.getGlobalContext();
                    LogUtil.i(TAG, "init sdk :" + 28003L);
                    TrackerRegistry.init(c);
                    ITrackerConfig config = TrackerRegistry.getTrackerConfig();
                    if (null != config) {
                        config.setTrackerEnable(sTrackerEnabled);
                        config.setPowerModule(sPowerModule);
                        // An empty map is not forwarded, so no identifier is set when
                        // setIdentifier was never called.
                        if (!ListUtil.isEmpty(sIdentifierMap)) {
                            config.setIdentifier(sIdentifierMap);
                        }
                        config.init(28003L, 28003L, c);
                    }
                }
            });

            if (application instanceof Application) {
                PageTracker.getInstance().start(application, sModuleId);
            }
            // These run on the calling thread right after queuing, so they do not wait for the
            // registry task to finish.
            NativeTransfer.init(sModuleId, isUseLogcat);
            CrashHandler.init(application);
        } else {
            LogUtil.i(TAG, "has already init! not init again!");
        }
    }

    /**
     * The argument order is swapped: EventBatcher takes the interval first and the size second.
     */
    public static void setBatchParam(int cacheEventMaxSize, int batchEventMaxInterval) {
        EventBatcher.getInstance().setBatchConfig(batchEventMaxInterval, cacheEventMaxSize);
    }

    public static void setTrackerEnable(final boolean isEnable) {
        // The field is updated at once, so isTrackerEnabled reflects the change before the queued
        // task runs; init also replays it if init is called later.
        sTrackerEnabled = isEnable;
        TrackerExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerRegistry.getTrackerConfig();
                if (null != config) {
                    config.setTrackerEnable(isEnable);
                }
            }
        });
    }

    public static void setFirstLaunchEvent(final ArrayList<String> array) {
        // A null or empty list is rejected with an error log, and nothing is stored.
        if (null != array && array.size() >= 1) {
            for (String event : array) {
                // All or nothing: one illegal id, for example the second of three, returns without
                // storing or forwarding any of the list.
                if (!RuleUtil.isLegalEventId(event)) {
                    LogUtil.e(TAG, "setFirstLaunchEvent invalid eventId:" + event);
                    return;
                }
            }
            // The caller's list is kept by reference, so later changes to it show through
            // getFirstLaunchEvent.
            sFirstLaunchEvent = array;
            TrackerExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ITrackerConfig config = TrackerRegistry.getTrackerConfig();
                    if (null != config) {
                        config.setFirstLaunchEvent(array);
                    }
                }
            });
        } else {
            LogUtil.e(TAG, "setFirstLaunchEvent invalid params");
        }
    }

    /**
     * 设置软件专属事件或业务数据的identifier
     *
     * @param moduleId   应用 moduleId
     * @param identifier 渠道或其它identifier
     */
    @Keep
    public static void setIdentifier(final String moduleId, int identifier) {
        LogUtil.d(TAG, moduleId + " identifier " + identifier);
        // A null or empty module id is rejected before the map is touched, because a
        // ConcurrentHashMap would throw on a null key.
        if (TextUtils.isEmpty(moduleId)) {
            LogUtil.e(TAG, " moduleId is null ");
            return;
        }
        sIdentifierMap.put(moduleId, identifier);
        TrackerExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerRegistry.getTrackerConfig();
                if (null != config) {
                    // The whole map goes to the config each time, not just the new entry.
                    config.setIdentifier(sIdentifierMap);
                }
            }
        });
    }

    /**
     * 设置海外版本
     */
    @Keep
    public static void setOverSea() {
        SystemUtil.setOverSea();
    }

    /**
     * 如果不想采集某些模块的数据，请设置<br/>
     * Each bit represents a module switch which may hold true or false.
     * The module list is as follow:<br/>
     * <li>first: mode_screen </li>
     * <li>second: mode_power</li>
     * 传入1，则得到 00000001 对应，不采集屏幕活动相关和Activity时间相关的数据;<br/>
     * 传入2，则得到 00000010 对应，不采集电池相关的数据;<br/>
     * 如果要都不采集，则传入3，得到 00000011 ；<br/>
     * 都采集，则传入0，或者也可以传入1024等，类似值。<br/>
     *
     * @param modules int representing the modules which may turn on or off.
     */
    @Keep
    public static void setPowerModule(final int modules) {
        // The mask is stored as given. Only bits 0 and 1 are read by isScreenEnabled and
        // isPowerSavingEnabled, so 1024 acts like 0.
        sPowerModule = modules;
        TrackerExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerRegistry.getTrackerConfig();
                if (null != config) {
                    config.setPowerModule(modules);
                }
            }
        });
    }

    /**
     * 设置session时间的间隔
     *
     * @param sessionTimeoutMillis 毫秒
     */
    @Keep
    public static void setSessionTimeoutMillis(final long sessionTimeoutMillis) {
        // No range check is applied; the value is stored and forwarded as given.
        sSessionTimeoutMillis = sessionTimeoutMillis;
        TrackerExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerRegistry.getTrackerConfig();
                if (null != config) {
                    config.setSessionTimeoutMillis(sessionTimeoutMillis);
                }
            }
        });
    }

    /**
     * 获取状态是否采集
     *
     * @return true表示采集
     */
    @Keep
    public static boolean isTrackerEnabled() {
        return sTrackerEnabled;
    }

    /**
     * 获取屏幕模块位是否被设置
     *
     * @return true表示第一位已设置
     */
    @Keep
    public static boolean isScreenEnabled() {
        // Tests bit 0. For 3, 3 % 2 == 1, so true; for 2, 2 % 2 == 0, so false. A negative mask
        // such as -1 gives -1 % 2 == -1, so it reads false.
        return sPowerModule % 2 == 1;
    }

    /**
     * 设置调试日志
     */
    @Keep
    public static void setDebug() {
        TestUtil.setLogDebug();
    }

    /**
     * 获取电池模块位是否被设置
     *
     * @return true表示第二位已设置
     */
    @Keep
    public static boolean isPowerSavingEnabled() {
        // Shifts bit 1 into place. For 2, 2 >> 1 = 1, so true; for 1, 1 >> 1 = 0, so false; 3
        // gives 1, so true.
        return (sPowerModule >> 1) % 2 == 1;
    }

    /**
     * 手动设置标识
     *
     * @param appKey  appKey
     * @param channel channel
     * @param imei    手机imei号
     * @param oaid    oaid
     * @param vaid    vaid
     * @param aaid    aaid
     * @param udid    udid
     * @param sn      sn
     */
    @Keep
    public static void setCustomIdentifier(String appKey, String channel, String imei, String oaid
            , String vaid, String aaid,  String udid, String sn) {
        // The ids are handed over directly on the calling thread, not through the executor.
        ContextProvider.setAppKey(appKey);
        ContextProvider.setChannel(channel);
        IdentifierManager.getInstance().setCustomIdentifier(true, vaid, oaid
                , aaid, udid, null);
        SystemUtil.setSn(sn);
    }

    /**
     * 设置使用系统的识别工具获取标识
     */
    public static void setVivoIdentifier() {
        SystemUtil.setVivoIdentifier();
    }

    @Keep
    public static void initByComponent(final Application application, final boolean isUseLogcat, final ModuleInfo moduleInfo) {
        // If init has not run, it runs first with the same arguments; init's own compareAndSet
        // keeps a racing call from running it twice.
        if (!isInit.get()) {
            LogUtil.i(TAG, "vcode not init yet, init vcode first!");
            init(application, isUseLogcat);
        }
        // This task is queued after init's registry task on the same single thread, so the
        // component is registered only once the registry has been set up.
        TrackerExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerRegistry.getTrackerConfig();
                if (null != config) {
                    config.initByComponent(moduleInfo);
                }
            }
        });
    }

    /**
     * 是否自动统计Activity的生命周期
     * @param activityDurationAutoStat true 表示启动，其它表示关闭
     */
    public static void setActivityDurationAutoStat(final boolean activityDurationAutoStat) {
        // Setting the current value again does nothing and queues nothing. Because the field
        // starts false, a first call with false is also a no-op.
        if (sActivityDurationAutoStat != activityDurationAutoStat) {
            sActivityDurationAutoStat = activityDurationAutoStat;
            TrackerExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ITrackerConfig config = TrackerRegistry.getTrackerConfig();
                    if (null != config) {
                        config.setActivityDurationAutoStat(activityDurationAutoStat);
                    }
                }
            });
        }
    }
}
