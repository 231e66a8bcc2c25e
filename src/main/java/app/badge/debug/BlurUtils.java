/*
 * Decides whether a view can get a platform blur material, and applies it by calling, through
 * reflection, methods the view's class may declare. applyBlurEffect, and its wrapper
 * setBlurEffect, passes a chain of gates: a feature probe, the system blur switch, the global
 * switches, the caller's flags, a brand check and a per-view tag. It then either clears the
 * material, or maps a display type to a material id through lazily built light and dark tables,
 * calls setMaterial, reports the result to a StateListener and applies the optional BadgeParams
 * settings. Customized params skip the tables and pass explicit blur values instead. The
 * feature-probe result, the tables and most reflective Method handles are kept in static fields
 * shared by every caller.
 */
package app.badge.debug;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.IntRange;

import app.resources.ViewIds;
import app.badge.model.BadgeParams;
import app.badge.model.EdgeInsets;
import app.badge.model.SizeProvider;
import app.badge.model.StateListener;


import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 毛玻璃工具类
 */
public class BlurUtils {

    private static final String TAG = "VBlurUtils";

    /**
     * Each map is built on first use by its init method and never rebuilt; the keys are display
     * types and the values are material ids passed to setMaterial.
     */
    public static Map<Integer, Integer> lightMaterials;
    public static Map<Integer, Integer> darkMaterials;
    /**
     * The clear-type tables hold a single key, 19, so any other type yields -1 from getClearType.
     */
    public static Map<Integer, Integer> lightClearTypes;
    public static Map<Integer, Integer> darkClearTypes;

    /**
     * First term of isBlurEnabled; when false, isBlurEnabled returns false without running the
     * feature probe or reading the system switch.
     */
    public static boolean windowBlurSupported = true;

    /**
     * applyBlurEffect checks the window switch only when the caller asks for window blur, and the
     * view switch only when it asks for view blur.
     */
    public static boolean globalWindowBlurEnabled = true;
    public static boolean globalViewBlurEnabled = false;

    /**
     * When set, and the requested mode is not 2, getMaterialByMode and getClearTypeByMode take the
     * branch that passes true as isNightMode.
     */
    public static boolean forceLightMode;

    /**
     * Handles are resolved from the class of the first view (or Configuration) seen, then reused
     * for every later call whatever the view's class.
     */
    public static Method sMethodSetBlurEffect;
    public static Method sMethodSetBlurCornerRadius;
    public static Method sMethodEnableMaterialG2Style;
    public static Method sMethodClearMaterial;
    public static Method sMethodIsFeatureSupport;
    public static Method sMethodSetMaterialAlpha;
    public static Method sMethodSetGrayClear;
    public static Method sMethodGetFeatureAttribute;
    public static Method sMethodSetBlurEffectCustomized;
    public static Method sMethodSetBlurEffectCustomizedVersion3;
    public static Method sMethodGetSpaceSystemMode;

    /**
     * Consulted in mode selection: 1 behaves like forceLightMode, 2 picks the false branch, and -1
     * flips the configuration-based night check.
     */
    public static int systemBlurMode;
    /**
     * mChecked marks that the feature probe has run; mSupport holds its cached answer.
     */
    public static boolean mChecked;
    public static boolean mSupport;
    /**
     * Chooses the source isNightMode reads: a system setting when true, the resource
     * configuration's night bits when false.
     */
    public static boolean judgeNightModeBySettings;
    /**
     * Parsed from the probed feature attribute; it stays 0 until the probe finds the feature.
     * After a successful probe it is at least 2, and values above 2 select the 13-argument
     * customized call.
     */
    public static int mSpaceFeatureVersion;

    static {
        DisplayUtils.dp2Px(16.0F);
    }

    /**
     * @return 是否支持模糊
     */
    @Deprecated
    public static boolean isWindowBlurEnabled() {
        // Goes through the cached feature probe, so only the first call pays for the reflection.
        if (isSpaceSystemSupported()) {
            return windowBlurSupported;
        }
        return false;
    }

    /**
     * 返回使能组件的全局开关
     *
     * @return 组件模糊的全局开关
     */
    public static boolean isGlobalViewBlurEnabled() {
        return globalViewBlurEnabled;
    }

