/*
 * Keeps the process-wide initialization state in a lazily created singleton. init stores the first
 * config it receives, sets SecurityCryptor.initClass, and sets loaded and initialized only when
 * the native library reports it is loaded. Later calls only copy the option flags. checkInited,
 * which the cipher classes call, requires both a stored config and the initialized flag.
 */
package security.crypto;

import com.vivo.security.jni.SecurityCryptor;

import security.crypto.util.SecurityLog;

/**
 * 安全组件初始化器
 *
 */
public class SecurityInitializer {

    /** 安全组件配置对象 */
    private SecurityConfig config = null;

    /**
     * volatile makes a fully constructed instance visible to threads that pass the first null
     * check without taking the lock.
     */
    private static volatile SecurityInitializer instance = null;

    public static SecurityInitializer getInstance() {
        if (instance == null) {
            synchronized (SecurityInitializer.class) {
                if (instance == null) {
                    instance = new SecurityInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * 根据配置进行初始化
     * @param config 安全组件配置对象
     * @return 是否初始化成功
     */
    public boolean init(SecurityConfig config, boolean force) throws CryptoException {
        if (config == null) {
            throw new CryptoException("configuration is null!", CryptoException.JVQ_ERROR_INVALID_INPUT);
        }

        // 已初始化时只更新配置项
        if (this.isInited()) {
            // Once isInited is true, only the option flags change and the stored loaded value is
            // returned. The force argument is not read.
            this.config.optionC = config.optionC;
            this.config.optionD = config.optionD;

            return this.config.loaded;
        }
        try {

            // The config is stored before the library check. If the library is not loaded, the
            // config stays set while initialized stays false, so checkInited returns false and
            // isInited also stays false, which lets a later init call retry.
            this.config = config;

            SecurityCryptor.initClass = true;
            if (!SecurityCryptor.isLoadSoOK) {
                return false;
            }
            this.config.loaded = true;
            initialized = true;

            return true;
        } catch (Throwable t){
            t.printStackTrace();

            SecurityLog.error(TAG, "initSecurityData failed! security_data.png not exist?", t);
            throw new CryptoException(t, CryptoException.JVQ_ERROR_UNKNOWN);
        }

    }

    private boolean initialized = false;

    /**
     * SecurityInit.doInitialize replaces this tag with one that ends in the package name.
     */
    public static String TAG = "MobileAgentManager";
    /**
     * 判断安全组件是否初始化
     */
    public boolean isInited(){
        return this.config != null && SecurityCryptor.isLoadSoOK;
    }
    /**
     * 检查安全组件是否初始化通过
     */
    public boolean checkInited(){

        if(this.config == null) {
            SecurityLog.debug(TAG, "checkInited SecuritySDK is not inited!");
            return false;
        }

        if(!this.initialized) {
            SecurityLog.debug(TAG, "checkInited SecuritySDK init failed!");
            return false;
        }
        return true;
    }
}
