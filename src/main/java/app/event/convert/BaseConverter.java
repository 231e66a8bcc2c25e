/*
 * Turns analytics events and session state into CacheItem records for storage, and turns stored
 * records back into JSON for upload. getSessionEntity2 and getEventEntity2 build a record around a
 * JSON string and pass it through encryptEntity. encryptEntity AES-encrypts the data when asked
 * and stores the cipher index next to the item's ptType. On the way out, getCommonParams and
 * getEntityJson3 run decryptEntity2, parse the JSON and hand it to the subclass hooks
 * adaptCommonParams2 and adaptEventParams2. resolveEventPtType and resolvePtType choose the
 * identifier flags, falling back to config.getVersionStatus() when nothing else gives a non-zero
 * value.
 */
package app.event.convert;

import android.os.SystemClock;
import android.text.TextUtils;

import app.config.RemoteDataConfig;
import app.config2.CipherUtils;
import app.db.CacheItem;
import app.event.AnalyticsEvent;
import app.event.EventHelper;
import c.e.a.h.identifier.IdentifierSource;
import c.e.a.h.identifier.JsonParams;
import app.log.Logger;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础数据转换抽象
 */
public abstract class BaseConverter implements EventConverter {

    /**
     * 获取完整Session实体
     *
     * @param config 配置
     * @return session实体
     */
    @Override
    public CacheItem getSessionEntity2(final IdentifierSource identifierSource,
        final RemoteDataConfig config) {
        // Type 0 skips the getEntries merge in buildCommonParams. The stored session "common"
        // therefore holds only the getAll values, app_package, appId, the appId entry and any
        // ext_com block.
        JSONObject common = buildCommonParams(identifierSource, config, 0);
        JSONObject data = new JSONObject();
        try {
            // If the put fails, the error is only logged and the stored payload is the empty
            // object "{}".
            data.put("common", common);
        } catch (JSONException e) {
            if (Logger.errorEnabled) {
                Logger.debug("BaseConverter", "getSessionEntity", e);
            }
        }
        String dataString = data.toString();
        if (Logger.debugEnabled) {
            Logger.debug("BaseConverter", "getSessionEntity(): " + dataString);
        }
        CacheItem entity = CacheItem.create();
        entity.setHeader("0000|000");
        entity.setSeqId(-1);
        entity.setData(dataString);
        entity.setProtocol(2);
        entity.setTime(System.currentTimeMillis());
        // The length is the byte count of the plaintext in the platform default charset, taken
        // before encryption, so it never reflects the encrypted size.
        entity.setLength(dataString.getBytes(Charset.defaultCharset()).length);
        entity.setDataType(11);
        entity.setBitFlags(config.getBitFlags());
        try {
            // If encryption throws, the catch puts back the plaintext and index 0. decryptEntity2
            // skips items whose index is not above zero, so the stored item can still be read.
            entity = encryptEntity(entity, config.isAppFlagged());
        } catch (Exception e) {
            entity.setData(dataString);
            entity.setEncrypt(entity.getPtType(), 0);
            if (Logger.errorEnabled) {
                Logger.error("BaseConverter", "encryptEntity", e);
            }
        }
        return entity;
    }

    /**
     * 构建common参数
     *
     * @param config 配置
     * @param type 自定义标识类型
     * @return json
     */
    public JSONObject buildCommonParams(final IdentifierSource identifierSource, final RemoteDataConfig config,
            int type) {
        // The map returned by getAll is written to directly below, and it becomes the body of the
        // common JSON.
        Map<String, String> param = identifierSource.getAll();
        String packageName = config.getAppVersion();
        // The value from getAppVersion is stored under "app_package", but only when it is
        // non-empty.
        if (!TextUtils.isEmpty(packageName)) {
            param.put("app_package", packageName);
        }
        // A non-zero type also merges the getEntries values for that type. With type 0, as the
        // session and batch paths use, this step is skipped.
        if (type != 0) {
            Map<String, String> map = identifierSource
                    .getEntries(type, config.isStrategyAllowed(), true);
            identifierSource.getJsonSource().addAll(param, map);
        }
        JsonParams builder = identifierSource.getJsonSource();
        builder.addParam(param, "appId", config.getAppId());
        builder.addEntry(param, identifierSource.getEntry(config.getAppId()));
        JSONObject data = builder.toJson2(param);
        // The primary identifiers are nested as a separate "ext_com" object, and only when that
        // map is non-null and non-empty.
        Map<String, String> primary = identifierSource.getAllPrimary();
        if (primary != null && primary.size() > 0) {
            JSONObject ext = identifierSource.getJsonSource().toJson2(primary);
            identifierSource.getJsonSource().putObject(data, "ext_com", ext);
        }
        return data;
    }