    /**
     * Sets a material on the view by type, or clears it. The listener receives false on every
     * early exit, or setMaterial's result right after that call. Optional settings run after the
     * listener is notified, so their failures never change the reported result.
     */
    public static void applyBlurEffect(Context context, View view, int type, BadgeParams badgeParams, boolean
            isWindowBlurEnabled, boolean isViewBlurEnabled, boolean isApplyGlobalTheme, boolean hasCustomBackground,
                                        @IntRange(from = -1, to = 2)
                                        int spaceSystemMode, int blurType, StateListener mListener) {
        // A null view is reported as a failure, before any context or reflection is touched.
        if (view == null) {
            LogUtils2.d(TAG, "view == null");
            notifyBlurResult(mListener, false);
            return;
        }
        // Blur type 1 is refused on international builds, reporting false without clearing any
        // existing material.
        if (blurType == 1 && ReflectUtils.isInternational()) {
            LogUtils2.d(TAG, "view == null");
            notifyBlurResult(mListener, false);
            return;
        }

        // Customized params take over fully: type, spaceSystemMode, isWindowBlurEnabled and the
        // context argument are not used on that path. The overload chosen passes blurType 0, so
        // the international check is not repeated there.
        if (badgeParams != null && badgeParams.isCustomized()) {
            setBlurEffectCustomized(view, badgeParams, isViewBlurEnabled, isApplyGlobalTheme, hasCustomBackground, mListener);
            return;
        }

        // Later lookups need a non-null context, so the view's own context stands in.
        if (context == null) {
            context = view.getContext();
        }
        boolean globalBlur = isBlurEnabled(context);
        if (LogUtils2.sDebug) {
            LogUtils2.d(TAG, "view:" + view + ",globalBlurEnabled:" + globalBlur + ",sGlobalWindowBlurEnabled:"
                    + globalWindowBlurEnabled + ",sGlobalViewBlurEnabled:" + globalViewBlurEnabled + ",isVivoPhone:"
                    + DeviceUtils.isVivoPhone() + ",isViewBlurEnabled:" + isViewBlurEnabled + ",isApplyGlobalTheme:"
                    + isApplyGlobalTheme + ",hasCustomBackground:" + hasCustomBackground + ",clearMaterialTag:"
                    + ValueUtils.toBooleanOr(TouchFeedback.getViewTag(view, ViewIds.tag_child_view_clear_material), false)
                    + ",materialTag:" + TouchFeedback.getViewTag(view, ViewIds.tag_child_view_clear_material) + ",materialNightMode:" + spaceSystemMode);
        }
        // All must hold: blur enabled, the global switch matching the window or view request, view
        // blur on, no global theme, no custom background, isVivoPhone true, and the view's
        // clear-material tag not true. A missing tag counts as false.
        if (globalBlur && (isWindowBlurEnabled && globalWindowBlurEnabled
                || (!isWindowBlurEnabled && globalViewBlurEnabled)) && isViewBlurEnabled && !isApplyGlobalTheme &&
                !hasCustomBackground && DeviceUtils.isVivoPhone() && !ValueUtils.toBooleanOr(
                TouchFeedback.getViewTag(view, ViewIds.tag_child_view_clear_material), false)) {
            // Depth 0 means window blur and 1 means view blur, unless maxHeight overrides it
            // below.
            int material = getMaterialByMode(context, view, type, spaceSystemMode);
            int depth = isWindowBlurEnabled ? 0 : 1;
            // A maxWidth other than -1 replaces type in the table lookup. For example, maxWidth 19
            // in the light branch gives 215, and in the dark branch gives 265.
            if (badgeParams != null && badgeParams.getMaxWidth() != -1) {
                material = getMaterialForView(view, badgeParams.getMaxWidth(), spaceSystemMode);
            }
            // -1 means the type has no entry in the chosen table (8, for instance, is in neither),
            // so nothing is applied and false is reported.
            if (material == -1) {
                notifyBlurResult(mListener, false);
                return;
            }

            if (badgeParams != null && badgeParams.getMaxHeight() != -1) {
                LogUtils2.d(TAG, "custom contentType:" + badgeParams.getMaxHeight());
                depth = badgeParams.getMaxHeight();
            }
            // Gravity replaces the material after the -1 check, so a gravity value is passed to
            // setMaterial without any table validation.
            if (badgeParams != null && badgeParams.getGravity() != -1) {
                material = badgeParams.getGravity();
            }
            if (LogUtils2.sDebug) {
                LogUtils2.d(TAG, "final material:" + material + ",final contentType:" + depth);
            }
            boolean result = setMaterial(view, material, depth);
            if (LogUtils2.sDebug) {
                LogUtils2.d(TAG, "blur result:" + result);
            }
            // The listener fires here, before the fps, corner, alpha and region settings below are
            // applied.
            notifyBlurResult(mListener, result);
            // While animating, the size provider's getSize is called and its return value is not
            // kept.
            if (badgeParams != null && badgeParams.isAnimating()) {
                SizeProvider mProvider = badgeParams.getSizeProvider();
                if (mProvider != null) {
                    mProvider.getSize();
                }
            }

            // An anchor of -1 means no value, and the frame rate falls back to 60.
            if (badgeParams != null && badgeParams.getAnchor() != -1) {
                setMaterialFps(view, badgeParams.getAnchor());
            } else {
                setMaterialFps(view, 60);
            }

            if (badgeParams != null) {
                // An offsetY of -1 leaves forced update untouched; 0 turns it off and any other
                // value turns it on.
                if (badgeParams.getOffsetY() != -1) {
                    setMaterialForceUpdateBg(view, badgeParams.getOffsetY() != 0);
                }
                if (badgeParams.getInsets() != null) {
                    EdgeInsets mInsets = badgeParams.getInsets();
                    // The insets' left, top, right and bottom are passed in that order into the
                    // parameters named top_left, top_right, bottom_left and bottom_right.
                    setMaterialCornerRadius(view, mInsets.left, mInsets.top, mInsets.right, mInsets.bottom);
                }
                // The width field doubles as the material alpha, with -1.0F meaning unset.
                if (badgeParams.getWidth() != -1.0F) {
                    setMaterialAlphaForView(view, badgeParams.getWidth());
                }
                if (badgeParams.getBounds() != null) {
                    setMaterialRegion(view, badgeParams.getBounds(), badgeParams.getAlpha());
                }
                // Reuses offsetX as the material group id and rotation as the darken percent, each
                // skipped at its -1 sentinel.
                if (badgeParams.getOffsetX() != -1) {
                    setMaterialGroupId(view, badgeParams.getOffsetX());
                }
                if (badgeParams.getRotation() != -1.0F) {
                    setMaterialDarkenPercent(view, badgeParams.getRotation());
                }
                // isEnabled decides whether auto-clip is set at all, and isVisible supplies the
                // value.
                if (badgeParams.isEnabled()) {
                    setWindowBlurAutoClipToOutline(view, badgeParams.isVisible());
                }
                // -1 is the unset sentinel, so a color whose int value is -1 (opaque white) is
                // never forwarded.
                if (badgeParams.getBackgroundColor() != -1) {
                    setWindowBlurMarkerColor(view, badgeParams.getBackgroundColor());
                }
                // 19 is the only key in the clear-type tables. It resolves to 1 in the false
                // branch and 2 in the true branch, and setGrayClear is skipped on -1.
                if (badgeParams.getMaxWidth() == 19) {
                    int clearType = getClearTypeByMode(context, view, badgeParams.getMaxWidth(), spaceSystemMode);
                    if (clearType != -1) {
                        setGrayClear(view, clearType);
                    }
                }
                // Runs on every path that has params, so a mode of -1 explicitly disables the
                // style rather than leaving it unchanged.
                setMaterialG2Style(view, badgeParams.getMode() != -1);
            }
            // Only window blur for display types 6 and 4 also turns on intersect bounds.
            if (isWindowBlurEnabled && (type == 6 || type == 4)) {
                ReflectUtils.invokeMethod(view, "setMaterialIntersectBounds", new Class[]{boolean.class}, new
                        Object[]{true});
            }
        } else {
            // Any failed gate clears a material the view may already carry, so a view does not
            // keep a stale blur.
            LogUtils2.d(TAG, "can not setBlurEffect");
            clearMaterial(view);
            notifyBlurResult(mListener, false);
        }
    }

