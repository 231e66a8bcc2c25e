/*
 * Static entry points that initialize, start and release the shared MobileAgentManager singleton,
 * whose initialized state SecurityCipher checks before most of its operations.
 */
package com.vivo.security;

import android.content.Context;

/**
 * SecurityInit类
 */
public class SecurityInit {
    /**
     * 使用默认配置初始化
     *
     * @param context
     * @return 返回true表示初始化成功，返回false表示init失败
     * @throws JVQException
     */
    public static boolean initialize(Context context) throws JVQException {
        boolean isInit;
        // A null context yields false without touching the manager; otherwise a default
        // Configuration is built from the application context.
        if (null != context) {
            Context mContext = context.getApplicationContext();
            Configuration configuration = new Configuration.Builder(mContext).build();
            isInit = MobileAgentManager.getInstance().init(configuration);
        } else {
            isInit = false;
        }
        return isInit;
    }

    /**
     * No null check is made here; the configuration goes straight to the manager.
     */
    public static boolean initialize(Configuration configuration) throws JVQException {
        return MobileAgentManager.getInstance().init(configuration);
    }


    /**
     * 释放资源
     */
    public static void freeResource(){
        MobileAgentManager.getInstance().freeResource();
    }

    public  static void startIdentity() throws JVQException{
        MobileAgentManager.getInstance().initIdentity();
    }
}
