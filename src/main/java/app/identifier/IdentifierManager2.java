/*
 * Hands out device identifiers through CachedIdentifier wrappers, each of which rate-limits and
 * caps the real calls to its IdSource. IdentifierHolder builds these wrappers around a
 * DeviceIdProvider that IdentifierFactory picks at runtime by probing for classes with reflection.
 * The provider-backed sources write each new non-empty value to IdentifierStore, a
 * preference-backed store, and fall back to the stored value when the provider returns nothing.
 * GAID data comes from GaidCache, which limits how often VivoGaidSource is queried; syncGaidCache
 * copies the result into the store. The constructor must assign config before initHolders runs,
 * because the store reads it when it is built.
 */
package app.identifier;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.config2.DeviceUtil;
import app.config2.IdFormatter;
import app.config2.ProcessInfo;
import app.config2.VersionUtils;
import app.config2.VivoUtils;
import app.db.DebugUtil;
import app.db.PreferenceCache;
import app.handler.TimedCallable;
import app.log.Logger;
import app.report.config.BaseConfig;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("PMD.RedundantFieldInitializer")
public final class IdentifierManager2 implements DeviceIdProvider
{
    private static final String TAG = "Identifiers";

    public final Context context;
    /**
     * Set once from VersionUtils.isSystemApp. When true, isGaidLimited and getGaid sync the GAID
     * cache before they read.
     */
    public final boolean enabled;
    /**
     * Passed to the factory and to the holder. GaidCache also uses this number as its query
     * timeout in seconds.
     */
    public final int flags;
    public final GaidCache gaidCache;
    public final ProcessInfo config;

    /**
     * fetchValue does the real lookup and updates the source's own state. isValidValue only reads
     * that state and makes no call, so it reports on the most recent fetch.
     */
    public interface IdSource {
        String fetchValue();

        boolean isValidValue();
    }

    /**
     * Wraps one IdSource with the bit flag that callers test against scene and identifier masks.
     * Real calls are throttled to one per 5 seconds and stop after the retry cap, after which the
     * last value is returned.
     */
    public static final class CachedIdentifier {
        public final int flag;
        public final IdSource source;
        /**
         * Volatile because fetch returns it on the fast path without taking the lock.
         */
        public volatile String value;
        public volatile int retryCount;
        /**
         * Milliseconds of SystemClock.elapsedRealtime at the last call that passed the throttle;
         * read and written only under lock.
         */
        public long lastCallTime;
        public final Object lock = new Object();

        public CachedIdentifier(int identifierFlag, IdSource source) {
            this.lastCallTime = 0;
            this.flag = identifierFlag;
            this.source = source;
        }

        /**
         * Each real call adds 1 before it runs, so this is true from the tenth real call on.
         */
        public boolean isRetryExhausted() {
            return this.retryCount >= 10;
        }

        public String fetch() {
            // Once the source is valid, no further calls are made and nothing is counted.
            if (this.source.isValidValue()) {
                return this.value;
            }

            synchronized (this.lock) {
                // skip the real call if the previous one was less than 5 seconds ago
                long tick = SystemClock.elapsedRealtime();
                // Example: if the last real call was at 10000 ms and now is 12000 ms, the gap of
                // 2000 is under 5000, so the cached value is returned. Math.abs also covers a
                // timestamp that lies ahead of now.
                if (Math.abs(tick - this.lastCallTime) < 5000) {
                    if (Logger.enabled) {
                        Logger.debug(TAG, "get identifier: 0x" + Integer.toHexString(flag) + " is frequently, don't real call!!!");
                    }
                    return this.value;
                } else {
                    // The timestamp is updated before the retry check, so a call refused by the
                    // cap also restarts the 5-second window.
                    this.lastCallTime = tick;
                }

                // Real calls stop once retryCount exceeds 10, which allows at most 11 real calls
                // per holder.
                if (this.retryCount > 10) {
                    if (Logger.enabled) {
                        Logger.debug(TAG, "get identifier: 0x" + Integer.toHexString(flag) + " retry count is finished(" + this.retryCount + "), don't real call!!!");
                    }
                    return this.value;
                }

                // The count goes up before fetchValue runs, so a call that throws still uses up a
                // retry.
                this.retryCount += 1;
                this.value = this.source.fetchValue();
                if (Logger.enabled) {
                    Logger.debug(TAG, "real call identifier: 0x" + Integer.toHexString(flag) + ", count: " + this.retryCount + ", success:" + this.source.isValidValue() + "，result:" + value);
                }
            }
            return this.value;
        }