    /**
     * 通知监听器模糊结果
     *
     * @param mListener 监听器
     * @param result    结果
     */
    public static void notifyBlurResult(StateListener mListener, boolean result) {
        // A null listener makes the notification a no-op.
        if (mListener != null) {
            mListener.onStateChanged(result);
        }
    }

    public static void initLightClearTypes() {
        if (lightClearTypes == null) {
            lightClearTypes = new HashMap<>();
            lightClearTypes.put(19, 1);
        }
    }

    public static void initDarkClearTypes() {
        if (darkClearTypes == null) {
            darkClearTypes = new HashMap<>();
            darkClearTypes.put(19, 2);
        }
    }

    /**
     * Uses the same branch order as getMaterialByMode. For type 19: mode 1 reads the true-branch
     * table and gives 2, mode 2 gives 1, and mode 0 follows isNightMode. Mode -1, or
     * systemBlurMode -1, inverts that check, so a night configuration yields 1.
     */
    public static int getClearTypeByMode(Context context, View view, int type, int spaceSystemMode) {
        int clearType = -1;
        // When context is null the view must be non-null, or this dereference throws.
        if (context == null) {
            context = view.getContext();
        }
        if (1 == spaceSystemMode || (forceLightMode && 2 != spaceSystemMode) || (systemBlurMode == 1 && 2 !=
                spaceSystemMode)) {
            clearType = getClearType(context, true, type);
        } else if (2 == spaceSystemMode) {
            clearType = getClearType(context, false, type);
        } else {
            if (systemBlurMode == 2) {
                clearType = getClearType(context, false, type);
            } else {
                if (-1 != spaceSystemMode && -1 != systemBlurMode) {
                    clearType = getClearType(context, isNightMode(context), type);
                } else {
                    clearType = getClearType(context, !isNightMode(context), type);
                }
            }
        }
        if (LogUtils2.sDebug) {
            LogUtils2.d(TAG, "getClearTypeByMode-view:" + view + ",type:" + type + ",materialNightMode:" + spaceSystemMode + ",clearType:" + clearType);
        }
        return clearType;
    }

    /**
     * Builds both tables if needed, then returns the table value or -1 for an unknown type. The
     * context argument is not read.
     */
    public static int getClearType(Context context, boolean isNightMode, int type) {
        int clearType = -1;
        initLightClearTypes();
        initDarkClearTypes();
        if (isNightMode) {
            if (darkClearTypes.get(type) != null) {
                clearType = darkClearTypes.get(type);
            }
        } else {
            if (lightClearTypes.get(type) != null) {
                clearType = lightClearTypes.get(type);
            }
        }
        return clearType;
    }

