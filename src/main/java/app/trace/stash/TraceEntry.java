/*
 * Holds one stashed trace step: the event's index, its event id (used when joining trace ids), and
 * its pierce params.
 */
package app.trace.stash;

import java.util.Map;

public class TraceEntry {
  public String eventId;
  public int index;
  public Map<String, String> params;

  public TraceEntry(int index, String eventId, Map<String, String> params) {
    this.index = index;
    this.eventId = eventId;
    this.params = params;
  }

  public String getEventId() {
    return eventId;
  }

  public Map<String, String> getParams() {
    return params;
  }

  public int getIndex() {
    return index;
  }
}
