/*
 * Reads device-class details through reflection on platform classes that may be absent, and falls
 * back to defaults when they are. getTierLevel2 queries only when the overseas flag is set and on
 * Android 10 or newer; otherwise, or on failure, it returns 0. getDeviceType2 caches its first
 * result and defaults to phone, and isTablet compares that result with tablet.
 */
package app.config2;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

import app.log.Logger;

public class DeviceUtil {

	private static final String TAG = "DeviceUtil";

	/**
	 * Empty means not resolved yet. After the first getDeviceType2 call it is never empty again,
	 * because a failed lookup stores phone.
	 */
	private static String deviceType = "";

	public static int getTierLevel2() {
		if (VivoUtils.overseas && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			try {
				Class clazz = Class.forName("android.os.FtBuild");
				Method method = clazz.getMethod("getTierLevel");
				return (Integer) method.invoke(null);
			} catch (Exception e) {
				if (Logger.enabled) {
					Logger.error(TAG, "getTierLevel()", e);
				}
			}
		}

		return 0;
	}

	/**
	 * 获取设备形态，获取不到时返回"phone"
	 */
	public static String getDeviceType2() {
		if (!TextUtils.isEmpty(deviceType)) {
			return deviceType;
		}

		String type = "";
		try {
			Class<?> clazz = Class.forName("android.util.FtDeviceInfo");
			Method method = clazz.getMethod("getDeviceType");
			Object value = method.invoke(null);
			if (value instanceof String) {
				type = (String) value;
			}
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.info(TAG, "getDeviceType() failed: " + e.getMessage());
			}
		}

		if (TextUtils.isEmpty(type)) {
			type = "phone";
		}

		deviceType = type;
		return type;
	}

	/**
	 * 判断是否为平板
	 *
	 * @return true：平板；false：非平板
	 */
	public static boolean isTablet() {
		return "tablet".equals(getDeviceType2());
	}
}
