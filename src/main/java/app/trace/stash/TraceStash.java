/*
 * Keeps a short ordered queue of recent category-101 trace events of type two, and derives from it
 * the trace id and the prefixed pierce params stamped onto each new trace event. makeTrace first
 * stamps the event from the queue as it stood, then appends the event itself and drops the oldest
 * entry so at most five remain. Entries leave the queue by event index through removeTrace, or
 * through removeFirstTrace, using a trace id that cacheTraceEvent mapped earlier to an event id.
 */
package app.trace.stash;

import android.text.TextUtils;

import app.event.AnalyticsEvent;
import app.log.Logger;
import app.trace.TraceEvent2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TraceStash implements TraceStashApi {
  /**
   * 缓存的 trace 队列，最多保留 5 条
   */
  public LinkedList<TraceEntry> traceStack = new LinkedList<>();

  /**
   * key：traceId
   * value：需要从队列中移除的事件 id
   */
  public Map<String, String> cachedTraceEvents = new HashMap<>();

  @Override
  public void removeTrace(AnalyticsEvent event) {
    // Only category 101 events of trace type two are queued, so other events are ignored. The
    // first entry whose index matches the event id is removed, and the break ends iteration right
    // after the removal.
    if (event.getCategory() == 101 && ((TraceEvent2) event).isTraceTypeTwo()) {
      for (TraceEntry r : traceStack) {
        if (r.getIndex() == event.getId()) {
          traceStack.remove(r);
          break;
        }
      }
    }
  }

  @Override
  public void makeTrace(AnalyticsEvent event) {
    if (event.getCategory() == 101) {
      if (Logger.DEBUG) Logger.debug("TraceStash", "makeTrace:" + event.getEventId());
      // The id and params are attached before the event is queued, so they describe only the
      // earlier entries, not the event itself.
      attachTraceId(event);
      TraceEvent2 traceEvent2 = (TraceEvent2) event;
      if (traceEvent2.isTraceTypeTwo()) {
        // 超出 5 条时移除最早的一条
        if (traceStack.size() > 4) {
          traceStack.removeFirst();
        }
        TraceEntry entry = new TraceEntry(event.getId(), event.getEventId(), traceEvent2.getPierceParams());
        traceStack.add(entry);
      }
    }
  }

  /**
   * 为trace事件附加Id
   */
  public final void attachTraceId(AnalyticsEvent event) {
    String traceId = getTraceId2(false);
    TraceEvent2 traceEvent2 = (TraceEvent2) event;
    traceEvent2.setTraceId(traceId);
    if (traceEvent2.isInterceptPierce()) {
      traceEvent2.setCommitPierceParams(getCommitPierceParams2());
    }
  }

  @Override
  public String getTraceId2(boolean sync) {
    // With sync true, the loop walks a copy of the queue instead of the live list.
    LinkedList<TraceEntry> p = sync ? new LinkedList<>(traceStack) : traceStack;
    if (p.isEmpty()) {
      return "";
    }
    StringBuilder stringBuilder = new StringBuilder();
    // Event ids are joined oldest first with "-"; e.g. entries "a", "b", "c" give "a-b-c". An
    // empty queue gives the empty string, not null.
    for (TraceEntry r : p) {
      stringBuilder.append(r.getEventId()).append("-");
    }
    if (stringBuilder.length() > 0) {
      stringBuilder.deleteCharAt(stringBuilder.length() - 1);
    }
    String traceId = stringBuilder.toString();
    if (Logger.DEBUG) Logger.debug("TraceStash", "getTraceId():" + traceId);
    return traceId;
  }

  @Override
  public boolean cacheTraceEvent(String traceId, String traceS) {
    if (Logger.DEBUG) Logger.debug("TraceStash", "cacheTraceEvent: " + traceId + "," + traceS);
    if (TextUtils.isEmpty(traceId) || TextUtils.isEmpty(traceS)) {
      return false;
    }
    // A later call with the same traceId replaces the earlier mapping.
    cachedTraceEvents.put(traceId, traceS);
    return true;
  }

  @Override
  public Map<String, String> getCommitPierceParams2() {
    // Returns an empty map, never null, when nothing is queued.
    Map<String, String> params = new HashMap<>();
    if (traceStack != null && !traceStack.isEmpty()) {
      int size = traceStack.size();
      for (int i = 0; i < size; i++) {
        StringBuilder builder = new StringBuilder();
        // Entry i is marked by size - i "@" signs. With three entries, the oldest entry's keys get
        // "@@@" and the newest's get "@", so key "k" of the newest becomes "@k". The distinct
        // prefixes keep keys from different entries apart.
        for (int k = 0; k < size - i; k++) {
          builder.append("@");
        }
        String symbols = builder.toString();
        Map<String, String> item = traceStack.get(i).getParams();
        if (item != null) {
          if (Logger.VERBOSE) Logger.debug("TraceStash", "getCommitPierceParams: " + item);
          for (Map.Entry<String, String> entry : item.entrySet()) {
            params.put(symbols + entry.getKey(), entry.getValue());
          }
        }
      }
      if (Logger.VERBOSE) Logger.debug("TraceStash", "getCommitPierceParams():" + params);
    }
    return params;
  }

  @Override
  public boolean removeFirstTrace(String traceId) {
    if (Logger.DEBUG) Logger.debug("TraceStash", "removeFirstTrace: " + traceId);
    if (traceStack == null || traceStack.isEmpty()) {
      return false;
    }
    // Looks up the event id cached for this trace id; the mapping itself stays in
    // cachedTraceEvents.
    String lastTrace = cachedTraceEvents.get(traceId);
    if (lastTrace == null || lastTrace.length() == 0) {
      return false;
    }

    for (TraceEntry entry : traceStack) {
      if (lastTrace.equals(entry.getEventId())) {
        traceStack.remove(entry);
        break;
      }
    }
    // Returns true once a mapping exists, whether or not a queued entry with that event id was
    // found and removed.
    return true;
  }
}
