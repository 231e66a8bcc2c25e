/*
 * Abstract event that adds a start time and a duration, both kept as strings exactly as passed.
 * toString appends them after the base fields.
 */
package app.event;

import java.util.Map;

public abstract class TimedEvent extends AnalyticsEvent{
  public String startTime;
  public String duration;

  public TimedEvent(String eventKey, String startTime, String duration, Map<String, String> params, int originType) {
    super(eventKey, params, originType);
    this.startTime = startTime;
    this.duration = duration;
  }

  public String getDuration() {
    return duration;
  }
  public String getStartTime() {
    return startTime;
  }

  @Override public String toString() {
    return super.toString()+
            "[startTime:"+startTime+"]"+
            "[duration:"+duration+"]";
  }
}
