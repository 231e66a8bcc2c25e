package app.database;

import android.content.ContentValues;

/**
 * 表格行对象.
 *
 */
public interface Record {

    /**
     * 设置碓实体ID.
     *
     * @param id    实体ID
     */
    void setId(int id);

    /**
     * 获取实体ID.
     *
     * @return  实体ID.
     */
    int getId();

    /**
     * 填充内容值.
     *
     * @return 内容值
     */
    ContentValues applyValues(ContentValues values);
}
