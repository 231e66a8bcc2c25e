/*
 * Specializes BaseConverter for protocol-version-2 payloads. It marks records with protocol
 * version 2, adds "se" and "dtype" to the common params, and builds event JSON with short keys
 * such as "nt", "nn" and "tr". Upload bodies have the form {"sen": [events], "common": {...}}.
 * getEventsJson builds them from in-memory events plus cached items, and getEntityJson2 from
 * cached items plus a stored session. The adapt hooks rewrite stored JSON with ptType 0 or 1 into
 * the current key layout, and getEntityJson3 then merges the identifier entries into "v_com".
 */
package app.event.convert;

import app.config.RemoteDataConfig;
import app.db.CacheItem;
import app.event.AnalyticsEvent;
import app.event.TimedEvent;
import app.event.EventHelper;
import app.trace.TraceEvent2;
import app.log.Logger;
import c.e.a.h.identifier.IdentifierSource;
import c.e.a.h.identifier.JsonParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GDPR数据转换
 */
public final class GdprConverter extends BaseConverter {

    /**
     * dataType is written into common params as "dtype". The value 101 also makes
     * adaptEventParams2 store event_time as a string.
     */
    public final int dataType;

    public GdprConverter(final int dataType) {
        this.dataType = dataType;
    }

    @Override
    public CacheItem getSessionEntity2(final IdentifierSource identifierSource,
        final RemoteDataConfig config) {
        CacheItem entity = super.getSessionEntity2(identifierSource, config);
        // This is set after the base call returns, so the session gets protocol version 2 even
        // when encryption failed and the overridden encryptEntity never reached its own setter.
        entity.setProtocolVersion(2);
        return entity;
    }

    @Override
    public JSONObject buildCommonParams(final IdentifierSource identifierSource,
        final RemoteDataConfig config,
        int type) {
        JSONObject data = super.buildCommonParams(identifierSource, config, type);
        JsonParams builder = identifierSource.getJsonSource();
        // "se" carries identifierSource.getTimestamp() as a string, matching the string that
        // adaptCommonParams2 makes from an old "session_id".
        builder.putString(data, "se",
            String.valueOf(identifierSource.getTimestamp()));
        builder.putString(data, "dtype", String.valueOf(dataType));
        return data;
    }

    /**
     * 适配JSON参数
     *
     * @param out 通参
     * @param sessionItem session实体
     * @return json
     */
    @Override
    public JSONObject adaptCommonParams2(JSONObject out, CacheItem sessionItem,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config) {
        // ptType 0 first strips the count keys, then renames and sets dtype. ptType 1 only renames
        // and sets dtype. Any other ptType returns the JSON unchanged. Example: ptType 1 with
        // {"session_id":7} becomes {"se":"7","dtype":"<dataType>"}.
        int version = sessionItem.getPtType();
        switch (version) {
            case 1:
                break;
            case 0: {
                Map<String, Integer> map = identifierSource.getCounts();
                for (String key : map.keySet()) {
                    if (out.has(key)) {
                        out.remove(key);
                    }
                }
            }
            break;
            default:
                return out;
        }
        try {
            if (out.has("session_id")) {
                out.put("se",
                    String.valueOf(out.remove("session_id")));
            }
            // dtype is overwritten with this converter's dataType, not the value stored in the
            // session.
            out.put("dtype", String.valueOf(dataType));
        } catch (JSONException e) {
            if (Logger.errorEnabled) {
                Logger.info("GDPRConverter", "adaptCommonParams()", e);
            }
        }
        return out;
    }

