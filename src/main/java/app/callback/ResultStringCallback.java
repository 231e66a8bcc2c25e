package app.callback;

/**
 * DESC:返回 String 类型结果集
 */
public interface ResultStringCallback {
    /**
     * 返回 String 类型结果集
     *
     * @param result String 类型的结果集
     */
    void onResult(String result);
}
