package app.database;

import android.database.Cursor;

/**
 * 数据实体.
 *
 */
public interface Row {
    /**
     * 创建实体
     */
    interface Creator {
        /**
         * 创建实体.
         *
         * @return 实体
         */
        Row create();
    }

    /**
     * 读取实体.
     *
     * @param cursor    内容集合
     */
    boolean readFrom(Cursor cursor);

    /**
     * 获取实体版本号.
     */
    int getVersion();
}