    /**
     * 获取通参
     *
     * @param sessionItem session
     * @param config 配置
     * @return json
     */
    public JSONObject getCommonParams(CacheItem sessionItem,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config, int type) {
        // The stored session's "common" is preferred and reshaped by the subclass. The params are
        // rebuilt from scratch when decryption fails, when the data does not parse or lacks
        // "common", or when adaptation throws.
        JSONObject result = null;
        try {
            // decryptEntity2 rewrites the item in place, so afterwards the caller's session item
            // holds plaintext with index 0.
            sessionItem = decryptEntity2(sessionItem);
        } catch (Exception e) {
            if (Logger.errorEnabled) {
                Logger.error("BaseConverter", "decryptEntity()", e);
            }
            // Setting null here sends control to the rebuild branch below rather than parsing
            // ciphertext.
            sessionItem = null;
        }
        if (null != sessionItem) {
            try {
                JSONObject json = new JSONObject(sessionItem.getData());
                if (json.has("common")) {
                    result = json.getJSONObject("common");
                    result = adaptCommonParams2(result, sessionItem, identifierSource, config);
                } else {
                    result = buildCommonParams(identifierSource, config, type);
                }
            } catch (Exception e) {
                if (Logger.errorEnabled) {
                    Logger.debug("BaseConverter", "getCommonParams", e);
                }
                result = buildCommonParams(identifierSource, config, type);
            }
        } else {
            result = buildCommonParams(identifierSource, config, type);
        }
        return result;
    }

    /**
     * 转换为Event对应的JSON实体
     * @param sessionItem session
     * @param eventItem event
     * @param config 配置
     * @return JSON实体
     */
    public JSONObject getEntityJson3(CacheItem eventItem, CacheItem sessionItem,
            final IdentifierSource identifierSource,
            final RemoteDataConfig config) {
        JSONObject data = null;
        // A null event item, a failed decryption, empty data, or any Throwable while parsing or
        // adapting all give null. Callers drop null results.
        if (null != eventItem) {
            try {
                eventItem = decryptEntity2(eventItem);
            } catch (Exception e) {
                if (Logger.errorEnabled) {
                    Logger.error("BaseConverter", "decryptEntity()", e);
                }
                eventItem = null;
            }
            if (null == eventItem) {
                return null;
            }
            String eventJsonStr = eventItem.getData();
            if (!TextUtils.isEmpty(eventJsonStr)) {
                try {
                    JSONObject eventJson = new JSONObject(eventJsonStr);
                    data = adaptEventParams2(eventJson, eventItem, sessionItem, identifierSource, config);
                } catch (Throwable th) {
                    if (Logger.errorEnabled) {
                        Logger.info("BaseConverter", "getEntityJson()", th);
                    }
                }
            }
        }
        return data;
    }

