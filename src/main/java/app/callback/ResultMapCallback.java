package app.callback;

import java.util.Map;

/**
 * DESC:返回 Map 类型结果集
 */

public interface ResultMapCallback {
    /**
     * 返回 Map 类型结果集
     *
     * @param map Map 类型结果集
     */

    void onResult(Map<String, String> map);
}
