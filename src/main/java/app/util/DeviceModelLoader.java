/*
 * Supplies the device-type string from DeviceUtil.getDeviceType2 to DeviceInfoManager's lazy
 * field, so the lookup runs once, at first use.
 */
package app.util;

import app.config2.DeviceUtil;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeviceModelLoader extends Lambda<String> implements Function0<String> {
    public static final DeviceModelLoader INSTANCE = new DeviceModelLoader();

    public DeviceModelLoader() {
        super(0);
    }

    @Override
    public final String invoke() {
        return DeviceUtil.getDeviceType2();
    }
}
