/*
 * Contract for a trace stash: it builds trace ids and pierce params from queued events, queues and
 * removes those events, and maps trace ids to event ids.
 */
package app.trace.stash;

import app.event.AnalyticsEvent;

import java.util.Map;

import javax.annotation.Nullable;

public interface TraceStashApi {
  String getTraceId2(boolean sync);

  @Nullable
  Map<String, String> getCommitPierceParams2();

  void removeTrace(AnalyticsEvent event);

  boolean removeFirstTrace(String nativeTraceId);

  void makeTrace(AnalyticsEvent event);

  /**
   * 缓存事件
   *
   * @return true：事件成功缓存；反之，不成功
   */
  boolean cacheTraceEvent(String traceId, String traceS);
}
