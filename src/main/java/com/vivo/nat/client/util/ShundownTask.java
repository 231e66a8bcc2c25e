/*
 * Tears down client state in this order: TCP receiver, TCP sockets, UDP side. It then clears the
 * registration info and stops and drops the ping task.
 */
package com.vivo.nat.client.util;

import com.vivo.nat.client.model.UdpReqFactory;
import com.vivo.nat.client.tcp.TcpClientReceiver;
import com.vivo.nat.client.tcp.TcpSocketFactory;

public class ShundownTask {


    public static void clear() {
        //将返回的信息进行清除
        //1.关闭tcpclient监听
        TcpClientReceiver.shutdown();
        //2.关闭tcpsocket存储
        TcpSocketFactory.shutdown();
        //3.关闭udp心跳,并且关闭心跳定时器
        UdpReqFactory.shutdown();
        //4. 清除各种变量
        Constants.REG_INFO = null;
        //5.停止ping任务
        Constants.PING_TASK.shutdown();
        Constants.PING_TASK = null;
    }

}