        /**
         * Runs fetch only for its side effects and returns this, which allows chains such as
         * refresh().isValid().
         */
        public CachedIdentifier refresh() {
            this.fetch();
            return this;
        }

        public boolean isValid() {
            return this.source.isValidValue();
        }
    }

    /**
     * config is assigned before initHolders because IdentifierStore reads it to choose its
     * preference file suffix.
     */
    public IdentifierManager2(Context context, BaseConfig info, ProcessInfo config, int flags) {
        this.gaidCache = new GaidCache();
        this.context = context;
        this.flags = flags;
        this.enabled = VersionUtils.isSystemApp(this.context);
        this.config = config;
        this.initHolders(this.context, flags);
    }

    /**
     * Bit test. For example, hasFlag(17, 16) is true because 17 = 16 | 1.
     */
    public final boolean hasFlag(int identifiers, int identifierFlag) {
        return (identifiers & identifierFlag) != 0;
    }


    /**
     * Does no work and always reports success.
     */
    @Override
    public boolean init(Context context) {
        return true;
    }

    /**
     * Builds a new store and holder. The store loads persisted values in its constructor; the
     * holder's sources reach the store only when they are fetched.
     */
    public final void initHolders(Context cxt, int flags) {
        this.store = new IdentifierStore(cxt, this.config);
        this.holder = new IdentifierHolder(cxt, flags);
    }

    /**
     * Not final and null until initHolders has run; every getter below goes through holder.
     */
    public IdentifierHolder holder;
    public IdentifierStore store;

    @Override
    public boolean isSupported() {
        return this.holder.isSupported2();
    }

    /**
     * Reads gaidLimited from the store. Without enabled, the value is whatever was loaded from
     * preferences or set by an earlier sync.
     */
    public boolean isGaidLimited() {
        if (this.enabled) {
            this.syncGaidCache();
        }

        return this.holder.isLimited();
    }

    /**
     * Served by the Android ID holder, whose source calls IdFormatter.formatAndroidId.
     */
    public String getSerial() {
        return this.holder.getAndroidIdHolder().fetch();
    }

    public String getImei() {
        return this.holder.getImeiPrimaryHolder().fetch();
    }

    public String getSecondaryImei() {
        return this.holder.getImeiSecondaryHolder().fetch();
    }

    /**
     * Served by md5Id, whose source calls VivoUtils.getSerialNumber.
     */
    public String getExtraId() {
        return this.holder.getMd5Holder().fetch();
    }

    @Override
    public String getUDID() {
        return this.holder.getUdidHolder().fetch();
    }

    @Override
    public String getOAID() {
        return this.holder.getOaidHolder().fetch();
    }

    @Override
    public String getVAID() {
        return this.holder.getVaidHolder().fetch();
    }

    @Override
    public String getAAID() {
        return this.holder.getAaidHolder().fetch();
    }

    @Override
    public String getGUID() {
        return this.holder.getGuidHolder().fetch();
    }

    /**
     * Syncs before fetching, and the GAID source's fetchValue syncs again when a real call goes
     * through.
     */
    public String getGaid() {
        if (this.enabled) {
            this.syncGaidCache();
        }
        return this.holder.getGaidHolder().fetch();
    }

    public boolean hasOaid() {
        // calls the source directly, bypassing the throttled cache
        CachedIdentifier imeiHolder = this.holder.getImeiPrimaryHolder();
        // The result goes into the source's own state, which isValid reads, and into the holder's
        // value. The holder's counters are untouched.
        imeiHolder.value = imeiHolder.source.fetchValue();
        return imeiHolder.isValid();
    }

