/*
 * Builds the device, app and identifier parameters that are sent as string maps or JSON fields. A
 * ParamStore, created once in the constructor, holds one mutable KeyValueEntry per output key.
 * Package, version, screen, ROM and system-setting values are read into it at construction, while
 * identifier entries are refilled from the IdentifierManager2 provider each time their method
 * runs. getEntries turns a bit mask into a map of identifiers, and getAll and getAllPrimary
 * collect the fixed entries. ParamAppender copies entries into maps or JSONObjects and drops empty
 * keys or values along the way.
 */
package c.e.a.h.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import app.report.config.BaseConfig;
import app.http.RequestConfig;
import app.identifier.IdentifierManager2;
import app.log.Logger;
import app.config2.DeviceStateUtils;
import app.config2.DeviceUtil;
import app.config2.ProcessInfo;
import app.config2.VivoUtils;
import app.config2.ScreenUtils;
import app.config2.SystemSettingUtils;
import app.config2.VersionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IdentifierSource on top of the store. Several interface getters return entries whose
 * keys differ from the getter names, so callers receive the entry's own key. For example, getOaid
 * yields the dev_type entry and getUdid yields the sdkversion entry.
 */
public final class DeviceIdParams implements IdentifierSource {

    /**
     * Supplies every identifier value. It is built with the given mode and is queried again on
     * each identifier call, so values are never cached between calls.
     */
    public final IdentifierManager2 provider;

    public final ParamStore store;

    /**
     * Starts null and is replaced with a ParamAppender in the constructor. getJsonSource hands it
     * out, so every map and JSON helper in this class goes through it.
     */
    public JsonParams appender = null;

    /**
     * Mutable entry with a fixed key. equals and hashCode follow the Map.Entry contract, so it
     * compares equal to any other entry with the same key and value.
     */
    public static class KeyValueEntry implements Map.Entry<String, String> {

        public final String key;

        public String value;

        public KeyValueEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getStoredValue() {
            return this.value;
        }

        @Override 
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Map.Entry) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                if (objectsEqual(this.key, e.getKey()) && objectsEqual(this.value, e.getValue())) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public final int hashCode() {
            // Same formula Map.Entry requires. Example: key "a" with a null value gives 97 ^ 0 =
            // 97.
            return (this.key == null ? 0 : this.key.hashCode()) ^ (this.value == null ? 0 : this.value.hashCode());
        }

        public String keyString() {
            return this.key;
        }

        /**
         * Used by getEntry to borrow an existing slot's key for a freshly built entry.
         */
        public static String keyOf(KeyValueEntry e) {
            return e.keyString();
        }

        @Override // java.util.Map.Entry
        public String setValue(String newValue) {
            return replaceValue(newValue);
        }

        /**
         * Overwrites in place and returns the previous value. The store fills its slots once at
         * construction, and the identifier methods refill them on every call.
         */
        public String replaceValue(String newValue) {
            String oldValue = this.value;
            this.value = newValue;
            return oldValue;
        }

        @Override // java.util.Map.Entry
        public String getValue() {
            return getStoredValue();
        }

        @Override // java.util.Map.Entry
        public String getKey() {
            return keyString();
        }

