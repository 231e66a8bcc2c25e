/*
 * Chooses an EventConverter from the stored protocol number, passing dataType through to the
 * converter. Protocols 0 and 1 both map to OriginConverter, and protocol 2 maps to GdprConverter.
 * Any other protocol gets an anonymous converter whose five methods all throw
 * UnsupportedMethodException. Callers therefore get a failure as soon as they use a record with an
 * unknown protocol, instead of a null converter.
 */
package app.event.convert;

import app.config.RemoteDataConfig;
import app.db.CacheItem;
import app.event.error.UnsupportedMethodException;
import app.event.AnalyticsEvent;
import c.e.a.h.identifier.IdentifierSource;

import java.util.List;

import org.json.JSONObject;

/**
 * 转换器工厂
 */
public class ConverterFactory {

    public static EventConverter createConverter(final int protocol, final int dataType) {
        switch (protocol) {
            // Protocols 0 and 1 share one converter; only dataType distinguishes the instances.
            case 0:
            case 1:
                return new OriginConverter(dataType);

            case 2:
                return new GdprConverter(dataType);

            default:
                // The fallback never returns data. Each method throws, naming the called method in
                // the exception message.
                return new EventConverter() {
                    @Override
                    public CacheItem getSessionEntity2(IdentifierSource identifierSource,
                        RemoteDataConfig config) {
                        throw new UnsupportedMethodException("getSessionEntity()");
                    }

                    @Override
                    public JSONObject getEventJson2(AnalyticsEvent event,
                        IdentifierSource identifierSource, RemoteDataConfig config) {
                        throw new UnsupportedMethodException("getEventJson()");
                    }

                    @Override
                    public JSONObject getEventsJson(List<AnalyticsEvent> events,
                        List<CacheItem> entities,
                        IdentifierSource identifierSource,
                        RemoteDataConfig config) {
                        throw new UnsupportedMethodException("getEventsJson()");
                    }

                    @Override
                    public JSONObject getEntityJson2(List<CacheItem> entities,
                        CacheItem sessionItem,
                        IdentifierSource identifierSource,
                        RemoteDataConfig config) {
                        throw new UnsupportedMethodException("getEntityJson()");
                    }

                    @Override
                    public CacheItem getEventEntity2(AnalyticsEvent event, int seqId,
                        IdentifierSource identifierSource,
                        RemoteDataConfig config) {
                        throw new UnsupportedMethodException("getEventEntity()");
                    }
                };
        }
    }
}
