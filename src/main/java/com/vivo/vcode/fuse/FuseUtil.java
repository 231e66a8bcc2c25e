/*
 * Answers whether tracking is fused by asking the registered tracker config on the tracker
 * executor and waiting up to two seconds for the reply. A missing config, an exception, an
 * interruption or a timeout all count as fused, so the caller gets true whenever the real answer
 * cannot be had in time.
 */
package com.vivo.vcode.fuse;

import androidx.annotation.Keep;

import com.vivo.vcode.executor.TrackerExecutor;
import com.vivo.vcode.impl.registry.TrackerRegistry;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Keep public class FuseUtil {

    public static final String TAG = RuleUtil.genTag(FuseUtil.class);

    /**
     * 是否熔断
     *
     * @return true 熔断，false 未熔断
     */
    public static boolean isFused() {
        // The lookup runs as a task on the shared tracker executor while the calling thread blocks
        // on the Future. If the registry field is still null, as before TrackerRegistry.init has
        // run, the task itself reports fused.
        Future<Boolean> future = TrackerExecutor.getInstance().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ITrackerConfig serviceConfig = TrackerRegistry.getTrackerConfig();
                if (serviceConfig != null) {
                    return serviceConfig.isFused();
                }
                LogUtil.e(TAG, "TrackerConfig: fused by fatal");
                return true;
            }
        });
        try {
            // Blocks for at most 2 seconds. Only a normal completion returns the config's own
            // answer.
            return future.get(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            LogUtil.e(TAG, "isFused error", cause);
        } catch (TimeoutException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (CancellationException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (Throwable e) {
            LogUtil.e(TAG, "isFused error", e);
        }
        // Reached after every caught failure, not only a timeout, so each failure path ends in
        // true.
        LogUtil.e(TAG, "TrackerConfig: fused by timeout");
        return true;
    }
}
