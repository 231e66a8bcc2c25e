package app.transmit;

import app.core.BatchCallback;

/**
 * DESC:将数据传递到目标分析方
 */
public interface TransmitTarget extends BatchCallback {

    /**
     * 发送数据的接口
     *
     * @param event TransmitEvent
     */
    void submit(TransmitEvent event);

    /**
     * 判断 appId 对应的上传数据是否发生改变
     *
     * @param appId      参数
     * @param identifier id
     * @return 数据变化状态
     */
    boolean isNewValue(String appId, int identifier);
}