    /**
     * Type 8 has no entry. Types 7 and 20 share 209, and 21 maps to 254 in both tables. The dark
     * table also gives 254 for type 4.
     */
    public static void initLightMaterials() {
        if (lightMaterials == null) {
            lightMaterials = new HashMap<>();
            lightMaterials.put(0, 206);
            lightMaterials.put(1, 207);
            lightMaterials.put(2, 202);
            lightMaterials.put(3, 208);
            lightMaterials.put(4, 204);
            lightMaterials.put(5, 210);
            lightMaterials.put(6, 201);
            lightMaterials.put(7, 209);
            lightMaterials.put(9, 205);
            lightMaterials.put(10, 211);
            lightMaterials.put(11, 203);
            lightMaterials.put(12, 212);
            lightMaterials.put(13, 213);
            lightMaterials.put(18, 214);
            lightMaterials.put(19, 215);
            lightMaterials.put(20, 209);
            lightMaterials.put(21, 254);
            lightMaterials.put(14, 1);
            lightMaterials.put(15, 2);
            lightMaterials.put(16, 3);
            lightMaterials.put(17, 4);
        }
    }

    public static void initDarkMaterials() {
        if (darkMaterials == null) {
            darkMaterials = new HashMap<>();
            darkMaterials.put(0, 256);
            darkMaterials.put(1, 257);
            darkMaterials.put(2, 252);
            darkMaterials.put(3, 258);
            darkMaterials.put(4, 254);
            darkMaterials.put(5, 260);
            darkMaterials.put(6, 251);
            darkMaterials.put(7, 259);
            darkMaterials.put(9, 255);
            darkMaterials.put(10, 261);
            darkMaterials.put(11, 253);
            darkMaterials.put(12, 262);
            darkMaterials.put(13, 263);
            darkMaterials.put(18, 264);
            darkMaterials.put(19, 265);
            darkMaterials.put(20, 259);
            darkMaterials.put(21, 254);
            darkMaterials.put(14, 51);
            darkMaterials.put(15, 52);
            darkMaterials.put(16, 53);
            darkMaterials.put(17, 54);
        }
    }

    /**
     * Any exception, such as a null context, is logged and read as day mode (false).
     */
    public static boolean isNightMode(Context context) {
        boolean isNightMode = false;
        try {
            LogUtils2.d(TAG, "isNightMode-mJudgeNightModeBySettings=" + judgeNightModeBySettings);
            if (judgeNightModeBySettings) {
                // Night mode holds only when the stored integer is exactly 1; an absent setting
                // defaults to 0.
                isNightMode = Settings.System.getInt(context.getContentResolver(), "vivo_nightmode_used", 0) == 1;
            } else {
                // Masks out the night bits of uiMode, so UI_MODE_NIGHT_UNDEFINED counts as day.
                isNightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            }
        } catch (Exception exception) {
            LogUtils2.d(TAG, "isNightMode error", exception);
            return false;
        }
        return isNightMode;
    }

    /**
     * Probes the platform feature once and caches the answer in mSupport. Support needs both the
     * feature flag and a version attribute of at least 2: for example "1", the default, gives
     * false, while "3" gives true and later selects the 13-argument customized call.
     */
    @Deprecated
    public static boolean isSpaceSystemSupported() {
        if (mChecked) {
            return mSupport;
        }
        // Set before the probe, so a failed probe is cached as false and never retried.
        mChecked = true;
        try {
            Class<?> clazz = Class.forName("android.util.FtFeature");
            if (sMethodIsFeatureSupport == null) {
                sMethodIsFeatureSupport = clazz.getDeclaredMethod("isFeatureSupport", String.class);
                sMethodIsFeatureSupport.setAccessible(true);
            }
            // The null receiver makes this a static call; a null return counts as unsupported.
            Boolean featureSupport = (Boolean) sMethodIsFeatureSupport.invoke(null, "vivo.software.spacesystem");
            boolean isSupport = featureSupport != null && featureSupport;
            if (isSupport) {
                if (sMethodGetFeatureAttribute == null) {
                    sMethodGetFeatureAttribute = clazz.getDeclaredMethod("getFeatureAttribute",
                            new Class[]{String.class, String.class, String.class});
                    sMethodGetFeatureAttribute.setAccessible(true);
                }
                String featureAttribute = (String) sMethodGetFeatureAttribute.invoke(clazz, "vivo.software.spacesystem",
                        "version", "1");
                // A non-numeric attribute throws NumberFormatException, which the catch below
                // turns into an unsupported result.
                mSpaceFeatureVersion = Integer.parseInt(featureAttribute);
                isSupport = mSpaceFeatureVersion >= 2;
            }
            mSupport = isSupport;
        } catch (Exception e) {
            LogUtils2.e(TAG, "isFeatureSupport failed: " + e.toString());
            mSupport = false;
        }
        return mSupport;
    }