    /**
     * Returns true only when none of the requested identifiers is valid and at least one of them
     * still has retries left. Example: identifiers = 16, provider supported, OAID still empty with
     * retryCount 3 gives hasValid false and hasRetryDone false, so the result is true. A mask of 0
     * returns false at once.
     */
    public boolean intercept2(int identifiers) {
        if (identifiers == 0) {
            if (Logger.enabled) {
                Logger.warn(TAG, "intercept() of identifiers is 0!!");
            }
            return false;
        }

        boolean hasValid = false;
        boolean hasRetryDone = true;

        // The primary IMEI is checked whether or not the provider is supported. Because it is the
        // first check, it assigns both flags directly instead of combining them.
        if (this.hasFlag(identifiers, 1)) {
            CachedIdentifier holder = this.holder.getImeiPrimaryHolder();
            holder.refresh();
            hasValid = holder.isValid();
            hasRetryDone = holder.isRetryExhausted();
        }

        // The provider-backed identifiers are only refreshed when the provider is supported. If it
        // is not, and bit 1 is not set, the defaults give false.
        if (this.isSupported()) {

            if (this.hasFlag(identifiers, 128)) {
                CachedIdentifier holder = this.holder.getGaidHolder();
                hasValid = hasValid || holder.refresh().isValid();
                hasRetryDone = hasRetryDone && holder.isRetryExhausted();
            }
            if (this.hasFlag(identifiers, 256)) {
                CachedIdentifier holder = this.holder.getGuidHolder();
                hasValid = hasValid || holder.refresh().isValid();
                hasRetryDone = hasRetryDone && holder.isRetryExhausted();
            }
            if (this.hasFlag(identifiers, 32)) {
                CachedIdentifier holder = this.holder.getVaidHolder();
                hasValid = hasValid || holder.refresh().isValid();
                hasRetryDone = hasRetryDone && holder.isRetryExhausted();
            }
            if (this.hasFlag(identifiers, 16)) {
                CachedIdentifier holder = this.holder.getOaidHolder();
                hasValid = hasValid || holder.refresh().isValid();
                hasRetryDone = hasRetryDone && holder.isRetryExhausted();
            }
            if (this.hasFlag(identifiers, 8)) {
                CachedIdentifier holder = this.holder.getAaidHolder();
                hasValid = hasValid || holder.refresh().isValid();
                hasRetryDone = hasRetryDone && holder.isRetryExhausted();
            }
        }

        // Only logs the case where every checked identifier is invalid and has used up its
        // retries; the result is computed below.
        if (!hasValid && hasRetryDone) {
            if (Logger.enabled) {
                Logger.debug(TAG, "intercept() identifiers: " + identifiers + ", enable: " + hasValid + ", finished: " + hasRetryDone);
            }
        }

        return !hasValid && !hasRetryDone;
    }

    /**
     * Returns the flag of the first valid identifier that the scene mask allows, or 0 if none is
     * valid.
     */
    public int getIdentifierFor(int scene, boolean outerGaid) {
        return this.holder.getFirstValidId(scene, outerGaid);
    }

    /**
     * On a tablet the mainProcess argument is ignored and false is always passed.
     */
    public String getDeviceIdentity(boolean mainProcess) {
        if (DeviceUtil.isTablet()) {
            return IdFormatter.formatDeviceId(false);
        } else {
            return IdFormatter.formatDeviceId(mainProcess);
        }
    }

    /**
     * Copies the GAID and its limited flag from the cached record into the store's fields without
     * committing them. Returns true only when a record exists; when it is null the store keeps its
     * old values.
     */
    public final boolean syncGaidCache() {
        boolean ready = false;
        VivoGaidSource.GaidRecord cachedRecord = this.gaidCache.getGaidRecord();
        if (cachedRecord != null) {
            ready = true;
            this.store.setGaid(cachedRecord.getGaid());
            this.store.setGaidLimited(cachedRecord.isGaidLimited());
        }
        return ready;
    }

