/*
 * Converts analytics events and cached rows into upload JSON, choosing one of two payload shapes
 * by the version number passed to the constructor. OriginConverter forwards every EventConverter
 * call to a delegate. Version 101 gets SessionConverter, whose batches are keyed "session" and
 * whose events carry trace ids and pierce params. Any other version gets TaskConverter, keyed
 * "tasks", for timed events. Both share AbstractOriginConverter, which builds a batch as an object
 * holding the event array under getKey() plus a "common" block, and rewrites rows stored in format
 * version 2 into this format's field names.
 */
package app.event.convert;

import app.config.RemoteDataConfig;
import app.db.CacheItem;
import app.event.AnalyticsEvent;
import app.event.EventHelper;
import app.event.TimedEvent;
import c.e.a.h.identifier.IdentifierSource;
import c.e.a.h.identifier.JsonParams;
import app.log.Logger;
import app.trace.TraceEvent2;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OriginConverter implements EventConverter {
  /**
   * Set once in the constructor and never replaced, so the payload shape is fixed for the life of
   * the instance.
   */
  public final EventConverter
      delegate;

  public OriginConverter(int version) {
    // Only the exact value 101 selects the session shape; e.g. 100 or 102 both fall through to the
    // task shape.
    if (version == 101) {
      delegate = new SessionConverter(version);
    } else {
      delegate = new TaskConverter(version);
    }
  }


  @Override
  public CacheItem getSessionEntity2(IdentifierSource source, RemoteDataConfig config) {
    return delegate.getSessionEntity2(source, config);
  }

  @Override
  public JSONObject getEventJson2(AnalyticsEvent event, IdentifierSource source, RemoteDataConfig config) {
    return delegate.getEventJson2(event, source, config);
  }

  @Override
  public JSONObject getEventsJson(List<AnalyticsEvent> events, List<CacheItem> entities, IdentifierSource source, RemoteDataConfig config) {
    return delegate.getEventsJson(events, entities, source, config);
  }

  @Override
  public JSONObject getEntityJson2(List<CacheItem> entities, CacheItem eventEntity, IdentifierSource source, RemoteDataConfig config) {
    return delegate.getEntityJson2(entities, eventEntity, source, config);
  }

  @Override
  public CacheItem getEventEntity2(AnalyticsEvent event, int dataType, IdentifierSource source, RemoteDataConfig config) {
    return delegate.getEventEntity2(event, dataType, source, config);
  }

  public static final class TaskConverter extends AbstractOriginConverter {
    public TaskConverter(int version) {
      super(version);
    }

    @Override
    public JSONObject getEventJson2(AnalyticsEvent event, IdentifierSource source, RemoteDataConfig config) {
      // The bit with value 4 in the version status decides whether the event's tag is sent as
      // userid; e.g. status 5 (binary 101) includes it, while status 3 (binary 011) sends an empty
      // string instead.
      boolean withTag = (config.getVersionStatus() & 4) != 0;
      JSONObject json = new JSONObject();
      JsonParams paramSource = source.getJsonSource();
      paramSource.putString(json, "nt", event.getAppId());
      paramSource.putString(json, "nn", event.getPackageName());
      // Here event_time is written as a decimal string, whereas the session shape writes it as a
      // number.
      paramSource.putString(json, "event_time", String.valueOf(event.getCreateTime()));
      // The cast assumes every event reaching this converter is a TimedEvent; any other type
      // throws ClassCastException before any JSON is returned.
      TimedEvent timedEvent = (TimedEvent) event;
      paramSource.putString(json, "duration", timedEvent.getDuration());
      paramSource.putString(json, "start_time", timedEvent.getStartTime());
      paramSource.putString(json, "event_id", event.getEventId());
      paramSource.putString(json, "userid", withTag ? event.getTag() : "");
      paramSource.putInt(json, "index", EventHelper.getId(event));
      if (EventHelper.getParams(event) != null) {
        JSONObject jsonObject =
            source.getJsonSource().toJson2(EventHelper.getParams(event));
        // A failure to attach params is only logged, so the event is still sent without them.
        try {
          json.put("params", jsonObject);
        } catch (Exception e) {
          if (Logger.DEBUG) Logger.debug("OriginConverter", "getEventJson()", e);
        }
      }

      JSONObject ext = null;
      try {
        if (EventHelper.getExtParams(event) != null) {
          ext = source.getJsonSource().toJson2(
              EventHelper.getExtParams(event));
        }
        // ext is always present in the output, created empty when the event has no extension
        // params, so the foreground flag has somewhere to go.
        if (ext == null) {
          ext = new JSONObject();
        }
        // foreground carries isSampled() as the text "true" or "false".
        ext.put("foreground", String.valueOf(event.isSampled()));
        json.put("ext", ext);

      } catch (JSONException e) {
        Logger.error("OriginConverter", "convertEvent: put PARAM_EXT" + e.toString());
      }
      return json;
    }

    @Override
    public String getKey() {
      return "tasks";
    }
  }

  public static final class SessionConverter extends AbstractOriginConverter {
    public SessionConverter(int version) {
      super(version);
    }


    @Override
    public JSONObject getEventJson2(AnalyticsEvent event, IdentifierSource source, RemoteDataConfig config) {
      // Stays null when the event is null or when a JSONException escapes the outer block, so
      // callers can receive null.
      JSONObject jsonObject = null;
      boolean withTag = (config.getVersionStatus() & 4) != 0;
      if (event != null) {
        JSONObject object = new JSONObject();
        try {
          JsonParams paramSource = source.getJsonSource();
          // 基础字段
          paramSource.putLong(object, "event_time", event.getCreateTime());
          paramSource.putString(object, "event_id", event.getEventId());
          // The event is cast to TraceEvent2 for its trace id and commit pierce params, which
          // TraceStash.attachTraceId sets on trace events.
          paramSource.putString(object, "trace_id", ((TraceEvent2) event).getTraceId());
          paramSource.putString(object, "nt", event.getAppId());
          paramSource.putString(object, "nn", event.getPackageName());
          paramSource.putString(object, "userid", withTag ? event.getTag() : "");
          paramSource.putInt(object, "index", EventHelper.getId(event));
          Map<String, String> params = EventHelper.getParams(event);
          if (params != null) {
            object.put("params", source.getJsonSource().toJson2(params));
          }
          // preparams is written only when pierce params were committed onto the event; otherwise
          // the key is absent.
          Map<String, String> preParams = ((TraceEvent2) event).getCommitPierceParams();
          if (preParams != null){
            object.put("preparams", source.getJsonSource().toJson2(preParams));
          }
          // The inner catch keeps an ext failure from discarding the event, whereas a failure
          // caught by the outer block makes the whole method return null.
          try {
            JSONObject ext = null;
            if (EventHelper.getExtParams(event) != null) {
              ext = source.getJsonSource().toJson2(
                  EventHelper.getExtParams(event));
            }
            if (ext == null) {
              ext = new JSONObject();
            }
            ext.put("foreground", String.valueOf(event.isSampled()));
            object.put("ext", ext);

          } catch (JSONException e) {
            Logger.error("OriginConverter", "convertEvent: put PARAM_EXT" + e.toString());
          }
          jsonObject = object;
        } catch (JSONException e) {
          if (Logger.DEBUG) Logger.debug("OriginConverter", "getEventJson()", e);
        }
      }
      return jsonObject;
    }

    @Override
    public String getKey() {
      return "session";
    }
  }

  public static abstract class AbstractOriginConverter extends app.event.convert.BaseConverter {
    /**
     * The same version that was given to OriginConverter; adaptEventParams2 uses it to convert
     * event_time only for the session shape (101).
     */
    public final int version;

    public AbstractOriginConverter(int version) {
      this.version = version;
    }

    @Override
    public CacheItem getSessionEntity2(IdentifierSource source, RemoteDataConfig config) {
      // Stamps format version 1 on the session entity; rows stamped 2 are the ones that
      // adaptCommonParams2 and adaptEventParams2 rewrite.
      CacheItem entity = super.getSessionEntity2(source, config);
      entity.setFormatVersion(1);
      return entity;
    }

    @Override
    public JSONObject buildCommonParams(IdentifierSource source, RemoteDataConfig config, int versionCode) {
      JSONObject jsonObject = super.buildCommonParams(source, config, versionCode);
      // session_id is the identifier source's timestamp, written as a number.
      source.getJsonSource().putLong(jsonObject, "session_id", source.getTimestamp());
      // The entries from getEntries are merged only for a nonzero version code; callers here pass
      // config.getVersionStatus(), so a status of 0 leaves them out.
      if (versionCode != 0) {
        Map<String, String> abVersion = source.getEntries(config.getVersionStatus(), config.isStrategyAllowed(), true);
        source.getJsonSource().putAll(jsonObject, abVersion);
      }
      return jsonObject;
    }

    @Override
    public JSONObject getCommonParams(CacheItem source, IdentifierSource mappingSource, RemoteDataConfig config, int versionStatus) {
      // Unlike buildCommonParams, the entries are merged unconditionally here, on top of the
      // common block rebuilt from a stored entity.
      JSONObject jsonObject = super.getCommonParams(source, mappingSource, config, versionStatus);
      Map<String, String> abVersion = mappingSource.getEntries(config.getVersionStatus(), config.isStrategyAllowed(), true);
      mappingSource.getJsonSource().putAll(jsonObject, abVersion);
      return jsonObject;
    }

    @Override
    public JSONObject adaptCommonParams2(JSONObject jsonObject, CacheItem sourceEntity, IdentifierSource mappingSource, RemoteDataConfig config) {
      // Only entities stored in format version 2 are rewritten; all others pass through unchanged.
      if (sourceEntity.getFormatVersion() == 2) {
        try {
          if (jsonObject.has("se")) {
            // The old "se" key is always removed. Its value comes back as a numeric session_id
            // only if it was a string, e.g. "1700000000" becomes 1700000000L; a value of any other
            // type is dropped.
            Object sessionId = jsonObject.remove("se");
            if (sessionId instanceof String) {
              jsonObject.put("session_id", Long.valueOf((String) sessionId));
            }
          }
          Map<String, String> abVersion = mappingSource.getEntries(config.getVersionStatus(), config.isStrategyAllowed(), true);
          mappingSource.getJsonSource().putAll(jsonObject, abVersion);
          // dtype is not part of this format and is stripped.
          if (jsonObject.has("dtype")) {
            jsonObject.remove("dtype");
          }
        } catch (JSONException e) {
          if (Logger.DEBUG) Logger.debug("OriginConverter", "adaptCommonParams()", e);
        }
      }
      return jsonObject;
    }

    @Override
    public JSONObject adaptEventParams2(JSONObject jsonObject, CacheItem eventRow, CacheItem sourceEntity, IdentifierSource mappingSource, RemoteDataConfig config) {
      // Only event rows in format version 2 are rewritten; the object is edited in place and also
      // returned.
      if (eventRow.getFormatVersion() == 2) {
        try {
          // vcom 重命名
          JSONObject vcom = null;
          // v_com is removed from the object whether or not it holds a JSONObject; a value of
          // another type fails the cast, is swallowed, and leaves vcom null.
          if (jsonObject.has("v_com")) {
            try {
              vcom = (JSONObject) jsonObject.remove("v_com");
            } catch (Throwable ignore) {

            }
          }

          // userid提升到json外边
          if (vcom != null && vcom.has("userid")) {
            // userid moves from inside v_com to the top level of the event object.
            jsonObject.put("userid", vcom.remove("userid"));
          }
          if (vcom != null && vcom.length() > 0) {
            Set<String> counts = mappingSource.getCounts().keySet();
            for (String c : counts) {
              if (vcom.has(c)) {
                vcom.remove(c);
              }
            }
          }
          // The short key tr is renamed to trace_id, with its value unchanged.
          if (jsonObject.has("tr")) {
            Object value = jsonObject.remove("tr");
            jsonObject.put("trace_id", value);
          }
          // 避免event_time被错误赋值成string类型
          if (version == 101 && jsonObject.has("event_time")) {
            Object eventTime = jsonObject.remove("event_time");
            if (eventTime instanceof String) {
              try {
                jsonObject.put("event_time", Long.valueOf((String) eventTime));
              } catch (NumberFormatException e) {
                jsonObject.put("event_time", eventTime);
                if (Logger.DEBUG) Logger.warn("OriginConverter", "rename of event_time exception", e);
              }
            } else {
              jsonObject.put("event_time", eventTime);
            }
          }

        } catch (JSONException e) {
          if (Logger.DEBUG) Logger.debug("OriginConverter", "adaptEventParams()", e);
        }
      }
      return jsonObject;
    }

    @Override
    public CacheItem encryptEntity(CacheItem sourceEntity, boolean isSession) throws Exception {
      // The content is left as is; the entity only gets updateFormat(1, 0), and the same instance
      // is returned.
      sourceEntity.updateFormat(1, 0);
      return sourceEntity;
    }

    @Override
    public JSONObject getEventsJson(List<AnalyticsEvent> taskList, List<CacheItem> eventItems, IdentifierSource identifierSource, RemoteDataConfig config) {
      // Returns null when there are no in-memory events, even if cached items are passed, so
      // cached items alone never produce a batch here.
      if (taskList != null && taskList.size() > 0) {
        JSONArray taskArray = new JSONArray();
        for (AnalyticsEvent record : taskList) {
          // In-memory events come first in the array. Cached items follow, converted with no
          // source entity, and items that convert to null are skipped.
          taskArray.put(EventHelper.getParamJson(record));
        }
        if (eventItems != null && eventItems.size() > 0) {
          for (CacheItem item : eventItems) {
            final JSONObject entityJson = getEntityJson3(item, null, identifierSource, config);
            if (entityJson != null) {
              taskArray.put(entityJson);
            }
          }
        }
        JSONObject json = new JSONObject();
        try {
          json.put(getKey(), taskArray);
          // The common block is rebuilt from the current identifier source and config, not from
          // any stored entity.
          json.put("common", buildCommonParams(identifierSource, config, config.getVersionStatus()));
        } catch (JSONException e) {
          // On a JSONException the partly filled object is still returned rather than null.
          Logger.error("OriginConverter", e.toString());
        }
        return json;
      }
      return null;
    }

    /**
     * Names the array in every batch: "tasks" or "session" in the two subclasses.
     */
    public abstract String getKey();

    @Override
    public JSONObject getEntityJson2(List<CacheItem> rows, CacheItem sourceEntity, IdentifierSource source, RemoteDataConfig config) {
      JSONObject json = null;
      // Null is returned for a null or empty list, and also when a JSONException aborts the build.
      if (rows != null && !rows.isEmpty()) {
        try {
          JSONObject commonParams = null;
          // A stored source entity supplies the common block, with the current entries merged in;
          // without one, the block is built fresh as for live events.
          if (sourceEntity != null) {
            commonParams = getCommonParams(sourceEntity, source, config,
                config.getVersionStatus());
          } else {
            commonParams = buildCommonParams(source, config, config.getVersionStatus());
          }

          JSONArray taskArray = new JSONArray();
          for (CacheItem item : rows) {
            // Each row is converted against the same source entity; rows that yield null are left
            // out, so the array may be shorter than rows.
            JSONObject reqJson = getEntityJson3(item, sourceEntity, source, config);
            if (reqJson != null) {
              taskArray.put(reqJson);
            }
          }
          JSONObject result = new JSONObject();
          result.put(getKey(), taskArray);
          result.put("common", commonParams);
          if (Logger.VERBOSE) Logger.debug("OriginConverter", "getEntityJsonString:" + result);
          json = result;
        } catch (JSONException e) {
          if (Logger.DEBUG) Logger.debug("OriginConverter", "getEntityJsonString()", e);
        }
      }

      return json;
    }
  }
}
