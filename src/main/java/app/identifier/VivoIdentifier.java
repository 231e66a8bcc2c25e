/*
 * Supplies device identifiers by calling IdentifierManager lazily and caching each non-empty
 * result in a public field, so later calls skip the library. init must run first so the stored
 * Context is available to every query. Each getter returns an empty string instead of null when
 * nothing was obtained, and library exceptions are only logged when debug logging is on. The
 * internalMode flag decides which getters reach the library: with it set, isSupported reports true
 * and only getGUID queries, while the other getters just return what is already cached.
 */
package app.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.identifier.IdentifierManager;

import app.log.Logger;

/**
 * Vivo 系统
 *
 * DESC: VivoIdentifier
 */
public class VivoIdentifier implements DeviceIdProvider {

    public final boolean internalMode;
    public Context context;
    public String oaid;
    public String aaid;
    public String guid;
    public String vaid;
    public String udid;
    /**
     * Holds only a positive answer: once true it sticks, but a false result leaves it false so
     * isSupported asks the library again on the next call.
     */
    public boolean supportedChecked;

    public VivoIdentifier(boolean internalMode) {
        this.internalMode = internalMode;
    }

    @Override
    public boolean init(Context context) {
        this.context = context;
        return true;
    }

    @Override
    public boolean isSupported() {
        // Internal mode skips the library entirely and never touches supportedChecked.
        if (internalMode) return true;
        try {
            if (!supportedChecked) {
                supportedChecked = IdentifierManager.isSupported(context);
            }
        } catch (Throwable throwable) {
            if(Logger.isDebug) Logger.error("VivoIdentifier", "InIdentifier isSupported call exception", throwable);
        }
        return supportedChecked;
    }

    @Override
    public String getOAID() {
        if (!internalMode) {
            // Emptiness, not null, is the cache test, so an empty library answer is retried on
            // every call.
            if (TextUtils.isEmpty(oaid)) {
                try {
                    oaid = IdentifierManager.getOAID(context);
                } catch (Throwable throwable) {
                    if(Logger.isDebug) Logger.error("VivoIdentifier", "InIdentifier getOAID call exception", throwable);
                }
            }
        }
        // Normalises a null or empty cache to "" for callers without storing it, which keeps the
        // retry above working.
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }

    @Override
    public String getVAID() {
        if (!internalMode) {
            if (TextUtils.isEmpty(vaid)) {
                try {
                    vaid = IdentifierManager.getVAID(context);
                } catch (Throwable throwable) {
                    if(Logger.isDebug) Logger.error("VivoIdentifier", "InIdentifier getVAID call exception", throwable);
                }
            }
        }
        return TextUtils.isEmpty(vaid) ? "" : vaid;
    }

    @Override
    public String getAAID() {
        if (!internalMode) {
            if (TextUtils.isEmpty(aaid)) {
                try {
                    aaid = IdentifierManager.getAAID(context);
                } catch (Throwable throwable) {
                    if(Logger.isDebug) Logger.error("VivoIdentifier", "InIdentifier getAAID call exception", throwable);
                }
            }
        }
        return TextUtils.isEmpty(aaid) ? "" : aaid;
    }

    @Override
    public String getGUID() {
        // Only internal mode queries here; otherwise the cached guid, or "", is returned.
        if (internalMode) {
            if (TextUtils.isEmpty(guid)) {
                try {
                    guid = IdentifierManager.getGUID(context);
                } catch (Throwable throwable) {
                    if(Logger.isDebug) Logger.error("VivoIdentifier", "InIdentifier getUDID call exception", throwable);
                }
            }
        }
        return TextUtils.isEmpty(guid) ? "" : guid;
    }

    @Override
    public String getUDID() {
        if (!internalMode) {
            // This getter tests for null rather than emptiness, and the empty string is written
            // back below, so a failed or empty lookup is attempted only once per instance.
            if (udid == null) {
                try {
                    udid = IdentifierManager.getUDID(context);
                } catch (Throwable throwable) {
                    if(Logger.isDebug) Logger.error("VivoIdentifier", "InIdentifier getUDID call exception", throwable);
                }
            }
        }
        udid = TextUtils.isEmpty(udid) ? "" : udid;
        return udid;
    }
}