    /**
     * Chooses the DeviceIdProvider at runtime by checking which classes can be loaded, and falls
     * back to NoOpIdProvider when none can.
     */
    public static class IdentifierFactory {

        public static DeviceIdProvider create(Context context, int flags) {
            return createProvider(context, flags);
        }

        /**
         * With DebugUtil enabled, only the presence of the class is required. Otherwise that class
         * must also report isSupported, and the JLibrary class is tried next before falling back
         * to NoOpIdProvider.
         */
        public static DeviceIdProvider createProvider(Context context, int flags) {

            if (DebugUtil.isEnabled()) {
                if (isVivoSdkPresent(context, true)) {
                    return new VivoIdentifier(true);
                } else {
                    if (Logger.enabled) {
                        Logger.warn(TAG, "identifier sdk is not found");
                    }
                    return new NoOpIdProvider();
                }
            } else {
                if (isVivoSdkPresent(context, false)) {
                    return new VivoIdentifier(false);
                } else if (isJLibraryPresent()) {
                    return new MsaIdProvider(flags);
                } else {
                    if (Logger.enabled) {
                        Logger.warn(TAG, "identifier sdk is not found");
                    }
                    return new NoOpIdProvider();
                }
            }
        }

        /**
         * True if the named class loads. Any Throwable, including linkage errors, counts as
         * absent.
         */
        public static boolean isJLibraryPresent() {
            Class<?> loaded = null;
            try {
                loaded = Class.forName("com.bun.miitmdid.core.JLibrary");
            } catch (Throwable e) {
                if (Logger.enabled) {
                    Logger.warn(TAG, "JLibrary class not found");
                }
            }

            return loaded != null;
        }