        /**
         * True for two nulls or the same reference. Otherwise it asks a.equals(b) only when a is
         * non-null, so a null a against a non-null b gives false.
         */
        public static boolean objectsEqual(Object a, Object b) {
            return a == b || (a != null && a.equals(b));
        }
    }

    /**
     * The store reads package, version, screen and system settings right here, so all fixed
     * parameters reflect the moment of construction and need a usable Context.
     */
    public DeviceIdParams(Context context, BaseConfig config, ProcessInfo proc, RequestConfig reqConfig, int mode) {
        this.provider = new IdentifierManager2(context, config, proc, mode);
        this.store = new ParamStore(context);
        this.appender = new ParamAppender();
    }

    /**
     * Writes provider.getDeviceIdentity into the third imei slot and returns that slot. All three
     * imei slots share the key imei, so whichever one getEntries adds lands under the same map
     * key.
     */
    public Map.Entry<String, String> imeiForced(boolean forceImei) {
        ParamStore.getImeiThird(this.store).replaceValue(this.provider.getDeviceIdentity(forceImei));
        return ParamStore.getImeiThird(this.store);
    }

    /**
     * Fills the first imei slot from provider.getImei. getEntries picks this one when firstFlag is
     * true and bit 1 is requested.
     */
    public Map.Entry<String, String> imeiFallback() {
        ParamStore.getImeiFirst(this.store).replaceValue(this.provider.getImei());
        return ParamStore.getImeiFirst(this.store);
    }

    /**
     * Fills the second imei slot from provider.getSecondaryImei. This is the choice when firstFlag
     * is false.
     */
    public Map.Entry<String, String> imei() {
        ParamStore.getImeiSecond(this.store).replaceValue(this.provider.getSecondaryImei());
        return ParamStore.getImeiSecond(this.store);
    }

    /**
     * The identifier methods from here to dsn share one pattern: fetch from the provider,
     * overwrite the shared slot, return the slot itself. A null or empty value is kept in the slot
     * but later dropped by addEntry. A caller holding an earlier returned entry sees the new
     * value.
     */
    public Map.Entry<String, String> oaid() {
        ParamStore.getOaid(this.store).replaceValue(this.provider.getOAID());
        return ParamStore.getOaid(this.store);
    }

    public Map.Entry<String, String> vaid() {
        ParamStore.getVaid(this.store).replaceValue(this.provider.getVAID());
        return ParamStore.getVaid(this.store);
    }

    public Map.Entry<String, String> aaid() {
        ParamStore.getAaid(this.store).replaceValue(this.provider.getAAID());
        return ParamStore.getAaid(this.store);
    }

    public Map.Entry<String, String> udid() {
        ParamStore.getUdid(this.store).replaceValue(this.provider.getUDID());
        return ParamStore.getUdid(this.store);
    }

    public Map.Entry<String, String> guid() {
        ParamStore.getGuid(this.store).replaceValue(this.provider.getGUID());
        return ParamStore.getGuid(this.store);
    }

    public Map.Entry<String, String> gaid() {
        ParamStore.getGaid(this.store).replaceValue(this.provider.getGaid());
        return ParamStore.getGaid(this.store);
    }

    /**
     * Stores provider.getSerial under the key e, which is bit 2 in the identifier type map.
     */
    public Map.Entry<String, String> legacyId() {
        ParamStore.getLegacyId(this.store).replaceValue(this.provider.getSerial());
        return ParamStore.getLegacyId(this.store);
    }

    public Map.Entry<String, String> idLimited() {
        // Converted to the strings "true" or "false", so this entry is never empty. getEntries
        // calls it only after a non-empty gaid.
        boolean limited = this.provider.isGaidLimited();
        ParamStore.getIdLimited(this.store).replaceValue(limited ? "true" : "false");
        return ParamStore.getIdLimited(this.store);
    }

    public Map.Entry<String, String> dsn() {
        ParamStore.getDsn(this.store).replaceValue(this.provider.getExtraId());
        return ParamStore.getDsn(this.store);
    }

    /**
     * Plain bit test. Example: hasFlag(24, 16) gives 24 & 16 = 16, which is true; hasFlag(24, 1)
     * gives 0, which is false.
     */
    public final boolean hasFlag(int identifiers, int flag) {
        return (identifiers & flag) != 0;
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public boolean isSupported() {
        return this.provider.hasOaid();
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public boolean isFlagSet(int identifiers, boolean contextReady) {
        // clear the udid, e, userid and dsn bits
        int mask = (Build.VERSION.SDK_INT < 29 && contextReady) ? 1 : identifiers & ~0x40 & ~2 & ~4 & ~0x200;
        boolean limited = this.provider.intercept2(mask);
        if (limited && Logger.debugEnabled) {
            Logger.debug("ParamsExtImpl", "intercept() result: " + limited + ", identifiers: " + mask);
        }
        return limited;
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public String getValue2(String key) {
        return this.store.getCachedValue(key);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public Map.Entry<String, String> getOaid() {
        return ParamStore.getDevType(this.store);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public Map.Entry<String, String> getDeviceId() {
        return ParamStore.getProduct(this.store);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public Map.Entry<String, String> getEntry(String param) {
        return new KeyValueEntry(KeyValueEntry.keyOf(ParamStore.getAppVersionName(this.store)), this.store.getExtraValue(param));
    }

    public Map.Entry<String, String> appPackage() {
        return ParamStore.getAppPackage(this.store);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public Map.Entry<String, String> getVersionId() {
        return ParamStore.getAppVersionCode(this.store);
    }

    public Map.Entry<String, String> elapsedTime() {
        return ParamStore.getElapsedTime(this.store);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public Map.Entry<String, String> getUdid() {
        return ParamStore.getSdkVersion(this.store);
    }

    public Map.Entry<String, String> debug() {
        return ParamStore.getDebug(this.store);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public Map.Entry<String, String> getGuid() {
        return ParamStore.getModel(this.store);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public long getTimestamp() {
        return ParamStore.getStartTime(this.store);
    }

    public Map.Entry<String, String> osType() {
        return ParamStore.getOsType(this.store);
    }

    public Map.Entry<String, String> osName() {
        return ParamStore.getOsName(this.store);
    }

    public Map.Entry<String, String> pixel() {
        return ParamStore.getPixel(this.store);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public Map.Entry<String, String> getVaid() {
        return ParamStore.getCmParam(this.store);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public Map.Entry<String, String> getAaid() {
        return ParamStore.getAndroidVersion(this.store);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public Map.Entry<String, String> getSerial() {
        return ParamStore.getSysVersion(this.store);
    }

    /**
     * The sn and st slots hold values only if the matching sn system setting was present and not
     * "null" at construction.
     */
    public Map.Entry<String, String> sn1() {
        return ParamStore.getSn1(this.store);
    }

    public Map.Entry<String, String> st1() {
        return ParamStore.getSt1(this.store);
    }

    public Map.Entry<String, String> sn2() {
        return ParamStore.getSn2(this.store);
    }

    public Map.Entry<String, String> st2() {
        return ParamStore.getSt2(this.store);
    }

    public Map.Entry<String, String> ms() {
        return ParamStore.getMs(this.store);
    }

    public Map.Entry<String, String> selectedCountry() {
        return ParamStore.getSelectedCountry(this.store);
    }

    public Map.Entry<String, String> simCardCountry() {
        return ParamStore.getSimCardCountry(this.store);
    }

    public Map.Entry<String, String> stationBasedCountry() {
        return ParamStore.getStationBasedCountry(this.store);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public void init(Context context, BaseConfig config) {
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public boolean setIdentifier(String name, String value) {
        return this.store.putCachedValue(name, value);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public boolean setIdentifierIfAbsent(String name, String value) {
        return this.store.putExtraValue(name, value);
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public Map<String, String> getAll() {
        // Collects the 18 fixed entries listed below. Each goes through addEntry, so null or empty
        // values are left out, such as debug when logging is off or unset sn/st slots. A capacity
        // of 32 holds all 18 without resizing.
        Map<String, String> params = new HashMap<>(32);
        JsonParams ext = getJsonSource();
        ext.addEntry(params, appPackage());
        ext.addEntry(params, getVersionId());
        ext.addEntry(params, elapsedTime());
        ext.addEntry(params, getUdid());
        ext.addEntry(params, debug());
        ext.addEntry(params, osType());
        ext.addEntry(params, pixel());
        ext.addEntry(params, getVaid());
        ext.addEntry(params, getAaid());
        ext.addEntry(params, getGuid());
        ext.addEntry(params, getDeviceId());
        ext.addEntry(params, getSerial());
        ext.addEntry(params, sn1());
        ext.addEntry(params, st1());
        ext.addEntry(params, sn2());
        ext.addEntry(params, st2());
        ext.addEntry(params, ms());
        ext.addEntry(params, getOaid());
        return params;
    }

    @Override
    public Map<String, String> getEntries(int param, boolean firstFlag, boolean contextReady) {
        // Each set bit pulls one identifier from the provider: 8 aaid, 16 oaid, 32 vaid, 64 udid,
        // 128 gaid, 256 guid, 2 e, 1 imei, 512 dsn. Results go into a HashMap, so the order of
        // checks does not fix iteration order. Example: param 24 queries aaid and oaid only.
        Map<String, String> paramsMap = new HashMap<>(8);
        JsonParams jsonSource = getJsonSource();
        if (hasFlag(param, 8)) {
            jsonSource.addEntry(paramsMap, aaid());
        }
        if (hasFlag(param, 16)) {
            jsonSource.addEntry(paramsMap, oaid());
        }
        if (hasFlag(param, 32)) {
            jsonSource.addEntry(paramsMap, vaid());
        }
        if (hasFlag(param, 64)) {
            jsonSource.addEntry(paramsMap, udid());
        }
        if (hasFlag(param, 128)) {
            Map.Entry<String, String> gaidEntry = gaid();
            // id_limited is added only alongside a non-empty gaid. With no gaid, neither key
            // appears even though bit 128 was set.
            if (!TextUtils.isEmpty(gaidEntry.getValue())) {
                jsonSource.addParam(paramsMap, gaidEntry.getKey(), gaidEntry.getValue());
                jsonSource.addEntry(paramsMap, idLimited());
            }
        }
        if (hasFlag(param, 256)) {
            jsonSource.addEntry(paramsMap, guid());
        }
        if (hasFlag(param, 2)) {
            jsonSource.addEntry(paramsMap, legacyId());
        }
        if (hasFlag(param, 1)) {
            // firstFlag chooses between the provider's primary and secondary imei. Both are
            // written under the same key.
            jsonSource.addEntry(paramsMap, firstFlag ? imeiFallback() : imei());
        } else if (contextReady) {
            jsonSource.addEntry(paramsMap, imeiForced(firstFlag));
        }
        if (hasFlag(param, 512)) {
            jsonSource.addEntry(paramsMap, dsn());
        }
        // Logs the requested mask and resulting map only when info logging is enabled.
        if (Logger.infoEnabled) {
            Logger.info("ParamsExtImpl", "getIdentifierParams: " + param + ", result: " + paramsMap);
        }
        return paramsMap;
    }

    @Override // c.e.a.h.identifier.IdentifierSource
    public Map.Entry<String, String> getEntryByType(int codeType, boolean firstFlag) {
        // The provider maps codeType to a mask, and zero means no identifier applies. getEntries
        // runs with firstFlag and contextReady both false, so any imei comes from getSecondaryImei
        // and no forced imei is added.
        int type = this.provider.getIdentifierFor(codeType, firstFlag);
        if (type != 0) {
            Map<String, String> entry = getEntries(type, false, false);
            if (entry.size() > 0) {
                // Returns whichever entry the HashMap iterator yields first. With a single bit set
                // that is the requested identifier. An empty value leaves the map empty, which
                // gives null.
                return entry.entrySet().iterator().next();
            }
            return null;
        }
        return null;
    }

    @Override
    public Map<String, String> getAllPrimary() {
        // Four entries: os name plus the selected, SIM and network-based country values. Empty
        // ones are omitted.
        Map<String, String> basic = new HashMap<>(4);
        JsonParams ext = getJsonSource();
        ext.addEntry(basic, osName());
        ext.addEntry(basic, selectedCountry());
        ext.addEntry(basic, simCardCountry());
        ext.addEntry(basic, stationBasedCountry());
        return basic;
    }

    @Override
    public Map<String, Integer> getCounts() {
        // Returns the store's own name-to-bit map, not a copy, so changes made by callers alter
        // it. Example: "oaid" maps to 16, the same bit getEntries tests.
        return ParamStore.getIdentifierTypes(this.store);
    }

    @Override
    public JsonParams getJsonSource() {
        return this.appender;
    }

    /**
     * Holds no state. Every method returns this, so calls can be chained.
     */
    public static class ParamAppender implements JsonParams {

        public ParamAppender() {
        }

        @Override
        public JsonParams putAll(JSONObject jObj, Map<String, String> paramsMap) {
            if (paramsMap != null) {
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    appendEntry(jObj, entry);
                }
            }
            return this;
        }

        public JsonParams appendEntry(JSONObject jObj, Map.Entry<String, String> entry) {
            if (entry != null) {
                putString(jObj, entry.getKey(), entry.getValue());
            }
            return this;
        }

        @Override
        public JsonParams putString(JSONObject jObj, String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                putJsonValue(jObj, key, value);
            }
            return this;
        }

        @Override
        public JsonParams putInt(JSONObject jObj, String key, int value) {
            putJsonValue(jObj, key, Integer.valueOf(value));
            return this;
        }

        @Override
        public JsonParams putLong(JSONObject jObj, String key, long value) {
            putJsonValue(jObj, key, Long.valueOf(value));
            return this;
        }

        @Override
        public JsonParams putObject(JSONObject jObj, String key, JSONObject value) {
            putJsonValue(jObj, key, value);
            return this;
        }

        /**
         * Empty keys and null values are skipped. A JSONException is swallowed and logged only
         * when debug logging is on, so the caller gets no signal that the field is missing.
         */
        public final JsonParams putJsonValue(JSONObject jObj, String key, Object value) {
            if (!TextUtils.isEmpty(key) && value != null) {
                try {
                    jObj.put(key, value);
                } catch (JSONException e) {
                    if (Logger.debugEnabled) {
                        Logger.error("ParamsExtImpl", "append json exception!", e);
                    }
                }
            }
            return this;
        }

        @Override
        public JsonParams addParam(Map<String, String> paramsMap, String key, String value) {
            // Passes an empty suffix, so the key is stored unchanged.
            addParamWithSuffix(paramsMap, key, value, "");
            return this;
        }

        @Override
        public JsonParams addEntry(Map<String, String> paramsMap, Map.Entry<String, String> entry) {
            addEntryWithSuffix(paramsMap, entry, "");
            return this;
        }

        @Override
        public JsonParams addAll(Map<String, String> paramsMap, Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    addParam(paramsMap, entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        @Override
        public JsonParams addEntryWithSuffix(Map<String, String> paramsMap, Map.Entry<String, String> entry, String suffix) {
            // Null maps and null entries are tolerated here before the shared key/value checks
            // run.
            if (paramsMap != null && entry != null) {
                addParamWithSuffix(paramsMap, entry.getKey(), entry.getValue(), suffix);
            }
            return this;
        }

        @Override
        public JsonParams addParamWithSuffix(Map<String, String> paramsMap, String key, String value, String suffix) {
            // The suffix string is placed before the key. Example: suffix "s_" with key "oaid"
            // stores "s_oaid". Empty keys or values are skipped.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                paramsMap.put(suffix + key, value);
            }
            return this;
        }

        @Override
        public JSONObject toJson2(Map<String, String> paramsMap) {
            // A null map gives null rather than an empty object.
            if (paramsMap == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : paramsMap.entrySet()) {
                try {
                    // Unlike putString, empty values are kept as they are, and null values become
                    // the string "none". Keys are turned into strings with String.valueOf.
                    json.put(String.valueOf(entry.getKey()), entry.getValue() == null ? "none" : String.valueOf(entry.getValue()));
                } catch (JSONException e) {
                    if (Logger.debugEnabled) {
                        Logger.debug("ParamsExtImpl", "toJson() key: " + entry, e);
                    }
                }
            }
            return json;
        }
    }

    /**
     * Holds one KeyValueEntry per output key, all created with null values. The constructor fills
     * the fixed ones, and DeviceIdParams refills the identifier slots. Three separate imei slots
     * share one key.
     */
    public final class ParamStore {

        /**
         * Set to System.currentTimeMillis in the constructor and exposed through getTimestamp.
         */
        public long startTime = 0;

        public final KeyValueEntry appPackage = new KeyValueEntry("app_package", null);

        public final KeyValueEntry appVersionCode = new KeyValueEntry("app_version_code", null);

        public final KeyValueEntry appVersionName = new KeyValueEntry("app_version_name", null);

        public final KeyValueEntry elapsedTime = new KeyValueEntry("elapsedtime", null);

        public final KeyValueEntry sdkVersion = new KeyValueEntry("sdkversion", null);

        public final KeyValueEntry debug = new KeyValueEntry("debug", null);

        public final KeyValueEntry osType = new KeyValueEntry("os_type", null);

        public final KeyValueEntry osName = new KeyValueEntry("os_name", null);

        public final KeyValueEntry selectedCountry = new KeyValueEntry("selected_country", null);

        public final KeyValueEntry simCardCountry = new KeyValueEntry("sim_card_country", null);

        public final KeyValueEntry stationBasedCountry = new KeyValueEntry("station_based_country", null);

        public final KeyValueEntry pixel = new KeyValueEntry("pixel", null);

        public final KeyValueEntry imeiFirst = new KeyValueEntry("imei", null);

        public final KeyValueEntry imeiSecond = new KeyValueEntry("imei", null);

        public final KeyValueEntry imeiThird = new KeyValueEntry("imei", null);

        public final KeyValueEntry legacyId = new KeyValueEntry("e", null);

        public final KeyValueEntry oaid = new KeyValueEntry("oaid", null);

        public final KeyValueEntry vaid = new KeyValueEntry("vaid", null);

        public final KeyValueEntry aaid = new KeyValueEntry("aaid", null);

        public final KeyValueEntry udid = new KeyValueEntry("udid", null);

        public final KeyValueEntry guid = new KeyValueEntry("guid", null);

        public final KeyValueEntry gaid = new KeyValueEntry("gaid", null);

        public final KeyValueEntry idLimited = new KeyValueEntry("id_limited", null);

        public final KeyValueEntry dsn = new KeyValueEntry("dsn", null);

        public final KeyValueEntry androidVersion = new KeyValueEntry("android_version", null);

        public final KeyValueEntry model = new KeyValueEntry("model", null);

        public final KeyValueEntry product = new KeyValueEntry("product", null);

        public final KeyValueEntry sysVersion = new KeyValueEntry("sysversion", null);

        public final KeyValueEntry sn1 = new KeyValueEntry("sn1", null);

        public final KeyValueEntry st1 = new KeyValueEntry("st1", null);

        public final KeyValueEntry sn2 = new KeyValueEntry("sn2", null);

        public final KeyValueEntry st2 = new KeyValueEntry("st2", null);

        public final KeyValueEntry ms = new KeyValueEntry("ms", null);

        public final KeyValueEntry cmParam = new KeyValueEntry("cm", null);

        public final KeyValueEntry devType = new KeyValueEntry("dev_type", null);

        /**
         * Written by setIdentifierIfAbsent and read by getEntry. ConcurrentHashMap rejects null
         * keys and values, which is why the put methods turn null values into "" and skip empty
         * keys.
         */
        public final Map<String, String> extraValues = new ConcurrentHashMap(2);

        /**
         * Written by setIdentifier and read by getValue2, under the same null rules as
         * extraValues.
         */
        public final Map<String, String> cachedValues = new ConcurrentHashMap(2);

        /**
         * Maps identifier names to the bits tested in getEntries. It is filled once in the
         * constructor.
         */
        public final Map<String, Integer> identifierTypes = new HashMap(8);

        public ParamStore(Context context) {
            this.identifierTypes.put("imei", 1);
            this.identifierTypes.put("dsn", 512);
            this.identifierTypes.put("e", 2);
            this.identifierTypes.put("oaid", 16);
            this.identifierTypes.put("vaid", 32);
            this.identifierTypes.put("aaid", 8);
            this.identifierTypes.put("udid", 64);
            this.identifierTypes.put("guid", 256);
            this.identifierTypes.put("gaid", 128);
            // userid has bit 4 here, but getEntries has no branch that adds it.
            this.identifierTypes.put("userid", 4);
            this.startTime = System.currentTimeMillis();
            this.appPackage.replaceValue(context.getPackageName());
            this.appVersionCode.replaceValue(VersionUtils.getVersionCode(context));
            // Captured once, so this value is the uptime at construction and is not refreshed per
            // request.
            this.elapsedTime.replaceValue(String.valueOf(SystemClock.elapsedRealtime()));
            this.sdkVersion.replaceValue(String.valueOf(3213));
            // Stays null when debug logging is off, so addEntry leaves the debug key out entirely.
            this.debug.replaceValue(Logger.debugEnabled ? "true" : null);
            this.osType.replaceValue("" + DeviceUtil.getTierLevel2());
            this.pixel.replaceValue(ScreenUtils.getScreenResolution(context));
            this.cmParam.replaceValue(VivoUtils.getRegion(context));
            this.androidVersion.replaceValue("" + Build.VERSION.RELEASE);
            // String concatenation turns a missing value into "null". As a result, model and
            // android_version are never empty and always pass addEntry's filter.
            this.model.replaceValue("" + VivoUtils.model);
            if (!TextUtils.isEmpty(VivoUtils.romName)) {
                this.product.replaceValue(VivoUtils.romName);
            }
            if (!TextUtils.isEmpty(VivoUtils.romVersion)) {
                this.sysVersion.replaceValue(VivoUtils.romVersion);
            }
            ContentResolver resolver = context.getContentResolver();
            // A non-zero setting is converted into time elapsed since it. Example: uptime 500000
            // with a stored 200000 gives 300000. Zero stays zero.
            long st1 = SystemSettingUtils.getLong2(resolver, "st1");
            if (st1 != 0) {
                st1 = SystemClock.elapsedRealtime() - st1;
            }
            String sn1 = SystemSettingUtils.getStringOrDefault(resolver, "sn1", null);
            long st2 = SystemSettingUtils.getLong2(resolver, "st2");
            if (st2 != 0) {
                st2 = SystemClock.elapsedRealtime() - st2;
            }
            String sn2 = SystemSettingUtils.getStringOrDefault(resolver, "sn2", null);
            // The st value is kept only together with a usable sn value. If sn is empty or "null",
            // both slots stay null.
            if (!isEmptyValue(sn1)) {
                this.st1.replaceValue(String.valueOf(st1));
                this.sn1.replaceValue(String.valueOf(sn1));
            }
            if (!isEmptyValue(sn2)) {
                this.st2.replaceValue(String.valueOf(st2));
                this.sn2.replaceValue(String.valueOf(sn2));
            }
            // A missing ms setting becomes the string "null" through concatenation rather than
            // being omitted.
            this.ms.replaceValue("" + SystemSettingUtils.getString2(resolver, "ms"));
            this.osName.replaceValue(DeviceStateUtils.getOsName());
            this.selectedCountry.replaceValue(VivoUtils.getCustomization());
            this.simCardCountry.replaceValue(VivoUtils.getSimCountry());
            this.stationBasedCountry.replaceValue(VivoUtils.getNetworkCountry());
            this.devType.replaceValue(DeviceUtil.getDeviceType2());
        }

        public boolean isEmptyValue(String value) {
            // Treats null, "" and any casing of "null", such as "NULL", as empty.
            return TextUtils.isEmpty(value) || "null".equals(value.toLowerCase());
        }

        public String getCachedValue(String key) {
            // The emptiness check runs first, so a null key never reaches
            // ConcurrentHashMap.containsKey, which would throw.
            if (!TextUtils.isEmpty(key) && this.cachedValues.containsKey(key)) {
                return this.cachedValues.get(key);
            }
            return "";
        }

        public String getExtraValue(String key) {
            if (!TextUtils.isEmpty(key) && this.extraValues.containsKey(key)) {
                return this.extraValues.get(key);
            }
            return "";
        }

        public boolean putCachedValue(String key, String value) {
            if (!TextUtils.isEmpty(key)) {
                // Empty or null values are stored as "". The result is false whether or not
                // anything was stored.
                this.cachedValues.put(key, TextUtils.isEmpty(value) ? "" : value);
            }
            return false;
        }

        public boolean putExtraValue(String key, String value) {
            if (!TextUtils.isEmpty(key)) {
                this.extraValues.put(key, TextUtils.isEmpty(value) ? "" : value);
            }
            return false;
        }

        /**
         * The static accessors from here down return the store's own slot objects, not copies. A
         * write through any of them changes the shared entry.
         */
        public static long getStartTime(ParamStore s) {
            return s.startTime;
        }

        public static KeyValueEntry getAppPackage(ParamStore s) {
            return s.appPackage;
        }

        public static KeyValueEntry getAppVersionCode(ParamStore s) {
            return s.appVersionCode;
        }

        public static KeyValueEntry getAppVersionName(ParamStore s) {
            return s.appVersionName;
        }

        public static KeyValueEntry getElapsedTime(ParamStore s) {
            return s.elapsedTime;
        }

        public static KeyValueEntry getSdkVersion(ParamStore s) {
            return s.sdkVersion;
        }

        public static KeyValueEntry getDebug(ParamStore s) {
            return s.debug;
        }

        public static KeyValueEntry getOsType(ParamStore s) {
            return s.osType;
        }

        public static KeyValueEntry getOsName(ParamStore s) {
            return s.osName;
        }

        public static KeyValueEntry getSelectedCountry(ParamStore s) {
            return s.selectedCountry;
        }

        public static KeyValueEntry getSimCardCountry(ParamStore s) {
            return s.simCardCountry;
        }

        public static KeyValueEntry getStationBasedCountry(ParamStore s) {
            return s.stationBasedCountry;
        }

        public static KeyValueEntry getPixel(ParamStore s) {
            return s.pixel;
        }

        public static KeyValueEntry getImeiFirst(ParamStore s) {
            return s.imeiFirst;
        }

        public static KeyValueEntry getImeiSecond(ParamStore s) {
            return s.imeiSecond;
        }

        public static KeyValueEntry getImeiThird(ParamStore s) {
            return s.imeiThird;
        }

        public static KeyValueEntry getLegacyId(ParamStore s) {
            return s.legacyId;
        }

        public static KeyValueEntry getOaid(ParamStore s) {
            return s.oaid;
        }

        public static KeyValueEntry getVaid(ParamStore s) {
            return s.vaid;
        }

        public static KeyValueEntry getAaid(ParamStore s) {
            return s.aaid;
        }

        public static KeyValueEntry getUdid(ParamStore s) {
            return s.udid;
        }

        public static KeyValueEntry getGuid(ParamStore s) {
            return s.guid;
        }

        public static KeyValueEntry getGaid(ParamStore s) {
            return s.gaid;
        }

        public static KeyValueEntry getIdLimited(ParamStore s) {
            return s.idLimited;
        }

        public static KeyValueEntry getDsn(ParamStore s) {
            return s.dsn;
        }

        public static KeyValueEntry getAndroidVersion(ParamStore s) {
            return s.androidVersion;
        }

        public static KeyValueEntry getModel(ParamStore s) {
            return s.model;
        }

        public static KeyValueEntry getProduct(ParamStore s) {
            return s.product;
        }

        public static KeyValueEntry getSysVersion(ParamStore s) {
            return s.sysVersion;
        }

        public static KeyValueEntry getSn1(ParamStore s) {
            return s.sn1;
        }

        public static KeyValueEntry getSt1(ParamStore s) {
            return s.st1;
        }

        public static KeyValueEntry getSn2(ParamStore s) {
            return s.sn2;
        }

        public static KeyValueEntry getSt2(ParamStore s) {
            return s.st2;
        }

        public static KeyValueEntry getMs(ParamStore s) {
            return s.ms;
        }

        public static KeyValueEntry getCmParam(ParamStore s) {
            return s.cmParam;
        }

        public static KeyValueEntry getDevType(ParamStore s) {
            return s.devType;
        }

        /**
         * Returns the live map as a raw type, which getCounts passes on as Map<String, Integer>.
         */
        public static Map getIdentifierTypes(ParamStore s) {
            return s.identifierTypes;
        }
    }
}
