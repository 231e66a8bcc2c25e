/*
 * Stand-in for the OEM ROM's android.os.FtBuild (a framework class only the maker's devices have).
 * It answers as a plain device without that ROM: ROM version 0, tier 0, not overseas, the stock
 * OS name. System properties "ftbuild.rom_version", "ftbuild.tier_level", "ftbuild.overseas" and
 * "ftbuild.os_name" set other answers for a run.
 */
package android.os;

public final class FtBuild {
    private FtBuild() {
    }

    public static float getRomVersion() {
        return Float.parseFloat(System.getProperty("ftbuild.rom_version", "0"));
    }

    public static int getTierLevel() {
        return Integer.parseInt(System.getProperty("ftbuild.tier_level", "0"));
    }

    public static boolean isOverSeas() {
        return Boolean.parseBoolean(System.getProperty("ftbuild.overseas", "false"));
    }

    public static String getOsName() {
        return System.getProperty("ftbuild.os_name", "Android");
    }
}
