/*
 * Holds the Application in a static field set by setApplication. getApplication logs an error when
 * the field is unset but still returns null, so callers that dereference the result fail with
 * NullPointerException.
 */
package app.util2;

import android.app.Application;

/**
 * 上下文环境持有者
 * 保存Application对象，方便sdk内部使用Application对象时调用
 */
public class ContextHolder {
    public static Application appContext;

    /**
     * 保存接口方传过来的Application对象
     *
     * @param application the APP application
     */
    public static void setApplication(Application application) {
        appContext = application;
    }
    public static Application getApplication() {
        if (appContext == null) {
            LogUtil2.error("ContextUtil", String.format("%s is null,should call VivoCastSDK.init(application) " +
                    "first,Otherwise it will trigger a NullPointerException", "Application"));
        }
        return appContext;
    }
}