    /**
     * 适配JSON参数
     *
     * @param eventJson 事件数据
     * @param eventItem 事件实体
     * @return json
     */
    @Override
    public JSONObject adaptEventParams2(JSONObject eventJson, CacheItem eventItem, CacheItem sessionItem,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config) {
        // Only ptType 0 and 1 are adapted; other values pass through untouched.
        int version = eventItem.getPtType();
        switch (version) {
            case 0:
            case 1:
                break;
            default:
                return eventJson;
        }
        try {
            JSONObject ext_com;
            // The existing "v_com" is reused, or a new one is attached so that the puts below land
            // inside eventJson.
            if (eventJson.has("v_com")) {
                ext_com = eventJson.getJSONObject("v_com");
            } else {
                ext_com = new JSONObject();
                eventJson.put("v_com", ext_com);
            }
            if (eventJson.has("userid")) {
                ext_com.put("userid", eventJson.remove("userid"));
            }
            // ptType 0 takes entries for config.getVersionStatus() directly. ptType 1 resolves the
            // flags through the item, session and config chain.
            if (version == 0) {
                Map<String, String> map = identifierSource
                    .getEntries(config.getVersionStatus(), config.isStrategyAllowed(), true);
                identifierSource.getJsonSource().putAll(ext_com, map);
            } else {
                int ptType = resolvePtType(eventItem, sessionItem, config);
                Map<String, String> map = identifierSource
                    .getEntries(ptType, config.isStrategyAllowed(), true);
                identifierSource.getJsonSource().putAll(ext_com, map);
            }
            // An empty "v_com" is removed so that no empty object is uploaded.
            if (ext_com.length() <= 0) {
                eventJson.remove("v_com");
            }

            // The old "trace_id" key is renamed to "tr", the key that getEventJson2 writes for
            // trace events.
            if (eventJson.has("trace_id")) {
                eventJson.put("tr",
                    eventJson.remove("trace_id"));
            }

            if (dataType == 101) {
                if (eventJson.has("event_time")) {
                    eventJson.put("event_time",
                            String.valueOf(eventJson.remove("event_time")));
                }
            }

        } catch (JSONException e) {
            if (Logger.errorEnabled) {
                Logger.info("GDPRConverter", "adaptEventParams()", e);
            }
        }
        return eventJson;
    }

    @Override
    public JSONObject getEventJson2(final AnalyticsEvent event,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config) {
        JSONObject out = null;
        try {
            JSONObject eventObject = new JSONObject();
            JsonParams builder = identifierSource.getJsonSource();
            builder.putString(eventObject, "nt", event.getAppId());
            builder.putString(eventObject, "nn", event.getPackageName());
            builder.putString(eventObject, "event_time",
                String.valueOf(event.getCreateTime()));
            builder.putString(eventObject, "event_id", event.getEventId());
            // "index" is an int from EventHelper.getId, while the other header fields are written
            // as strings.
            builder.putInt(eventObject, "index", EventHelper.getId(event));

            // Timed events add "duration" and "start_time", and trace events add "tr" and, when
            // present, a nested "preparams" object.
            if (event instanceof TimedEvent) {
                builder.putString(eventObject, "duration",
                        ((TimedEvent) event).getDuration());
                builder.putString(eventObject, "start_time",
                        ((TimedEvent) event).getStartTime());

            } else if (event instanceof TraceEvent2) {
                builder.putString(eventObject, "tr",
                        ((TraceEvent2) event).getTraceId());
                Map<String, String> preParams = ((TraceEvent2) event).getCommitPierceParams();
                if (preParams != null) {
                    builder.putObject(eventObject, "preparams",
                            builder.toJson2(preParams));
                }
            }

            if (EventHelper.getParams(event) != null) {
                eventObject.put("params",
                    identifierSource.getJsonSource().toJson2(EventHelper.getParams(event)));
            }
            try {
                JSONObject extraObject = null;
                if (EventHelper.getExtParams(event) != null) {
                    extraObject = identifierSource.getJsonSource()
                            .toJson2(EventHelper.getExtParams(event));
                }

                // "ext" is attached even without ext params, carrying "foreground" set to the
                // string form of event.isSampled(). A JSONException here is only logged, and the
                // event is still built.
                if (extraObject == null) {
                    extraObject = new JSONObject();
                }
                extraObject.put("foreground", String.valueOf(event.isSampled()));
                eventObject.put("ext", extraObject);

            } catch (JSONException e) {
                Logger.warn("GDPRConverter", "convertEvent: put PARAM_EXT" + e.toString());
            }

            // Example: flags of 5 have bit 4 set, so "userid" from event.getTag() is added,
            // followed by the getEntries values for 5. Flags of 0 add no "v_com" at all.
            int version = resolveEventPtType(event, config);
            // 标识位不为0时才增加v_com
            if (version != 0) {
                JSONObject json = new JSONObject();
                // 标识位包含4时添加userid
                if ((version & 4) != 0) {
                    builder.putString(json, "userid", event.getTag());
                }
                Map<String, String> entries = identifierSource
                    .getEntries(version, config.isStrategyAllowed(), true);
                builder.putAll(json, entries);
                if (json.length() > 0) {
                    eventObject.put("v_com", json);
                }
            }
            out = eventObject;
        } catch (Exception e) {
            if (Logger.errorEnabled) {
                Logger.info("GDPRConverter", "convertEvent exception", e);
            }
        }
        return out;
    }