    /**
     * 根据需要展示的类型,设置不同的毛玻璃页面
     *
     * @param view                只要传过的view就可以
     * @param type                就是展示类型
     * @param badgeParams         参数中包含alpha的透明度设置
     * @param isWindowBlurEnabled 是否为窗口模糊
     * @param isViewBlurEnabled   是否开启组件模糊
     * @param isApplyGlobalTheme  是否应用了全局主题
     * @param hasCustomBackground 是否自己设置了背景
     * @param spaceSystemMode     材质的夜间模式
     * @param blurType            模糊类型
     * @param mListener           监听器
     */
    public static void setBlurEffect(View view, int type, BadgeParams badgeParams, boolean isWindowBlurEnabled, boolean isViewBlurEnabled, boolean isApplyGlobalTheme, boolean hasCustomBackground, @IntRange(from = -1, to = 2) int spaceSystemMode, int blurType, StateListener mListener) {
        // Passes a null context, so applyBlurEffect falls back to the view's own context.
        BlurUtils.applyBlurEffect(null, view, type, badgeParams, isWindowBlurEnabled, isViewBlurEnabled, isApplyGlobalTheme, hasCustomBackground, spaceSystemMode, blurType, mListener);
    }

    /**
     * Ensures both tables exist, then picks one by isNightMode. For example, type 0 gives 256 when
     * true and 206 when false, and an unknown type gives -1. The context argument is not read.
     */
    public static int getMaterial(Context context, boolean isNightMode, int type) {
        initLightMaterials();
        initDarkMaterials();
        if (LogUtils2.sDebug) {
            LogUtils2.d(TAG, "getMaterial-isNightMode:" + isNightMode + ",type:" + type);
        }
        int material = -1;
        try {
            if (isNightMode) {
                if (darkMaterials.get(type) != null) {
                    material = darkMaterials.get(type);
                }
            } else {
                if (lightMaterials.get(type) != null) {
                    material = lightMaterials.get(type);
                }
            }
        } catch (Exception e) {
            LogUtils2.d(TAG, "getMaterial error");
        }
        return material;
    }

    /**
     * 根据指定的夜间模式、强制模式和系统模式选择材质
     */
    public static int getMaterialByMode(Context context, View view, int type, int spaceSystemMode) {
        int material;
        if (context == null) {
            context = view.getContext();
        }
        // Branches in order: mode 1, forceLightMode or systemBlurMode 1 (each unless mode is 2)
        // pass true; mode 2 passes false; systemBlurMode 2 passes false; otherwise the
        // configuration check is used as is, or inverted when either mode is -1.
        if (1 == spaceSystemMode || (forceLightMode && 2 != spaceSystemMode) || (systemBlurMode == 1 && 2 !=
                spaceSystemMode)) {
            material = getMaterial(context, true, type);
        } else if (2 == spaceSystemMode) {
            material = getMaterial(context, false, type);
        } else {
            if (systemBlurMode == 2) {
                material = getMaterial(context, false, type);
            } else {
                if (-1 != spaceSystemMode && -1 != systemBlurMode) {
                    material = getMaterial(context, isNightMode(context), type);
                } else {
                    material = getMaterial(context, !isNightMode(context), type);
                }
            }
        }
        if (LogUtils2.sDebug) {
            LogUtils2.d(TAG, "getMaterialByMode-view:" + view + ",type:" + type + ",materialNightMode:" + spaceSystemMode);
        }
        return material;
    }

    /**
     * Supplies a null context, so the view must be non-null.
     */
    public static int getMaterialForView(View view, int type, int spaceSystemMode) {
        return getMaterialByMode(null, view, type, spaceSystemMode);
    }

    /**
     * The two ints are the material id and the depth (0 window, 1 view, or maxHeight). Returns
     * false when the method cannot be found or the call throws, otherwise the Boolean the view
     * returns.
     */
    public static boolean setMaterial(View view, int type, int contentType) {
        if (sMethodSetBlurEffect == null) {
            sMethodSetBlurEffect = ReflectUtils.findDeclaredMethod(view.getClass(), "setMaterial", new Class[]{int.class, int.class});
        }
        boolean result = false;
        if (sMethodSetBlurEffect == null) {
            LogUtils2.d(TAG, "Method setBlurEffect is null");
            return false;
        }
        try {
            sMethodSetBlurEffect.setAccessible(true);
            result = (Boolean) sMethodSetBlurEffect.invoke(view, type, contentType);
            LogUtils2.d(TAG, "blur result is " + result);
        } catch (Exception e) {
            LogUtils2.e(TAG, "invoke setMaterial error " + e.getMessage());
        }
        return result;
    }

    public static void setBlurEffectCustomized(View view, BadgeParams badgeParams, boolean isViewBlurEnabled,
            boolean isApplyGlobalTheme, boolean hasCustomBackground, StateListener mListener) {
        // Fixes blurType at 0, which always passes the international check in the full overload.
        setBlurEffectCustomized(view, badgeParams, isViewBlurEnabled, isApplyGlobalTheme, hasCustomBackground, 0, mListener);
    }

