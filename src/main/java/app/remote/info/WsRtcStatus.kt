package app.remote.info

/**
 * ws 连接状态事件通知
 */
data class WsRtcStatus(
    /**
     * 是否处于暂停状态，否则是开始或继续
     */
    var isPause: Boolean
)
