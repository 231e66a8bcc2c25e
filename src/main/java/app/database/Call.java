package app.database;

/**
 * execute2 blocks for the result; enqueue2 reports it through a Callback instead.
 */
public interface Call<T> {

    /**
     * 同步调用.
     *
     * @return  查询结果
     */
    T execute2();

    /**
     * 异步调用.
     *
     * @param callback  结果回调
     */
    void enqueue2(Callback<T> callback);
}
