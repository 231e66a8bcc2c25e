package app.badge.debug;

import android.os.Build;

/**
 * 提供获取设备属性的工具方法
 */
public class DeviceUtils {

    public static String sKeyPrefix = "EX";
    public static Boolean sIsDomestic;

    /**
     * 该方法返回Build.BRAND
     *
     * @return Build.BRAND
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * @return 是否为国内版本
     */
    public static boolean isDomestic() {
        // The result is computed once and reused for the rest of the process.
        if (sIsDomestic == null) {
            sIsDomestic = hasSystemFlag("Demestic");
        }
        return sIsDomestic;
    }

    /**
     * Return true if Brand == "vivo" or "iQOO" or "JOVI".
     * 返回品牌辨识码的检测结果
     *
     * @return 是否为vivo手机
     */
    public static boolean isVivoPhone() {
        // The brand is lower-cased before the comparison, so any capitalisation of a listed brand
        // matches.
        String brand = getBrand().toLowerCase();
        return "vivo".equals(brand) || "iqoo".equals(brand) || "jovi".equals(brand);
    }

    public static boolean hasSystemFlag(String currentKey) {
        return ValueUtils.isStringEqual(sKeyPrefix, currentKey);
    }
}
