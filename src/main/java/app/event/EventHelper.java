/*
 * Static entry points that forward plain setters to an event. They also keep three extra values in
 * the event's attribute map under fixed keys: an EventConfig, a param JSON object and a param
 * length. The getters read those keys back and cast, so each key must hold only the type its
 * setter writes. The upload, flag and network checks all read the stored EventConfig, so an event
 * with no config falls back to its origin type or the app defaults.
 */
package app.event;

import androidx.annotation.NonNull;

import app.config.EventConfig;
import app.config2.NetworkUtils2;

import java.util.Map;

import org.json.JSONObject;

public class EventHelper {
  // pojo setter

  public static void setPackageName(AnalyticsEvent event, String packageName) {
    event.setPackageName(packageName);
  }
  public static void setAppId(AnalyticsEvent event, String appId) {
    event.setAppId(appId);
  }
  public static void setTag(AnalyticsEvent event, String tag) {
    event.setTag(tag);
  }
  public static void setSampled(AnalyticsEvent event, boolean sampled) {
    event.setSampled(sampled);
  }
  public static void setOriginType(AnalyticsEvent event, int type) {
    event.setOriginType(type);
  }
  // attribute setter

  public static void setParamLength(@NonNull AnalyticsEvent event, @NonNull int paramLength) {
    // The int is boxed to Integer, which getParamLength unboxes.
    event.putAttribute("com.vivo.analytics.param_length", paramLength);
  }
  public static void setEventConfig(AnalyticsEvent event, EventConfig eventConfig) {
    event.putAttribute("com.vivo.analytics.event_config", eventConfig);
  }
  public static void putParamJson(String key, @NonNull AnalyticsEvent event, @NonNull JSONObject jsonObject) {
    event.putAttribute("com.vivo.analytics.param_json", jsonObject);
  }
  // attributes getter
  public static EventConfig getEventConfig(AnalyticsEvent analyticsEvent) {
    Object value = analyticsEvent.getAttribute("com.vivo.analytics.event_config");
    // Returns null when nothing was stored. A value of another type under this key throws
    // ClassCastException.
    EventConfig eventConfig = (EventConfig) value;
    return eventConfig;
  }
  public static JSONObject getParamJson(@NonNull AnalyticsEvent event) {
    Object attribute = event.getAttribute("com.vivo.analytics.param_json");
    JSONObject paramJson = (JSONObject) attribute;
    return paramJson;
  }

  public static int getParamLength(@NonNull AnalyticsEvent event) {
    Object attribute = event.getAttribute("com.vivo.analytics.param_length");
    // A missing attribute reads as 0.
    if(attribute == null) {
      return 0;
    }
    return (int)attribute;
  }



  public static Map<String, String> getParams(AnalyticsEvent event) {
    return event.getParams();
  }
  public static Map<String, String> getExtParams(AnalyticsEvent event) {
    return event.getExtParams();
  }
  /**
   * Without a config only origin type 11 uploads, so origin 11 returns true and origin 3 returns
   * false. With a config, its shouldReport decides.
   */
  public static boolean shouldUpload(AnalyticsEvent event) {
    EventConfig eventConfig = getEventConfig(event);
    if(eventConfig == null) {
      return event.getOriginType() == 11;
    }else {
      return eventConfig.shouldReport(event);
    }
  }
  /**
   * Returns the config's isFlowLimitWhite flag, or false when no config is stored. isConfigEnabled
   * computes the same value.
   */
  public static boolean isConfigCompressed(AnalyticsEvent event) {
    EventConfig eventConfig = getEventConfig(event);
    EventConfig bConfig = eventConfig;
    return bConfig !=null && bConfig.isFlowLimitWhite();
  }

  public static boolean isConfigFlagged(AnalyticsEvent event) {
    EventConfig eventConfig = getEventConfig(event);
    EventConfig bConfig = eventConfig;
    return bConfig !=null && bConfig.isForbid();
  }
  public static void cancelEvent(AnalyticsEvent event) {
    event.cancel();
  }
  public static boolean isConfigEnabled(@NonNull AnalyticsEvent event) {
    EventConfig eventConfig = getEventConfig(event);
    EventConfig bConfig = eventConfig;
    if(bConfig == null) {
      return false;
    }else {
      return bConfig.isFlowLimitWhite();
    }
  }

  /**
   * True when the event may not go out on this network. Checks run in order: network state 1
   * (Wi-Fi) is never limited. A network that is not ready is. After that the event's config
   * decides, and with no config the app's net type 1 (Wi-Fi only) limits.
   */
  public static boolean isNetLimited(AnalyticsEvent event, int networkState, int defaultNetType) {
    if(networkState == 1) {
      return false;
    }
    if(!NetworkUtils2.isNetworkReady()) {
      return true;
    }
    // Example: networkState 2 on a ready network with no config and defaultNetType 1 returns true.
    // With defaultNetType 0 it returns false.
    EventConfig eventConfig = getEventConfig(event);
    if(eventConfig != null) {
      return eventConfig.isNetLimited();
    }else {
      return defaultNetType == 1;
    }
  }

  public static int getId(AnalyticsEvent event) {
    // -1 marks a null event. Sequence ids start at 1, so -1 cannot clash with one until the
    // counter wraps.
    if(event == null) {
      return -1;
    }
    return event.getId();
  }

}