    public static void setBlurEffectCustomized(View view, BadgeParams badgeParams, boolean isViewBlurEnabled,
            boolean isApplyGlobalTheme, boolean hasCustomBackground, int blurType, StateListener mListener) {
        // These gates match applyBlurEffect's except the global window and view switches and the
        // clear-material tag, which are not checked here. A null view reaches clearMaterial, which
        // ignores it.
        if (view != null && badgeParams != null && (blurType != 1 || !ReflectUtils.isInternational())
                && isBlurEnabled(view.getContext()) && isViewBlurEnabled && !isApplyGlobalTheme
                && !hasCustomBackground && DeviceUtils.isVivoPhone()) {
            int contentType;
            // Depth defaults to 1 (view blur) unless maxHeight gives one.
            if (badgeParams.getMaxHeight() != -1) {
                contentType = badgeParams.getMaxHeight();
            } else {
                contentType = 1;
            }
            // Material 0 is set first with the chosen depth; if that fails, nothing customized is
            // attempted and false is reported.
            boolean result = setMaterial(view, 0, contentType);
            if (!result) {
                notifyBlurResult(mListener, false);
                return;
            }
            LogUtils2.d(TAG, "setBlurEffectCustomized result:" + result + ",contentType=" + contentType
                    + ",mSpaceFeatureVersion=" + mSpaceFeatureVersion);
            // 3.0 及以上版本的接口多出三个参数
            if (mSpaceFeatureVersion > 2) {
                // isBlurEnabled passed above, so the probe succeeded and the version is at least
                // 2. A version of exactly 2 takes the 10-argument form.
                if (sMethodSetBlurEffectCustomizedVersion3 == null) {
                    sMethodSetBlurEffectCustomizedVersion3 = ReflectUtils.findDeclaredMethod(view.getClass(),
                            "setMaterialCustomized", new Class[]{float.class, float.class, int.class, float.class,
                                    int.class, int.class, float.class, int.class, int.class, float.class, int.class,
                                    float.class, int.class});
                }
                if (sMethodSetBlurEffectCustomizedVersion3 == null) {
                    LogUtils2.d(TAG, "Method sMethodSetBlurEffectCustomizedVersion3_0 is null");
                    notifyBlurResult(mListener, false);
                    return;
                }
                sMethodSetBlurEffectCustomizedVersion3.setAccessible(true);
            } else {
                if (sMethodSetBlurEffectCustomized == null) {
                    sMethodSetBlurEffectCustomized = ReflectUtils.findDeclaredMethod(view.getClass(),
                            "setMaterialCustomized", new Class[]{float.class, float.class, int.class, float.class,
                                    int.class, int.class, float.class, int.class, float.class, int.class});
                }
                if (sMethodSetBlurEffectCustomized == null) {
                    LogUtils2.d(TAG, "Method setBlurEffectCustomized is null");
                    notifyBlurResult(mListener, false);
                    return;
                }
                sMethodSetBlurEffectCustomized.setAccessible(true);
            }
            try {
                if (mSpaceFeatureVersion > 2) {
                    // The 13-argument form adds tint mode, noise alpha and noise color to the 10
                    // values of the older form.
                    sMethodSetBlurEffectCustomizedVersion3.invoke(view, badgeParams.getCustomBlurRadius(),
                            badgeParams.getCustomSaturation(), badgeParams.getCustomBlendMode(),
                            badgeParams.getCustomMixAlpha(), badgeParams.getCustomMixColor(),
                            badgeParams.getCustomMixMode(), badgeParams.getCustomTintAlpha(),
                            badgeParams.getCustomTintColor(), badgeParams.getCustomTintMode(),
                            badgeParams.getCustomNoiseAlpha(), badgeParams.getCustomNoiseColor(),
                            badgeParams.getCustomDarkAlpha(), badgeParams.getCustomDarkColor());
                } else {
                    sMethodSetBlurEffectCustomized.invoke(view, badgeParams.getCustomBlurRadius(),
                            badgeParams.getCustomSaturation(), badgeParams.getCustomBlendMode(),
                            badgeParams.getCustomMixAlpha(), badgeParams.getCustomMixColor(),
                            badgeParams.getCustomMixMode(), badgeParams.getCustomTintAlpha(),
                            badgeParams.getCustomTintColor(), badgeParams.getCustomDarkAlpha(),
                            badgeParams.getCustomDarkColor());
                }
                LogUtils2.d(TAG, "setBlurEffectCustomized success");
                // Forced update is reset to false after success; a non -1 offsetY below may turn
                // it back on.
                setMaterialForceUpdateBg(view, false);
                notifyBlurResult(mListener, true);
            } catch (Exception e) {
                LogUtils2.e(TAG, "invoke setMaterial error " + e.getMessage());
                // After a failed call the listener gets false, yet the optional settings below
                // still run.
                notifyBlurResult(mListener, false);
            }
            if (badgeParams.isAnimating()) {
                SizeProvider mProvider = badgeParams.getSizeProvider();
                if (mProvider != null) {
                    mProvider.getSize();
                }
            }
            // Gray clear here comes directly from the params, not from the clear-type tables, and
            // is skipped when disabled or when the type is -1.
            if (badgeParams.isGrayClearEnabled() && badgeParams.getGrayClearType() != -1) {
                setGrayClear(view, badgeParams.getGrayClearType());
            }
            if (badgeParams.getOffsetY() != -1) {
                setMaterialForceUpdateBg(view, badgeParams.getOffsetY() != 0);
            }
            if (badgeParams.getInsets() != null) {
                EdgeInsets mInsets = badgeParams.getInsets();
                setMaterialCornerRadius(view, mInsets.left, mInsets.top, mInsets.right, mInsets.bottom);
            }
            if (badgeParams.getWidth() != -1.0F) {
                setMaterialAlphaForView(view, badgeParams.getWidth());
            }
            if (badgeParams.getBounds() != null) {
                setMaterialRegion(view, badgeParams.getBounds(), badgeParams.getAlpha());
            }
            if (badgeParams.getOffsetX() != -1) {
                setMaterialGroupId(view, badgeParams.getOffsetX());
            }
            if (badgeParams.getRotation() != -1.0F) {
                setMaterialDarkenPercent(view, badgeParams.getRotation());
            }
            if (badgeParams.isEnabled()) {
                setWindowBlurAutoClipToOutline(view, badgeParams.isVisible());
            }
            if (badgeParams.getBackgroundColor() != -1) {
                setWindowBlurMarkerColor(view, badgeParams.getBackgroundColor());
            }
        } else {
            LogUtils2.d(TAG, "can not setBlurEffectCustomized");
            clearMaterial(view);
            notifyBlurResult(mListener, false);
        }
    }

