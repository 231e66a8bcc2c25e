package app.database;

/**
 * execute blocks for the result; enqueue reports it through a Callback instead.
 */
public interface Call<T> {

    /**
     * 同步调用.
     *
     * @return  查询结果
     */
    T execute();

    /**
     * 异步调用.
     *
     * @param callback  结果回调
     */
    void enqueue(Callback<T> callback);
}
