/*
 * Exposes a process-wide cast manager for virtual and cast displays, plus the integer flags, ids
 * and states that callers pass in or compare against. getInstance creates one shared instance from
 * the application context; the constructor only logs, so the instance holds no state. Each query
 * method returns a fixed value (false, 0 or null) and each command, register or unregister method
 * returns without acting, so results never depend on call order or earlier calls. Display flag
 * constants are distinct powers of two meant to be OR-ed, while the zone, state, activity and
 * car-config constants are plain enumerated ids.
 */
package vivo.app.vivocast;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.os.ResultReceiver;
import android.view.InputEvent;
import android.view.inputmethod.CursorAnchorInfo;

import androidx.annotation.Nullable;

import app.util2.LogUtil2;
import app.util2.ReflectionUtils;

import java.util.List;

public class VivoCastManager {

    /**
     * Public, but nothing in this class assigns it, so it stays null even after construction.
     */
    public Context mContext;
    /**
     * Set on the first getInstance call and never cleared, so the same object lives for the rest
     * of the process.
     */
    private static VivoCastManager sInstance;

    /**
     * Synchronized so that concurrent first calls build exactly one instance; later calls return
     * it without touching the application context again.
     */
    public static synchronized VivoCastManager getInstance() {
        if (sInstance == null) {
            sInstance = new VivoCastManager(app.util2.ContextHolder.getApplication());
        }
        return sInstance;
    }

    /**
     * The context argument is neither stored nor checked, so null is accepted. TAG is a
     * compile-time constant, so it can be used here even though it is declared further down.
     */
    public VivoCastManager(Context context) {
        LogUtil2.verbose(TAG, "create empty");

    }

    /**
     * Evaluated once at class load: true only when the property text equals "no" exactly
     * (case-sensitive); any other returned value gives false.
     */
    public static final boolean SUPPORT_VIVO_DISPLAY = "no".equals(ReflectionUtils.getSystemProperty("ro.vivo.product.overseas"));
    public static final String TAG = "CastManager";

    /**
     * Per-display state callback; the static isDisplayRunning and isAnyDisplayRunning and the
     * instance getFlags in this class do not consult it and return their fixed values directly.
     */
    public static interface DisplayStateProvider {

        boolean isDisplayRunning(int displayId);

        boolean isAnyDisplayRunning();

        int getFlags(int displayId);

    }

    public static DisplayStateProvider mDisplayStateProvider = null;


    /**
     * The argument is discarded, so mDisplayStateProvider keeps whatever value it already has,
     * null unless code assigns the public field directly.
     */
    public static void setDisplayStateProvider(@Nullable DisplayStateProvider displayStateProvider) {
    }

    public static final int VIVO_COMMON_DISPLAY = 1;
    /**
     * NONE (-1), WAKE (0) and SLEEP (1) form one state set; -1 sits outside the valid states.
     */
    public static final int VIVO_DISPLAY_NONE = -1;
    public static final int VIVO_DISPLAY_WAKE = 0;
    public static final int VIVO_DISPLAY_SLEEP = 1;
    /**
     * Car config values are plain ids, not bits: OR-ing AOA (1) and ACCESSORY (2) gives 3, which
     * equals KILL_PACKAGE, so pass one id at a time.
     */
    public static final int VIVO_CONFIG_CAR_AOA = 1;
    public static final int VIVO_CONFIG_CAR_ACCESSORY = 2;
    public static final int VIVO_CONFIG_CAR_KILL_PACKAGE = 3;
    public static final int VIVO_CONFIG_CAR_FORBID_TOAST = 4;
    public static final int VIVO_CONFIG_CAR_ALLOW_TOAST = 5;
    public static final int VIVO_CONFIG_CAR_OOM = 0;
    public static final int UPNP_DISPLAY_FIRST_ID = 90000;
    public static final int VIVO_CONFIG_CAR_ADB_SHELL = 6;
    public static final int VIVO_CONFIG_CAR_INPUTMETHOD = 8;
    public static final int VIVO_CONFIG_CAR_SENSOR = 9;

    /**
     * <p>虚拟屏配置标识</p>
     */
    public static final int VIVO_ALLOW_MOVE_DISPLAY = 2;

    public int registerVirtualDisplayInfo(String id, String name, int flags) {
        return 0;
    }

    public void setPrivacyProtectionL(int num, List<String> data) {
        
    }

    /**
     * Returns false for every type, so callers always take their non-vivo-display branch.
     */
    public static boolean isVivoDisplay(int type) {
        return false;
    }

    public static boolean isDisplayRunning(int type) {
        return false;
    }





