/*
 * Holds the settings for one cipher operation: alias, owner, class name, subject, start and end
 * time, mode, level and flag values, plus the PlatformCipher that does the work. The constructor
 * creates the cipher through createCipher, so a subclass can supply another implementation.
 * Setting the class name also derives shortName, which has no setter of its own. The defaults are
 * a start time of 0, an end time of Long.MAX_VALUE and level 2.
 */
package seckey.update;

import android.content.Context;
import android.text.TextUtils;

import c.e.f.platform.PlatformCipher;

import com.vivo.seckeysdk.platform.utils.SecurityKeyProxy;

public class CipherConfig {
    public PlatformCipher cipher;
    public String alias;
    public String className;
    public String subject;
    public int flags;
    public long endTime;
    public long startTime;
    public int mode;
    public Context context;
    public int level;
    public int flagBits;
    public String owner;
    public String shortName;
    public String payload;

    public CipherConfig() {
        this.endTime = Long.MAX_VALUE;
        this.level = 2;
        this.cipher = this.createCipher();
    }

    public PlatformCipher createCipher() {
        return new SecurityKeyProxy();
    }

    public PlatformCipher getCipher() {
        return this.cipher;
    }

    public String getAlias() {
        return this.alias;
    }

    public Context getContext() {
        return this.context;
    }

    public int getLevel() {
        return this.level;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getClassName() {
        return this.className;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getShortName() {
        return this.shortName;
    }

    public int getMode() {
        return this.mode;
    }

    public int getFlags() {
        return this.flags;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getPayload() {
        return this.payload;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setClassName(String className) {
        this.className = className;
        this.updateShortName(className);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Takes the part after the last dot, or the whole name if there is no dot, and uses "unknown"
     * for null or empty input; for example "a.b.KeyHolder" gives "KeyHolder". A result over 16
     * characters is cut to its first 15, so a 20-character name keeps 15 while a 16-character one
     * is kept whole.
     */
    public final void updateShortName(String className) {
        this.shortName = className;
        if (className != null && !TextUtils.isEmpty(className)) {
            int index = className.lastIndexOf('.');
            if (index != -1) {
                this.shortName = className.substring(index + 1);
            }
        } else {
            this.shortName = "unknown";
        }

        if (this.shortName.length() > 16) {
            this.shortName = this.shortName.substring(0, 15);
        }

    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Picks one byte of flagBits: n 1 gives bits 0-7, n 2 gives bits 8-15, n 4 gives bits 16-23,
     * and any other n, including 3, gives 0. With flagBits 0x00A1B2C3, n 2 shifts to 0x00A1B2 and
     * the mask leaves 0xB2.
     */
    public int getFlagByte(int n) {
        int flag = 0;
        switch (n) {
            case 1:
                flag = this.flagBits;
                break;
            case 2:
                flag = this.flagBits >> 8;
                break;
            case 4:
                flag = this.flagBits >> 16;
                break;
            default:
                flag = 0;
        }

        // The mask drops the higher bytes and any sign bits the arithmetic shift carried in from a
        // negative flagBits.
        return flag & 255;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFlagBits(int flagBits) {
        this.flagBits = flagBits;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