        /**
         * With forced set, loading the class is enough, because Class.forName returns a Class or
         * throws. Without it, the static isSupported(Context) of that class is invoked through
         * reflection.
         */
        public static boolean isVivoSdkPresent(Context context, boolean forced) {

            try {
                Class<?> loaded = Class.forName("com.vivo.identifier.IdentifierManager");
                if (forced) {
                    return loaded != null;
                } else {
                    if (loaded != null) {
                        Method method = loaded.getMethod("isSupported", Context.class);
                        // A null or non-Boolean result makes the unboxing cast throw, which the
                        // catch below turns into false.
                        return (boolean) method.invoke(null, context);
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                if (Logger.enabled) {
                    Logger.warn(TAG, "IdentifierManager class not found");
                }
            }
            return false;
        }
    }

    /**
     * Preference-backed copy of the last known identifiers, stored in the file named by PrefFile.
     * Values read back here are used as fallbacks when a provider returns nothing.
     */
    @PreferenceCache.PrefFile(name = "identifier_ids")
    public static class IdentifierStore extends PreferenceCache {

        @PreferenceCache.PrefField(key = "oaid", encrypted = true)
        public String oaid = "";

        @PreferenceCache.PrefField(key = "vaid", encrypted = true)
        public String vaid = "";

        @PreferenceCache.PrefField(key = "aaid", encrypted = true)
        public String aaid = "";

        @PreferenceCache.PrefField(key = "udid", encrypted = true)
        public String udid = "";

        @PreferenceCache.PrefField(key = "guid", encrypted = true)
        public String guid = "";

        @PreferenceCache.PrefField(key = "gaid", encrypted = true)
        public String gaid = "";

        @PreferenceCache.PrefField(key = "gaid_limited")
        public boolean gaidLimited = false;

        public IdentifierStore(Context context, ProcessInfo info) {
            // A null ProcessInfo gives an empty suffix, so the store still builds.
            super(context, info == null ? "" : info.getProcessSuffix(), "", 1);
            // Loads the persisted values into the fields right away, so the getters return stored
            // data before any fetch happens.
            this.readAll(true);
        }

        /**
         * The setters only change fields in memory and return this for chaining; nothing is saved
         * until commitAll is called.
         */
        public IdentifierStore setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public IdentifierStore setVaid(String vaid) {
            this.vaid = vaid;
            return this;
        }

        public IdentifierStore setAaid(String aaid) {
            this.aaid = aaid;
            return this;
        }

        public IdentifierStore setUdid(String udid) {
            this.udid = udid;
            return this;
        }

        public IdentifierStore setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public IdentifierStore setGaid(String gaid) {
            this.gaid = gaid;
            return this;
        }

        public IdentifierStore setGaidLimited(boolean gaidLimited) {
            this.gaidLimited = gaidLimited;
            return this;
        }

        public String getOaid() {
            return oaid;
        }

        public String getVaid() {
            return vaid;
        }

        public String getAaid() {
            return aaid;
        }

        public String getUdid() {
            return udid;
        }

        public String getGuid() {
            return guid;
        }

        public String getGaid() {
            return gaid;
        }

        public boolean isGaidLimitedValue() {
            return gaidLimited;
        }
    }

    /**
     * Inner class that reaches the outer context and store. It owns one CachedIdentifier for each
     * identifier, all of them sharing one provider.
     */
    public final class IdentifierHolder {
        public final DeviceIdProvider provider;

        @SuppressWarnings("PMD.AvoidFinalLocalVariable")
        public final CachedIdentifier imeiPrimary = new CachedIdentifier(1, new IdSource() {
            public String value = "";

            public boolean limited = false;

            @Override
            public String fetchValue() {
                if (!DeviceUtil.isTablet()) {
                    this.value = IdFormatter.formatImei(context, true);
                } else {
                    this.value = IdFormatter.formatDeviceId(false);
                    this.limited = true;
                }
                return this.value;
            }

            @Override
            public boolean isValidValue() {
                if (!DeviceUtil.isTablet()) {
                    // Valid only when the value is non-empty and differs from
                    // formatDeviceId(true).
                    return !TextUtils.isEmpty(this.value) && !TextUtils.equals(this.value, IdFormatter.formatDeviceId(true));
                } else {
                    // On a tablet, validity means only that fetchValue has run at least once,
                    // which sets limited.
                    return this.limited;
                }
            }
        });

        @SuppressWarnings("PMD.AvoidFinalLocalVariable")
        public final CachedIdentifier imeiSecondary = new CachedIdentifier(1, new IdSource() {
            public String value = "";

            public boolean limited = false;

            @Override
            public String fetchValue() {
                if (!DeviceUtil.isTablet()) {
                    this.value = IdFormatter.formatImei(context, false);
                } else {
                    this.value = IdFormatter.formatDeviceId(false);
                    this.limited = true;
                }
                return this.value;
            }

            @Override
            public boolean isValidValue() {
                if (!DeviceUtil.isTablet())
                    return !TextUtils.isEmpty(this.value) && !TextUtils.equals(this.value, IdFormatter.formatDeviceId(false));
                else {
                    return this.limited;
                }
            }
        });

        @SuppressWarnings("PMD.AvoidFinalLocalVariable")
        public final CachedIdentifier md5Id = new CachedIdentifier(512, new IdSource() {
            public String value = "";

            @Override
            public String fetchValue() {
                this.value = VivoUtils.getSerialNumber();
                return this.value;
            }

            @Override
            public boolean isValidValue() {
                return !TextUtils.isEmpty(this.value);
            }
        });

        @SuppressWarnings("PMD.AvoidFinalLocalVariable")
        public final CachedIdentifier androidId = new CachedIdentifier(2, new IdSource() {
            public String value = "";

            @Override
            public String fetchValue() {
                this.value = IdFormatter.formatAndroidId(context);
                return this.value;
            }

            @Override
            public boolean isValidValue() {
                return !TextUtils.isEmpty(this.value);
            }
        });

        @SuppressWarnings("PMD.AvoidFinalLocalVariable")
        public final CachedIdentifier oaid = new CachedIdentifier(16, new IdSource() {
            public String value = "";

            @Override
            public String fetchValue() {
                this.value = IdentifierHolder.this.provider.getOAID();
                String oldOaid = IdentifierManager2.this.store.getOaid();

                if (!TextUtils.isEmpty(this.value)) {
                    boolean changed = !TextUtils.equals(this.value, oldOaid);
                    if (changed) {
                        // commitAll saves every store field, including any GAID values copied in
                        // earlier by syncGaidCache.
                        IdentifierManager2.this.store.setOaid(this.value).commitAll();
                    }
                    if (Logger.enabled) {
                        Logger.debug(TAG, "real oaid:" + this.value + ", old:" + oldOaid);
                    }
                } else {
                    this.value = oldOaid;
                    if (Logger.enabled) {
                        Logger.debug(TAG, "use old oaid:" + oldOaid);
                    }
                }
                return this.value;
            }

            @Override
            public boolean isValidValue() {
                return !TextUtils.isEmpty(this.value);
            }
        });

        @SuppressWarnings("PMD.AvoidFinalLocalVariable")
        public final CachedIdentifier aaid = new CachedIdentifier(8, new IdSource() {
            public String value = "";

            @Override
            public String fetchValue() {
                this.value = IdentifierHolder.this.provider.getAAID();
                String oldAaid = IdentifierManager2.this.store.getAaid();
                if (!TextUtils.isEmpty(this.value)) {
                    boolean changed = !TextUtils.equals(this.value, oldAaid);
                    if (changed) {
                        IdentifierManager2.this.store.setAaid(this.value).commitAll();
                    }
                    if (Logger.enabled) {
                        Logger.debug(TAG, "real aaid:" + this.value + ", old:" + oldAaid);
                    }
                } else {
                    this.value = oldAaid;
                    if (Logger.enabled) {
                        Logger.debug(TAG, "use old aaid:" + oldAaid);
                    }
                }
                return this.value;
            }

            @Override
            public boolean isValidValue() {
                return !TextUtils.isEmpty(this.value);
            }
        });

        @SuppressWarnings("PMD.AvoidFinalLocalVariable")
        public final CachedIdentifier vaid = new CachedIdentifier(32, new IdSource() {
            public String value = "";

            @Override
            public String fetchValue() {
                this.value = IdentifierHolder.this.provider.getVAID();
                String oldVaid = IdentifierManager2.this.store.getVaid();
                if (!TextUtils.isEmpty(this.value)) {
                    boolean changed = !TextUtils.equals(this.value, oldVaid);
                    if (changed) {
                        IdentifierManager2.this.store.setVaid(this.value).commitAll();
                    }
                    if (Logger.enabled) {
                        Logger.debug(TAG, "real vaid:" + this.value + ", old:" + oldVaid);
                    }
                } else {
                    this.value = oldVaid;
                    if (Logger.enabled) {
                        Logger.debug(TAG, "use old vaid:" + oldVaid);
                    }
                }
                return this.value;
            }

            @Override
            public boolean isValidValue() {
                return !TextUtils.isEmpty(this.value);
            }
        });

        @SuppressWarnings("PMD.AvoidFinalLocalVariable")
        public final CachedIdentifier udid = new CachedIdentifier(64, new IdSource() {
            public String value = "";

            @Override
            public String fetchValue() {
                this.value = IdentifierHolder.this.provider.getUDID();
                String oldUdid = IdentifierManager2.this.store.getUdid();
                if (!TextUtils.isEmpty(this.value)) {
                    boolean changed = !TextUtils.equals(this.value, oldUdid);
                    if (changed) {
                        IdentifierManager2.this.store.setUdid(this.value).commitAll();
                    }
                    if (Logger.enabled) {
                        Logger.debug(TAG, "real udid:" + this.value + ", old:" + oldUdid);
                    }
                } else {
                    this.value = oldUdid;
                    if (Logger.enabled) {
                        Logger.debug(TAG, "use old udid:" + oldUdid);
                    }
                }
                return this.value;
            }

            @Override
            public boolean isValidValue() {
                return !TextUtils.isEmpty(this.value);
            }
        });

        @SuppressWarnings("PMD.AvoidFinalLocalVariable")
        public final CachedIdentifier guid = new CachedIdentifier(256, new IdSource() {
            public String value = "";

            @Override
            public String fetchValue() {
                this.value = IdentifierHolder.this.provider.getGUID();
                String oldGuid = IdentifierManager2.this.store.getGuid();
                if (!TextUtils.isEmpty(this.value)) {
                    boolean changed = !TextUtils.equals(this.value, oldGuid);
                    if (changed) {
                        IdentifierManager2.this.store.setGuid(this.value).commitAll();
                    }
                    if (Logger.enabled) {
                        Logger.debug(TAG, "real guid:" + this.value + ", old:" + oldGuid);
                    }
                } else {
                    this.value = oldGuid;
                    if (Logger.enabled) {
                        Logger.debug(TAG, "use old guid:" + oldGuid);
                    }
                }
                return this.value;
            }

            @Override
            public boolean isValidValue() {
                return !TextUtils.isEmpty(this.value);
            }
        });

        @SuppressWarnings("PMD.AvoidFinalLocalVariable")
        public final CachedIdentifier gaid = new CachedIdentifier(128, new IdSource() {
            public String value = "";

            @Override
            public String fetchValue() {
                // Compares against this source's previous value, not the stored one, so the first
                // non-empty value after startup is always committed.
                String oldGaid = this.value;
                IdentifierManager2.this.syncGaidCache();
                this.value = IdentifierManager2.this.store.getGaid();
                if (!TextUtils.isEmpty(this.value)) {
                    boolean changed = !TextUtils.equals(this.value, oldGaid);
                    if (changed) {
                        // Saves the GAID and gaidLimited that syncGaidCache set, together with the
                        // other fields.
                        IdentifierManager2.this.store.commitAll();
                    }
                }
                return this.value;
            }

            @Override
            public boolean isValidValue() {
                return !TextUtils.isEmpty(this.value);
            }
        });

        //create holers for cache
        public IdentifierHolder(Context context, int flags) {
            // The provider is created and its init is called once per holder; the boolean result
            // of init is ignored.
            this.provider = IdentifierFactory.create(context, flags);
            this.provider.init(context);
        }

        public CachedIdentifier getImeiPrimaryHolder() {
            return this.imeiPrimary;
        }

        public CachedIdentifier getImeiSecondaryHolder() {
            return this.imeiSecondary;
        }

        public CachedIdentifier getAndroidIdHolder() {
            return this.androidId;
        }

        public CachedIdentifier getMd5Holder() {
            return this.md5Id;
        }

        public CachedIdentifier getOaidHolder() {
            return this.oaid;
        }

        public CachedIdentifier getAaidHolder() {
            return this.aaid;
        }

        public CachedIdentifier getVaidHolder() {
            return this.vaid;
        }

        public CachedIdentifier getUdidHolder() {
            return this.udid;
        }

        public CachedIdentifier getGuidHolder() {
            return this.guid;
        }

        public CachedIdentifier getGaidHolder() {
            return this.gaid;
        }

        public boolean isSupported2() {
            return this.provider.isSupported();
        }

        /**
         * Reads the outer manager's store, which syncGaidCache fills in.
         */
        public boolean isLimited() {
            return store.isGaidLimitedValue();
        }

        /**
         * Checks candidates in a fixed order and returns the first one that is valid after a
         * refresh. Example: scene = 17 with outer false skips vaid (32) and md5Id (512), tries
         * imeiSecondary (1) on a phone, then oaid (16). Each refresh is still subject to the
         * throttle and the retry cap.
         */
        public int getFirstValidId(int scene, boolean outer) {
            if (outer) {
                if ((this.gaid.flag & scene) != 0) {
                    if (this.gaid.refresh().isValid()) {
                        return this.gaid.flag;
                    }
                }
                if ((this.md5Id.flag & scene) != 0) {
                    if (this.md5Id.refresh().isValid()) {
                        return this.md5Id.flag;
                    }
                }
                // imeiSecondary is never offered on tablets, even when bit 1 is set.
                if ((this.imeiSecondary.flag & scene) != 0 && !DeviceUtil.isTablet()) {
                    if (this.imeiSecondary.refresh().isValid()) {
                        return this.imeiSecondary.flag;
                    }
                }
                if ((this.guid.flag & scene) != 0) {
                    if (this.guid.refresh().isValid()) {
                        return this.guid.flag;
                    }
                }
            } else {
                if ((this.vaid.flag & scene) != 0) {
                    if (this.vaid.refresh().isValid()) {
                        return this.vaid.flag;
                    }
                }
                if ((this.md5Id.flag & scene) != 0) {
                    if (this.md5Id.refresh().isValid()) {
                        return this.md5Id.flag;
                    }
                }
                if ((this.imeiSecondary.flag & scene) != 0 && !DeviceUtil.isTablet()) {
                    if (this.imeiSecondary.refresh().isValid()) {
                        return this.imeiSecondary.flag;
                    }
                }
                if ((this.oaid.flag & scene) != 0) {
                    if (this.oaid.refresh().isValid()) {
                        return this.oaid.flag;
                    }
                }
                if ((this.aaid.flag & scene) != 0) {
                    if (this.aaid.refresh().isValid()) {
                        return this.aaid.flag;
                    }
                }
                if ((scene & this.udid.flag) != 0) {
                    if (this.udid.refresh().isValid()) {
                        return this.udid.flag;
                    }
                }
            }

            // None of the allowed identifiers is valid, or the scene shares no bit with them.
            return 0;
        }
    }

    /**
     * Keeps the last GAID record and limits how often it is queried, using elapsedRealtime timing.
     */
    public final class GaidCache {
        public final long cacheDurationMs = TimeUnit.HOURS.toMillis(1L);

        public VivoGaidSource.GaidRecord cachedValue = null;
        public long lastFetchTime = 0;
        public int failureCount = 0;

        public GaidCache() {
        }

        /**
         * Returns the cached record, which can be null.
         */
        public VivoGaidSource.GaidRecord getGaidRecord() {

            // When DebugUtil is disabled no query is made here; the field is returned as it
            // stands.
            if (!DebugUtil.isEnabled()) {
                return cachedValue;
            } else {

                long now = SystemClock.elapsedRealtime();

                boolean firstCall = (lastFetchTime <= 0);
                boolean expired = (Math.abs(now - lastFetchTime) > cacheDurationMs);
                boolean emptyCache = (cachedValue == null);

                // Example: the first query at 1000 ms returns null, so failureCount becomes 1. A
                // call at 2000 ms queries again because 1 < 2; if that also fails, the count
                // reaches 2. Later calls return null without querying until more than one hour has
                // passed since the last query.
                if (firstCall || expired || (emptyCache && failureCount < 2)) {
                    this.cachedValue = new TimedCallable<VivoGaidSource.GaidRecord>("v-vivo-data-gaid") {

                        @Override
                        public VivoGaidSource.GaidRecord doWork() {
                            return queryRecord();
                        }

                        @Override
                        public long getTimeoutMillis() {
                            // Example: flags = 5 gives a timeout of 5000 ms.
                            return TimeUnit.SECONDS.toMillis(flags);
                        }

                        public VivoGaidSource.GaidRecord queryRecord() {
                            return VivoGaidSource.queryRecord(context);
                        }
                    }.call();

                    // The fetch time is set whether the query succeeded or not, so a failure also
                    // starts the one-hour window.
                    lastFetchTime = now;

                    // A success resets the failure count; each null result in a row adds one.
                    failureCount = (cachedValue != null ? 0 : failureCount + 1);
                }

                return this.cachedValue;
            }

        }
    }
}