    /**
     * 转换多行输出数据
     *
     * @param entities 数据实体
     * @param config 配置
     * @return JSON
     */
    @Override
    public JSONObject getEventsJson(List<AnalyticsEvent> events, List<CacheItem> entities,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config) {
        JSONObject result = null;
        // Null or empty events give a null result, even when cached entities are present.
        if (events != null && events.size() > 0) {
            JSONArray list = new JSONArray();
            for (AnalyticsEvent event : events) {
                // Each event contributes its EventHelper param JSON as-is; no conversion is done
                // here.
                list.put(EventHelper.getParamJson(event));
            }

            if (entities != null && entities.size() > 0) {
                for (CacheItem item : entities) {
                    // Cached items are converted with a null session, so resolvePtType falls from
                    // the item straight to config.
                    JSONObject obj = getEntityJson3(item, null, identifierSource, config);
                    if (obj != null) {
                        list.put(obj);
                    }
                }
            }

            JSONObject data = new JSONObject();
            try {
                data.put("sen", list);
                // "common" is always freshly built with type 0 here; no stored session is
                // consulted.
                data.put("common", buildCommonParams(identifierSource, config, 0));
                result = data;
            } catch (JSONException e) {
                if (Logger.errorEnabled) {
                    Logger.info("GDPRConverter", "getEventJson()", e);
                }
            }
        }
        return result;
    }

    /**
     * 转换多行输出数据
     *
     * @param entities 数据实体
     * @param sessionItem session entity
     * @param config 配置
     * @return JSON
     */
    @Override
    public JSONObject getEntityJson2(List<CacheItem> entities, CacheItem sessionItem,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config) {
        JSONObject result = null;
        // A null or empty list gives null. Any exception while assembling also gives null for the
        // whole batch.
        if (entities != null && !entities.isEmpty()) {
            if (Logger.errorEnabled) {
                Logger.info("GDPRConverter", "getEntityJson:" + config.getAppId());
            }
            try {
                JSONObject common;
                if (sessionItem != null) {
                    // The stored session's adapted common params are preferred, with a fresh build
                    // only when there is no session.
                    common = getCommonParams(sessionItem, identifierSource, config, 0);
                } else {
                    common = buildCommonParams(identifierSource, config, 0);
                }
                JSONArray list = new JSONArray();
                for (CacheItem item : entities) {
                    JSONObject obj = getEntityJson3(item, sessionItem, identifierSource, config);
                    // Items whose conversion returned null are silently left out of "sen".
                    if (obj != null) {
                        list.put(obj);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("sen", list);
                data.put("common", common);
                if (Logger.debugEnabled) {
                    Logger.info("GDPRConverter", "getEntityJson:" + data);
                }
                result = data;
            } catch (Exception e) {
                if (Logger.errorEnabled) {
                    Logger.info("GDPRConverter", "getEntityJson()", e);
                }
            }
        }
        return result;
    }

    @Override
    public JSONObject getEntityJson3(CacheItem eventItem, CacheItem sessionItem,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config) {
        // After the base decrypt and adapt, the entries for the resolved flags are merged into
        // "v_com". If that merge throws, the item is dropped by returning null.
        JSONObject data = super.getEntityJson3(eventItem, sessionItem, identifierSource, config);
        if (null != data) {
            final int ptType = resolvePtType(eventItem, sessionItem, config);
            Map<String, String> map = identifierSource
                .getEntries(ptType, config.isStrategyAllowed(), true);
            if (map != null && map.size() > 0) {
                try {
                    JSONObject v_com;
                    if (data.has("v_com")) {
                        v_com = data.getJSONObject("v_com");
                    } else {
                        v_com = new JSONObject();
                        data.put("v_com", v_com);
                    }
                    identifierSource.getJsonSource().putAll(v_com, map);
                    if (v_com.length() <= 0) {
                        data.remove("v_com");
                    }
                } catch (Throwable th) {
                    data = null;
                }
            }
        }
        return data;
    }

    @Override
    public CacheItem encryptEntity(CacheItem entity, boolean encrypted) throws Exception {
        // Protocol version 2 is set whether or not the data was encrypted. If the base call
        // throws, it is not set and the exception propagates.
        entity = super.encryptEntity(entity, encrypted);
        entity.setProtocolVersion(2);
        if (Logger.errorEnabled) {
            Logger.debug("GDPRConverter",
                "encrypt() protocol: " + entity.getProtocol() + ", ptType: "
                    + entity.getPtType() + ", ptIndex: " + entity.getPtIndex());
        }
        return entity;
    }
}