    /**
     * 获取Event Entity
     * @param event 数据实体
     * @param seqId 缓存数据唯一标识
     * @param config 配置
     * @return CacheItem
     */
    @Override
    public CacheItem getEventEntity2(final AnalyticsEvent event, final int seqId,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config) {
        JSONObject json;
        // A JSON already attached to the event by EventHelper takes priority. Only without it does
        // the subclass build one through getEventJson2.
        if (EventHelper.getParamJson(event) != null) {
            json = EventHelper.getParamJson(event);
        } else {
            json = getEventJson2(event, identifierSource, config);
        }
        // Every key listed by identifierSource.getCounts() is stripped from "v_com", and "v_com"
        // itself is dropped once it is empty. Example: "v_com" holds "a" and "b", and the counts
        // include both, so the whole "v_com" entry disappears.
        if (null != json && json.has("v_com")) {
            JSONObject append = null;
            try {
                append = json.getJSONObject("v_com");
                if (null != append) {
                    Map<String, Integer> count = identifierSource.getCounts();
                    for (String key : count.keySet()) {
                        if (append.has(key)) {
                            append.remove(key);
                        }
                    }
                    if (append.length() <= 0) {
                        json.remove("v_com");
                    }
                }
            } catch (JSONException e) {
                if (Logger.errorEnabled) {
                    Logger.info("BaseConverter", "getEventEntity()", e);
                }
            }
        }
        CacheItem result = null;

        // A null json gives a null result, and the encryption step is skipped.
        if (null != json) {
            result = CacheItem.create();
            result.setData(json.toString());
            result.setHeader(event.getEventId());
            result.setProtocol(1);
            result.setTime(event.getCreateTime());
            result.setLength(json.toString().getBytes(Charset.defaultCharset()).length);
            result.setDataType(event.getOriginType());
            result.setSeqId(seqId);
            // The bit flags come from the same debug-mode switch as resolveEventPtType: the
            // overseas identifiers in debug mode, otherwise the identifiers.
            result.setBitFlags(config.isDebugMode() ? event.getOverseaIdentifiers()
                : event.getIdentifiers());
            // The item starts as ptType 1 with index 0, meaning plaintext, until encryptEntity
            // possibly replaces the index.
            result.setEncrypt(1, 0);
        }
        if (null != result) {
            try {
                // An encrypt value of 0 follows config.isAppFlagged(), and 1 forces encryption.
                // Any other value starts as false but can still be forced by the bit-4 rule below.
                // Example: et is 2, the flags are 5 (bit 4 set) and getValue2 for the app is
                // non-empty, so the item is encrypted.
                int et = event.getEncrypt();
                boolean encrypted = false;
                if (et == 0) {
                    encrypted = config.isAppFlagged();
                } else if (et == 1) {
                    encrypted = true;
                }

                boolean ocpa = (resolveEventPtType(event, config) & 4) != 0;
                // 标识位包含4且存在对应值时强制加密
                if (!encrypted && ocpa && !TextUtils
                    .isEmpty(identifierSource.getValue2(config.getAppId()))) {
                    encrypted = true;
                }

                // If encryptEntity throws before setData, the result keeps its plaintext and index
                // 0.
                result = encryptEntity(result, encrypted);
            } catch (Exception e) {
                if (Logger.errorEnabled) {
                    Logger.error("BaseConverter", "encryptEntity", e);
                }
            }
        }

        return result;
    }

    /**
     * 加密实体
     * @param entity 实体
     * @param encrypted 是否加密
     * @return 加密后的实体
     * @throws Exception 加密异常
     */
    public CacheItem encryptEntity(CacheItem entity, boolean encrypted) throws Exception {
        // Without encryption only the index is reset to 0. With encryption requested but empty
        // data, the item is left untouched.
        if (encrypted) {
            String data = entity.getData();
            if (!TextUtils.isEmpty(data)) {
                if (Logger.errorEnabled) {
                    // Both branches encrypt in the same way; this one also logs how long it took.
                    long before = SystemClock.elapsedRealtime();
                    CipherUtils utils = CipherUtils.getDefault();
                    // The randomly chosen index is saved on the item through setEncrypt, so that
                    // decryptEntity2 can pass the same index back to aesDecrypt.
                    int index = utils.randomIndex();
                    if (!TextUtils.isEmpty(data)) {
                        data = utils.aesEncrypt(data, index);
                    }
                    Logger.debug("BaseConverter",
                        "encrypt entity use time: " + (SystemClock.elapsedRealtime() - before)
                            + "ms");
                    entity.setData(data);
                    entity.setEncrypt(entity.getPtType(), index);
                } else {
                    CipherUtils utils = CipherUtils.getDefault();
                    int index = utils.randomIndex();
                    if (!TextUtils.isEmpty(data)) {
                        data = utils.aesEncrypt(data, index);
                    }
                    entity.setData(data);
                    entity.setEncrypt(entity.getPtType(), index);
                }
            }
        } else {
            entity.setEncrypt(entity.getPtType(), 0);
        }
        return entity;
    }

