package security.crypto;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 安全组件异常，根据不同errorCode进行细分
 *
 */
public class CryptoException extends Exception {

    /** 501:输入参数无效，不允许输入空串空数组 */
    public static final int JVQ_ERROR_INVALID_INPUT = 501;

    /** 502:未初始化 */
    public static final int JVQ_ERROR_NOT_INIT = 502;

    /** 503:未初始化或初始化失败 */
    public static final int JVQ_ERROR_INIT_FAILED = 503;

    /** 504:url长度问题 */
    public static final int JVQ_ERROR_URL_LEN = 504;

    /** 505:解密时header解析出错，或header中的packageName为空 */
    public static final int JVQ_ERROR_CRYPTO_HEADER = 505;

    /** 506:解密时body为空 */
    public static final int JVQ_ERROR_CRYPTO_BODY = 506;

    /** 507:待加密数据长度大于10M */
    public static final int JVQ_ERROR_EK_ENCRYPT_INPUT_LEN = 507;

    /** 508:待解密数据长度大于10M + 16 */
    public static final int JVQ_ERROR_EK_DECRYPT_INPUT_LEN = 508;

    /** 509:客户端加解密时需要传递的加解密模式发生了错误 */
    public static final int JVQ_ERROR_ENCRYPT_TYPE = 509;

    /** 510:客户端加解密时需要传递的keytoken和keyversion是否齐全 */
    public static final int JVQ_ERROR_ENCRYPT_KEY = 510;

    /** 520:未知 */
    public static final int JVQ_ERROR_UNKNOWN = 520;

    /**
     * Every constructor sets this to one of the JVQ_ERROR_* codes. setErrorCode can still change
     * it after construction.
     */
    private int mErrorCode;

    /**
     * This leaves the detail message null, so only the code identifies the failure.
     */
    public CryptoException(int errorCode){
        super();
        this.setErrorCode(errorCode);
    }
    /**
     * Constructs a new {@code Exception} that includes the current stack
     * trace, the specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     * @param errorCode     the code about exception.
     */
    public CryptoException(String detailMessage, Throwable throwable, int errorCode) {
        super(detailMessage, throwable);
        this.setErrorCode(errorCode);
    }

    /**
     * Constructs a new {@code Exception} that includes the current stack
     * trace, the specified detail message and the specified cause.
     *
     * @param throwable the cause of this exception.
     * @param errorCode the code about exception.
     */
    public CryptoException(Throwable throwable, int errorCode) {
        // As with Exception(Throwable), the detail message becomes the cause's toString().
        super(throwable);
        this.setErrorCode(errorCode);
    }

    /**
     * Constructs a new {@code Exception} that includes the current stack
     * trace and the specified detail message.
     * @param detailMessage
     *            the detail message for this exception.
     * @param errorCode the code about exception.
     */
    public CryptoException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.setErrorCode(errorCode);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    @Override
    public void printStackTrace(PrintWriter err) {
        // Both printStackTrace overrides write the code on its own line before the standard trace,
        // so a printed trace always carries the code.
        err.println("ErrorCode = " + CryptoException.this.getErrorCode());
        super.printStackTrace(err);
    }

    @Override
    public void printStackTrace(PrintStream err) {
        err.println("ErrorCode = " + CryptoException.this.getErrorCode());
        super.printStackTrace(err);
    }
}
