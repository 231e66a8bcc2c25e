package security.crypto;

import android.content.Context;

/**
 * 安全组件初始化辅助类
 *
 */
public class SecurityInit {

    /** 安全组件本地库所在路径 */
    public static String nativeLibraryDir = "";

    /**
     * 初始化
     *
     * @param context 由调用者传入
     * @return 初始化成功与否
     * @throws CryptoException 加解密失败异常
     */
    public static boolean initialize(Context context) throws CryptoException {
        // force is always passed as true.
        return initializeTimed(context, true);
    }

    /**
     * Internal function initialize security sdk
     *
     * @param context
     * @return 初始化成功与否
     */
    public static boolean doInitialize(Context context, boolean force) throws CryptoException {

        // A null context returns false without touching any state.
        if (context != null) {
            Context context_ = context.getApplicationContext();

            nativeLibraryDir = context_.getApplicationInfo().nativeLibraryDir;

            // Later log calls that use SecurityInitializer.TAG carry this package name.
            SecurityInitializer.TAG = "MobileAgentManager-" + context_.getPackageName();

            // A fresh config is built on every call. If already initialized, only its options are
            // copied, and both are false from this builder.
            return SecurityInitializer.getInstance().init((new SecurityConfig.ConfigBuilder(context_).build()), force);
        }

        return false;

    }


    /**
     * 带计时，初始化
     *
     * @param context 由调用者传入
     * @return 初始化成功与否
     * @throws CryptoException 加解密失败异常
     */
    public static boolean initializeTimed(Context context, boolean force) throws CryptoException {
        // The elapsed time is measured but does not affect the result.
        long start = System.currentTimeMillis();

        boolean result = doInitialize(context, force);

        long interval = System.currentTimeMillis() - start;

        return result;
    }
}