    /**
     * A null view returns before the lookup, so the cached handle is never resolved from a null
     * class. Reflection failures are logged and do nothing.
     */
    public static void setMaterialCornerRadius(View view, float top_left, float top_right, float bottom_left, float
            bottom_right) {
        if (view == null) {
            return;
        }
        if (sMethodSetBlurCornerRadius == null) {
            sMethodSetBlurCornerRadius = ReflectUtils.findDeclaredMethod(
                    view.getClass(), "setMaterialCornerRadius",
                    new Class[]{float.class, float.class, float.class, float.class});
        }
        if (sMethodSetBlurCornerRadius != null) {
            try {
                sMethodSetBlurCornerRadius.setAccessible(true);
                sMethodSetBlurCornerRadius.invoke(view, top_left, top_right, bottom_left, bottom_right);
            } catch (Exception e) {
                LogUtils2.e(TAG, "invoke setBlurCornerRadius error " + e.getMessage());
            }
        }
    }

    public static void setMaterialAlphaForView(View view, float alpha) {
        setMaterialAlpha(null, view, alpha);
    }

    /**
     * Does nothing unless blur is enabled for the view's context. Failures of the reflective call
     * are only logged.
     */
    public static void setMaterialAlpha(Context context, View view, float alpha) {
        if (LogUtils2.sDebug) {
            LogUtils2.d(TAG, "setMaterialAlpha-alpha:" + alpha);
        }
        if (view == null) {
            return;
        }
        if (context == null) {
            context = view.getContext();
        }
        if (!BlurUtils.isBlurEnabled(context)) {
            return;
        }
        if (sMethodSetMaterialAlpha == null) {
            sMethodSetMaterialAlpha = ReflectUtils.findMethod(view, "setMaterialAlpha", new Class<?>[]{Float.TYPE});
        }
        try {
            sMethodSetMaterialAlpha.invoke(view, alpha);
        } catch (Exception e) {
            LogUtils2.d(TAG, "sMethodSetMaterialAlpha fail:" + e.getMessage());
        }
    }

    /**
     * Unlike the alpha and G2 setters, this applies the clear type without checking isBlurEnabled.
     */
    public static void setGrayClear(View view, int clearType) {
        if (LogUtils2.sDebug) {
            LogUtils2.d(TAG, "setGrayClear-clearType:" + clearType);
        }
        if (view == null) {
            return;
        }
        if (sMethodSetGrayClear == null) {
            sMethodSetGrayClear = ReflectUtils.findMethod(view, "setGrayClear", new Class<?>[]{int.class});
        }
        try {
            sMethodSetGrayClear.invoke(view, clearType);
            LogUtils2.d(TAG, "sMethodGrayClear success:" + clearType);
        } catch (Exception e) {
            LogUtils2.d(TAG, "sMethodGrayClear fail:" + e.getMessage());
        }
    }

    /**
     * After a successful call it also refreshes a debug badge labelled "G2" to match the enable
     * flag.
     */
    public static void setMaterialG2Style(View view, boolean enable) {
        if (LogUtils2.sDebug) {
            LogUtils2.d(TAG, "setMaterialG2Style-enable:" + enable);
        }
        if (view != null && isBlurEnabled(view.getContext())) {
            if (sMethodEnableMaterialG2Style == null) {
                sMethodEnableMaterialG2Style = ReflectUtils.findMethod(view, "enableMaterialG2Style",
                        new Class<?>[]{boolean.class});
            }
            try {
                sMethodEnableMaterialG2Style.invoke(view, enable);
                TorviRiaDebugUtils.showDebugBadge(view, enable, "G2");
            } catch (Exception e) {
                LogUtils2.e(TAG, "setMaterialG2Style fail:" + e.getMessage());
            }
        }
    }

