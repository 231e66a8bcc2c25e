package app.event.convert;

import app.config.RemoteDataConfig;
import app.db.CacheItem;
import app.event.AnalyticsEvent;
import c.e.a.h.identifier.IdentifierSource;

import java.util.List;

import org.json.JSONObject;

/**
 * 多样化数据转换
 */
public interface EventConverter {

    /**
     * 获取完整Session实体
     *
     * @return session实体
     */
    CacheItem getSessionEntity2(final IdentifierSource identifierSource,
        final RemoteDataConfig config);

    /**
     * 获取Event对应的JSON实体
     *
     * @param event 数据实体
     * @param config 配置
     * @return JSONObject
     */
    JSONObject getEventJson2(final AnalyticsEvent event,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config);

    /**
     * 转换多行输出数据
     *
     * @param events 数据实体
     * @param config 配置
     * @return JSON
     */
    JSONObject getEventsJson(List<AnalyticsEvent> events, List<CacheItem> entities,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config);

    /**
     * 获取Event对应的JSON实体
     *
     * @param entities 数据实体
     * @param config 配置
     * @return JSON
     */
    JSONObject getEntityJson2(List<CacheItem> entities,
        CacheItem sessionItem,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config);

    /**
     * 获取Event Entity
     * @param event 数据实体
     * @param seqId 缓存数据唯一标识
     * @param config 配置
     * @return CacheItem
     */
    CacheItem getEventEntity2(final AnalyticsEvent event, final int seqId,
        final IdentifierSource identifierSource,
        final RemoteDataConfig config);

}
