package app.db;

import app.config.RemoteDataConfig;
import java.util.List;

/**
 * Everything is keyed by event type. CacheItem entries are inserted, queried, updated and deleted
 * per type, while single EventRecord rows are addressed by type and integer id.
 */
public interface CacheStore {

    /**
     * 插入某种类型事件数据
     *
     * @param type    事件类型
     * @param item    事件数据
     * @param setting 事件配置
     */
    int insertEntry(String type, CacheItem item, RemoteDataConfig setting);

    /**
     * 插入单行数据
     *
     * @param type 事件类型
     * @param item 事件记录
     */
    int insertRecord(String type, EventRecord item);

    /**
     * 查询记录
     *
     * @param type 事件类型
     * @param id   事件id
     * @return 查询到的事件记录
     */
    EventRecord getRecord(String type, int id);

    /**
     * 查询某种类型的事件
     *
     * @param type 事件类型
     * @param out 返回列表
     * @return 事件列表
     */
    List<CacheItem> queryEntries(String type, List<CacheItem> out);

    /**
     * 检测某类型事件是否存在
     * @param type 事件类型
     */
    boolean exists(String type);

    /**
     * 删除某种类型的事件
     *
     * @param type 事件类型
     */
    int deleteKey(String type);

    /**
     * 更新事件
     *
     * @param type    事件类型
     * @param changes 要更新的事件列表
     */
    int updateEntries(String type, List<CacheItem> changes);

    /**
     * 更新单个事件
     *
     * @param type 事件类型
     * @param item 事件数据
     */
    int updateRecord(String type, EventRecord item);

    /**
     * 获取指定事件的总数
     *
     * @param type 事件类型
     * @return 当前事件总数
     */
    int count(String type);
}
