/*
 * A TraceStashApi that does nothing: it returns null for the trace id and pierce params, returns
 * false for removal and caching, and keeps no state.
 */
package app.trace.stash;

import app.event.AnalyticsEvent;

import java.util.Map;

public class NullTraceStash implements TraceStashApi {
  @Override
  public String getTraceId2(boolean sync) {
    return null;
  }

  @Override
  public Map<String, String> getCommitPierceParams2() {
    return null;
  }

  @Override
  public void removeTrace(AnalyticsEvent event) {

  }

  @Override
  public boolean removeFirstTrace(String nativeTraceId) {
    return false;
  }

  @Override
  public void makeTrace(AnalyticsEvent event) {

  }

  @Override
  public boolean cacheTraceEvent(String traceId, String traceS) {
    return false;
  }
}
