package rtc.callback;

/**
 * @ClassName ResultCallback
 * @Description 结果回调
 */
public interface ResultCallback {

    /**
     * Takes a plain int, so the meaning of each value comes from whoever calls it.
     */
    void onResult(int result);
}
