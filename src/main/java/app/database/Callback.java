package app.database;

/**
 * onSuccess carries the result and onFailure the error; both receive the originating Call.
 */
public interface Callback<T> {

    /**
     * 查询成功.
     *
     * @param call      原始调用
     * @param result    查询结果
     */
    void onSuccess(Call<T> call, T result);

    /**
     * 查询失败.
     *
     * @param call      原始调用
     * @param throwable 异常信息
     */
    void onFailure(Call<T> call, Throwable throwable);

}
