package com.vivo.upgradelibrary.utils;

/**
 * ROM generation of the device, from the system property "ro.vivo.rom.version" (such as
 * "rom_4.0"); both flags stay false on a device without that ROM.
 */
public class RomVersionUtils {
    private static final String ROM_VERSION = SystemUtils.getSystemProperties("ro.vivo.rom.version", "");

    public static final boolean IS_REAL_ROM_3 = ROM_VERSION.startsWith("rom_3");
    public static final boolean IS_REAL_ROM_4 = ROM_VERSION.startsWith("rom_4");
}