    /**
     * 0表示app centric,1表示bar centric
     */
    public static final int VIVO_VIRTUAL_APP_ZONE = 0;
    /**
     * Zone values are an enumeration alongside the app zone (0); NOT_VIRTUAL (2) and NULL (-1) are
     * separate values, not flag bits.
     */
    public static final int VIVO_VIRTUAL_BAR_ZONE = 1;
    public static final int VIVO_NOT_VIRTUAL_ZONE = 2;
    public static final int VIVO_VIRTUAL_NULL    = -1;
    /**
     * Display flags are distinct powers of two, so they combine with |: ALLOW_MOVE (2) |
     * KEEP_QUIET (8) | SPECIAL_MIRROR (64) = 74, and (74 & VIVO_KEEP_QUIET_DISPLAY) != 0 tests one
     * bit.
     */
    public static final int VIVO_FORBIT_MOVE_DISPLAY = 4;
    public static final int VIVO_KEEP_QUIET_DISPLAY = 8;
    public static final int VIVO_MULTI_RESOLUTION_DISPLAY = 16; // 分辨率可动态多变
    public static final int VIVO_SPECIAL_CAR_DISPLAY = 32; // 车载特殊屏幕
    public static final int VIVO_SPECIAL_MIRROR_DISPLAY = 64;
    public static final int VIVO_SPECIAL_UIPRELOAD_DISPLAY = 128;

    /**
     * Continues the same bit sequence up to 1024, well inside int range, so these can be OR-ed
     * with the flags above.
     */
    public static final int VIVO_FIREWALL_EXEMPT_DISPLAY = 256;
    public static final int VIVO_RECENT_TASK_HIDE_DISPLAY = 512;
    public static final int VIVO_CAST_EXCLUDE_FROM_RECENT_TASK_DISPLAY = 1024;

    public static final int DISPLAY_MAIN_ID = 0;
    /**
     * DISPLAY_MAIN_ID is 0; getCastDisplayId also returns 0, so its result equals the main display
     * id.
     */
    public static final int DISPLAY_MAX_SIZE = 10;

    /**
     * @return 当前是否处于黑屏面具模式
     */

    
    public boolean isFakePowerMode() {
        
        // Returns false whatever setFakePowerMode was last called with, since nothing records that
        // call.
        return false;
    }

    /**
     * @param enabled true为设置"黑屏面具模式", false为关闭"黑屏面具模式"
     */

    
    public void setFakePowerMode(boolean enabled, String mode) {
        // Both enabled and mode are ignored, so a later isFakePowerMode call still returns false.
        return;
    }

    public static boolean isAnyDisplayRunning() {
        return false;
    }

    public boolean isFeatureSupport(String option) {
        return false;
    }

    public void setCastConfigs(int type, List<String> value) {
    }

    public static final int ACTIVITY_START_ABORTED = -1;
    public static final int ACTIVITY_START_DEFAULT = 0;

    /**
     * Activity states run 0 to 3 and ACTIVITY_DISPLAY_CHANGED continues the same sequence at 4, so
     * a switch on these values never sees two names share a number.
     */
    public static final int ACTIVITY_STATE_RESUMED = 0;
    public static final int ACTIVITY_STATE_PAUSED = 1;
    public static final int ACTIVITY_STATE_FINISHED = 2;
    public static final int ACTIVITY_STATE_DIED = 3;
    public static final int ACTIVITY_DISPLAY_CHANGED = 4;
    public @Nullable ComponentName getForegroundApp(int dpyId) {
        return null;
    }

    /**
     * 注册Vivo焦点窗口观察者
     * @param observer 焦点窗口变换观察者
     */

    public void registerVivoFocusedWindowObserver(IVivoFocusedWindowObserver observer) {

    }

    /**
     * 注销Vivo焦点窗口观察者
     * @param observer 焦点窗口变换观察者
     */

    public void unregisterVivoFocusedWindowObserver(IVivoFocusedWindowObserver observer) {

    }

    /**
     * 注册Vivo Activity观察者
     * @param observer Activity状态变换观察者
     */

    public void registerVivoActivityObserver(IVivoActivityObserver observer) {

    }

    /**
     * 注销Vivo Activity观察者
     * @param observer Activity状态变换观察者
     */

    public void unregisterVivoActivityObserver(IVivoActivityObserver observer) {

    }

    /**
     * 设置黑屏面具模式的屏幕冻结
     * @param freezed true为冻结屏幕, false为取消冻结
     * @param x 冻结起始位置坐标X
     * @param y 冻结起始位置坐标Y
     */