    /**
     * 解密实体
     * @param entity 加密的实体
     * @return 解密后的实体
     * @throws Exception 解密异常
     */
    public final CacheItem decryptEntity2(CacheItem entity) throws Exception {
        // A null entity is returned as null without error.
        if (null != entity) {

            if (Logger.errorEnabled) {
                Logger.debug("BaseConverter",
                    "decrypt() protocol: " + entity.getProtocol() + ", ptType: "
                        + entity.getPtType() + ", ptIndex: " + entity.getPtIndex());
            }

            int version = entity.getPtType();
            int index = entity.getPtIndex();
            // Only a positive index triggers decryption. Afterwards the index is set to 0 while
            // ptType is kept, so a second call on the same item does nothing.
            if (index > 0) {
                String data = entity.getData();
                if (!TextUtils.isEmpty(data)) {
                    if (Logger.errorEnabled) {
                        long before = SystemClock.elapsedRealtime();
                        CipherUtils utils = CipherUtils.getDefault();
                        if (!TextUtils.isEmpty(data)) {
                            data = utils.aesDecrypt(data, index);
                        }
                        Logger.debug("BaseConverter",
                            "decrypt entity use time: " + (SystemClock.elapsedRealtime()
                                - before) + "ms");
                        entity.setData(data);
                        entity.setEncrypt(version, 0);
                    } else {
                        CipherUtils utils = CipherUtils.getDefault();
                        if (!TextUtils.isEmpty(data)) {
                            data = utils.aesDecrypt(data, index);
                        }
                        entity.setData(data);
                        entity.setEncrypt(version, 0);
                    }
                }
            }
        }
        return entity;
    }

    /**
     * 解析事件对应的标识位
     *
     * @param event 事件
     * @param config 配置
     * @return 事件对应的标识位
     */
    public int resolveEventPtType(final AnalyticsEvent event, final RemoteDataConfig config) {
        // Example: outside debug mode, with event identifiers of 0, the result falls back to
        // config.getVersionStatus(). A null event also gives that fallback.
        int result = 0;
        if (null != event) {
            if (!config.isDebugMode()) {
                result = event.getIdentifiers();
            } else {
                result = event.getOverseaIdentifiers();
            }
        }
        if (result == 0) {
            result = config.getVersionStatus();
        }
        return result;
    }

    /**
     * 解析对应的标识位
     *
     * @param entity 事件
     * @param session session
     * @param config 配置
     * @return 事件对应的标识位
     */
    public int resolvePtType(final CacheItem entity, final CacheItem session,
            final RemoteDataConfig config) {
        // The first non-zero value wins: the item's getEncrypt(), then the session's, then
        // config.getVersionStatus(). Example: item 0 and session 5 give 5.
        int result = 0;
        if (null != entity) {
            result = entity.getEncrypt();
        }
        if (result == 0 && null != session) {
            result = session.getEncrypt();
        }
        if (result == 0) {
            result = config.getVersionStatus();
        }
        return result;
    }

    /**
     * Hook for reshaping a decrypted, parsed event. Its return value becomes getEntityJson3's
     * result, so returning null drops the item.
     */
    public abstract JSONObject adaptEventParams2(JSONObject result, CacheItem eventItem,
        CacheItem sessionItem, final IdentifierSource identifierSource,
        final RemoteDataConfig config);

    /**
     * Hook for reshaping a stored session's "common". getCommonParams returns its result as-is.
     */
    public abstract JSONObject adaptCommonParams2(JSONObject result, CacheItem sessionItem,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config);
}
