package app.warn;

import app.event.AnalyticsEvent;

import java.util.List;

/**
 * A holder of pending warning data that can hand it back as events for upload.
 */
public interface WarnSource {

    /**
     * read out data from storage
     * @param delete whether delete entries after read out
     * @return {@link WarnEvent} list, empty if no data
     */
    List<AnalyticsEvent> query(boolean delete);
    /**
     * commit pending data
     * @return {@literal true} after add cache,
     * otherwise {@literal false} for any reason.
     */
    boolean commitAll();
}