    /**
     * This setter and the ones below resolve their method through ReflectUtils on every call
     * instead of caching a handle, and return silently on a null view.
     */
    public static void setMaterialGroupId(View view, int mGroupId) {
        if (view == null) {
            return;
        }
        ReflectUtils.invokeMethod(view, "setMaterialGroupID", new Class[]{int.class}, new Object[]{mGroupId});
    }

    public static void setWindowBlurMarkerColor(View view, int mColor) {
        if (view == null) {
            return;
        }
        ReflectUtils.invokeMethod(view, "setWindowBlurMarkerColor", new Class[]{int.class}, new Object[]{mColor});
    }

    /**
     * The alpha travels with the region in one call.
     */
    public static void setMaterialRegion(View view, RectF mRegion, float alpha) {
        if (view == null) {
            return;
        }
        ReflectUtils.invokeMethod(view, "setMaterialRegion", new Class[]{RectF.class, Float.TYPE},
                new Object[]{mRegion, alpha});
    }

    public static void setMaterialForceUpdateBg(View view, boolean mForceUpdate) {
        if (view == null) {
            return;
        }
        ReflectUtils.invokeMethod(view, "setMaterialForceUpdateBg", new Class[]{boolean.class},
                new Object[]{mForceUpdate});
    }

    public static void setMaterialDarkenPercent(View view, float mDarkenPercent) {
        if (view == null) {
            return;
        }
        ReflectUtils.invokeMethod(view, "setMaterialDarkenPercent", new Class[]{float.class},
                new Object[]{mDarkenPercent});
    }

    public static void setMaterialFps(View view, int mFps) {
        if (view == null) {
            return;
        }
        ReflectUtils.invokeMethod(view, "setMaterialFPS", new Class[]{int.class}, new Object[]{mFps});
    }

    public static void setWindowBlurAutoClipToOutline(View view, boolean flag) {
        if (view == null) {
            return;
        }
        ReflectUtils.invokeMethod(view, "setWindowBlurAutoClipToOutline", new Class[]{boolean.class},
                new Object[]{flag});
    }

    /**
     * Called from both failure branches to strip any material previously set on the view.
     * Reflection failures are only logged.
     */
    public static void clearMaterial(View view) {
        if (view == null) {
            return;
        }
        if (sMethodClearMaterial == null) {
            sMethodClearMaterial = ReflectUtils.findMethod(view, "clearMaterial", new Class<?>[0]);
        }
        try {
            sMethodClearMaterial.invoke(view, new Object[0]);
            if (LogUtils2.sDebug) {
                LogUtils2.d(TAG, "clearMaterial success");
            }
        } catch (Exception e) {
            LogUtils2.d(TAG, "clearMaterial error:" + e.getMessage());
        }
    }

    public static boolean isBlurAvailable(Context context) {
        // International builds never report blur as available, whatever the device probe says.
        if (ReflectUtils.isInternational()) {
            return false;
        }
        return isBlurEnabled(context);
    }

    public static boolean isBlurEnabled(Context context) {
        // Short-circuit order matters: windowBlurSupported false skips the cached feature probe
        // and the configuration reflection.
        return windowBlurSupported && isBlurFullySupported(context);
    }

    public static boolean isBlurFullySupported(Context context) {
        // Both the feature probe and a system switch value of 2 are required.
        return isSpaceSystemSupported() && isSystemBlurOff(context);
    }

    public static boolean isSystemBlurOff(Context context) {
        // True exactly when the switch reads 2. This includes the fallback value returned for a
        // null context, a null configuration or a failed reflective call.
        return getSystemBlurSwitch(context) == 2;
    }

    public static int getSystemBlurSwitch(Context context) {
        // Returns 2 for a null context, so on this path the switch check passes.
        if (context == null) {
            LogUtils2.d(TAG, "getSystemBlurSwitchByConfig-context is null");
            return 2;
        }

        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            LogUtils2.d(TAG, "getSystemBlurSwitchByConfig-configuration is null");
            return 2;
        }
        try {
            if (sMethodGetSpaceSystemMode == null) {
                sMethodGetSpaceSystemMode = configuration.getClass().getDeclaredMethod("getSpaceSystemMode",
                        new Class[0]);
                sMethodGetSpaceSystemMode.setAccessible(true);
            }
            // The returned Integer is unboxed here; a null return throws, and the catch maps it to
            // 2.
            int spaceSystemMode = (int) sMethodGetSpaceSystemMode.invoke(configuration, new Object[0]);
            if (LogUtils2.sDebug) {
                LogUtils2.d(TAG, "GetSpaceSystemMode success-value:" + spaceSystemMode);
            }
            return spaceSystemMode;
        } catch (Exception exception) {
            if (LogUtils2.sDebug) {
                LogUtils2.e(TAG, "GetSpaceSystemMode error");
            }
            // A configuration class without getSpaceSystemMode ends here, so such devices pass the
            // switch check on the feature probe alone.
            return 2;
        }
    }
}
