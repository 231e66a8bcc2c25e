/*
 * Watches platform display events, forwards them to an optional listener and releases the tracked
 * virtual display when a display is removed. Two maps hold the bookkeeping: displayNames maps a
 * display id to a name, and virtualDisplays maps that name to its holder, so releaseDisplay goes
 * from id to name to holder. Registration and layer filtering first pass a version check and then
 * call the cast manager singleton. Before that call, filterLayers strips old-format prefixes and
 * picks the platform call by SDK level.
 */
package app.compat.base;

import android.app.Application;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.gson.Gson;

import vivo.app.vivocast.VivoCastManager;
import app.compat.callback.DisplayInfoCallback;
import app.compat.model.DisplayConstants;
import app.compat.model.VirtualDisplayHolder;
import app.util2.ContextHolder;
import app.util2.ExceptionUtil;
import app.util2.LogUtil2;
import app.util2.ThreadUtil;
import app.util2.VersionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseDisplayImpl {
    /**
     * 虚拟屏
     */
    public Map<String, VirtualDisplayHolder> virtualDisplays = new ConcurrentHashMap<>();
    /**
     * 虚拟屏-ID
     */
    public Map<Integer, String> displayNames = new ConcurrentHashMap<>();

    public DisplayManager displayManager;
    /**
     * Checked for null on each event, so leaving it null only skips forwarding.
     */
    public DisplayManager.DisplayListener listener = null;

    public BaseDisplayImpl() {

        LogUtil2.verbose("VivoDisplayImpl", "init");
        Application application = ContextHolder.getApplication();
        if (application == null) {
            ExceptionUtil.logAndThrowIllegalArgument("VivoDisplayImpl", "application is null when create VivoDisplayApi");

        }
        displayManager = application.getSystemService(DisplayManager.class);
        // Callbacks run on the worker handler's thread.
        displayManager.registerDisplayListener(new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
                LogUtil2.verbose("VivoDisplayImpl", "onDisplayAdded " + displayId);
                if (listener != null) {
                    listener.onDisplayAdded(displayId);
                }
            }

            @Override
            public void onDisplayChanged(int displayId) {
                LogUtil2.verbose("VivoDisplayImpl", "onDisplayChanged " + displayId);
                if (listener != null) {
                    listener.onDisplayChanged(displayId);
                }
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                LogUtil2.verbose("VivoDisplayImpl", "onDisplayRemoved " + displayId);
                if (listener != null) {
                    listener.onDisplayRemoved(displayId);
                }
                // Runs after the listener has been told of the removal; because releaseDisplay is
                // synchronized, this call and direct calls never run at once.
                releaseDisplay(displayId);
            }
        }, ThreadUtil.getWorkerHandler());

        WindowManager windowManager = application.getSystemService(WindowManager.class);


    }


    /**
     * Returns 0 when the version check gives any nonzero result, otherwise the id the cast manager
     * returns.
     */
    public int registerVirtualDisplayInfo2(String pkg, String name, int flags, DisplayInfoCallback... callback) {

        Integer checkRes = VersionChecker.checkVersion(1, -1, "registerVirtualDisplayInfo", callback);

        LogUtil2.debug("VivoDisplayImpl", "check_result:registerVirtualDisplayInfo");

        if (checkRes != 0) return 0;

        LogUtil2.verbose("VivoDisplayImpl", "registerVirtualDisplayInfo pkg:" + pkg + ",name:" + name + ",flags:" + flags);

        return VivoCastManager.getInstance().registerVirtualDisplayInfo(pkg, name, flags);

    }

    /**
     * An unknown id does nothing; an id mapped to an empty name only loses its id entry.
     */
    public synchronized void releaseDisplay(int displayId, DisplayInfoCallback... callback) {
        LogUtil2.verbose("VivoDisplayImpl", "releaseDisplay id = " + displayId);
        if (displayNames.containsKey(displayId)) {
            String displayName = displayNames.get(displayId);
            if (!TextUtils.isEmpty(displayName)) {
                if (virtualDisplays.containsKey(displayName)) {
                    VirtualDisplayHolder d = virtualDisplays.get(displayName);
                    if (d != null) {
                        d.release();
                    }
                    virtualDisplays.remove(displayName);
                }
            }
            displayNames.remove(displayId);
        }
    }


    /**
     * Example: [display:com.example.app, inside:a, outside:b] is old format and becomes [a, b],
     * while [a, b] passes through unchanged. Returns false only when the version check refuses.
     */
    public boolean filterLayers(int displayId, List<String> layers, DisplayInfoCallback... callback) {

        Integer checkRes = VersionChecker.checkVersion(1, -1, "FilterLayers", callback);
        LogUtil2.debug("VivoDisplayImpl", "check_result:FilterLayers");

        if (checkRes != 0) return false;

        LogUtil2.debug("VivoDisplayImpl", "call new FilterLayers displayId =" + displayId + ",arg layers =" + new Gson().toJson(layers));

        //判断是否是旧版参数，如果是旧版则去掉前缀，否则直接使用原生list
        List<String> layerList = new ArrayList<>();
        boolean isOldFormat = false;
        // Any prefixed entry marks the list as old format, and then unprefixed entries are
        // dropped, because only stripped inside and outside names go into layerList; display
        // entries are just format markers.
        for (String arg : layers) {

            if (arg.startsWith(DisplayConstants.displayPrefix)) {
                isOldFormat = true;
                continue;
            } else if (arg.startsWith("inside:")) {
                isOldFormat = true;
                // 7 is the length of "inside:"; a bare prefix gives an empty name, which is
                // skipped.
                String folderRemove = arg.substring(7);
                if (!TextUtils.isEmpty(folderRemove)) {
                    layerList.add(folderRemove);
                }
            } else if (arg.startsWith("outside:")) {
                isOldFormat = true;
                // 8 is the length of "outside:"; inside and outside names share one list here.
                String folderRemove = arg.substring(8);
                if (!TextUtils.isEmpty(folderRemove)) {
                    layerList.add(folderRemove);
                }
            }
        }


        if (!isOldFormat) {
            LogUtil2.verbose("VivoDisplayImpl", "not old format");
            //非旧版参数形式，直接正常调用

        } else {

            layers = layerList;

        }

        // An empty input, or an old-format list holding only the display entry, is reported
        // through ExceptionUtil.
        if (layers.size() <= 0) {
            ExceptionUtil.logAndThrowIllegalArgument("VivoDisplayImpl", "Layers empty when FilterLayers");
            return false;
        }

        LogUtil2.verbose("VivoDisplayImpl", "final layerList = " + new Gson().toJson(layers));


        // Levels above 33 use the privacy protection call, and lower levels use setFilterLayers
        // with the same list.
        if (Build.VERSION.SDK_INT > 33) {
            LogUtil2.verbose("VivoDisplayImpl", "Build.VERSION.SDK_INT > 33");
            VivoCastManager.getInstance().setPrivacyProtectionL(displayId, layers);
        } else {
            LogUtil2.verbose("VivoDisplayImpl", "Build.VERSION.SDK_INT < 32");
            VivoCastManager.getInstance().setFilterLayers(displayId, layers);
        }
        return true;

    }


}