    public void setFreezingScreen(boolean freezed, int x, int y) {
        
    }

    
    public boolean isInputMethodShownForDisplay(int displayId) {
        
        return false;
    }
    
    public void removeAllTask(int displayId, boolean removeFromRecents) {
        
    }

    public void acquireSpecTokenForDisplay(int displayId, boolean flag) {
        
    }

    
    public static boolean isCarMainDisplay(int displayId) {
        
        return false;
    }

    
    /**
     * Returns false for any task id, view type or mover package, without validating them.
     */
    public boolean moveAppToDisplay(int taskId, int viewType, boolean before, String moverPackage) {
        
        return false;
    }
    
    //禁用硬件加速
    public void forbidUseHardware(int displayId) {
        
    }

    public void dispatchDragEventFromCast() {
        
    }

    public void notifyDragResult(int x, boolean result, String data) {
        
    }

    /**
     * No reference to the callback is kept, so registering null or registering twice has no
     * effect, and unregistering has nothing to remove.
     */
    public void registerVivoSystemEventCallback(IVivoSystemEventCallback callback) {
        
        return;
    }

    public void unregisterVivoSystemEventCallback(IVivoSystemEventCallback callback) {
        
        return;
    }

    /**
     * Returns false for every display and event, including a null event.
     */
    public boolean dispatchInputEvent(int displayId, InputEvent event) {
        
        return false;
    }

    public void commitInputText(String text, int newCursorPosition) {
        
    }

    public boolean hideSoftInputFromCast(int displayId, ResultReceiver resultReceiver) {
        
        return false;
    }

    public boolean updateFocusedWindowForCast(int displayId) {
        
        return false;
    }

    public void interruptSoftInput(int displayId) {
        
    }

    public void deleteSurroundingText(int ic, int displayId) {
        
    }

    public void performEditorAction(int editorInfo) {
        
    }

    public boolean isSecureWindow(int displayId) {
        
        return false;
    }

    public void updateAccessory4CarNetworking() {
        
    }

    public void monitorEnabled4CarNetworking(boolean enablePing) {
        
    }
    /**** dispatch drag event **/
    public void dispatchDragEvent(int action, int x, int y, ClipDescription description, ClipData data, String callID) {
        
    }

    public boolean isPasswordWindow(int windowId) {
        
        return false;
    }

    /**
     * Always returns 0, the same value as DISPLAY_MAIN_ID.
     */
    public int getCurrentFocusedWindow() {
        
        return 0;
    }
    public void setFilterLayers(int filterId, List<String> filterLayers) {
        
    }

    /**
     * Always returns 0, whatever the platform level.
     */
    public int getSDKVersion() {
        
        return 0;
    }

    public void forceBlockDrag() {
        
    }

    public int getCastDisplayId(int type) {
        
        return 0;
    }

    public void setSupportApps(int supportAppType, List<String> supportApps) {
        
    }

    public boolean isSupportFocusMode(String feature) {
        
        return false;
    }

    public String getRemoteWindowAtPoint(int xPos, int yPos) {
        
        return null;
    }

    /**
     * Always 0, so no flag bit is ever set: (getFlags(id) & VIVO_SPECIAL_CAR_DISPLAY) is 0 for
     * every id.
     */
    public int getFlags(int id) {
        
        return 0;
    }



    public void setRequestOrientation(int orientation, int displayId) {
        return;
    }

    /**
     * Returns false without checking VIVO_SPECIAL_UIPRELOAD_DISPLAY or any other flag for the
     * given id.
     */
    public static boolean isUIPreloadDisplay(int displayId) {
        
        return false;
    }

    public String getTouchWindowTitleAtPointer(int dpyId, int pointerId) {
        
        return null;
    }

    public void setDisplayForcedSize(int displayId, int flags,boolean isSet) {
        
    }

    /**
     * Returns false for every display id, including DISPLAY_MAIN_ID.
     */
    public static boolean isMiracastDisplay(int displayId) {
        
        return false;
    }

    public void setFrameRate(int mDisplayId, int fps) {
        
    }


    /**
     * The listener is not retained, so no drag event ever reaches it.
     */
    public void registerVivoDragEventListener(IVivoDragEventListener listener) {
        
    }

    public void unregisterVivoDragEventListener(IVivoDragEventListener listener) {
        
    }
    public void setVivoCastActivityController(IVivoCastActivityController callback) {
        
    }


    /**
     * The text and cursor position are dropped; no input connection is touched, so repeated calls
     * leave nothing behind.
     */
    public void setComposingText(final String text, int newCursorPosition) {
    }

    public void updateCursorAnchorInfo(final CursorAnchorInfo cursorAnchorInfo) {
    }

}
