package com.vivo.security.ic.imei;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ImeiUtil {

    /** The storage chip's unique id (UFS or eMMC CID from sysfs), or "" where it cannot be read. */
    public static String getUsfid(Context context) {
        for (String path : new String[]{"/sys/ufs/ufsid", "/sys/block/mmcblk0/device/cid"}) {
            try {
                File file = new File(path);
                if (file.canRead()) {
                    return new String(Files.readAllBytes(file.toPath())).trim();
                }
            } catch (IOException e) {
                // try the next source
            }
        }
        return "";
    }
}
