/*
 * Carries a dispatch failure as a checked exception paired with an ErrorCode and a message.
 * Constructors without an explicit code fall back to UNKNOWERROR, and the static helpers check,
 * error and log throw it directly, so callers can validate or fail in one line.
 */
package com.vivo.nat.core.model.dispatcher;

import org.apache.logging.log4j.Logger;

/** Nat调度异常信息 */
public class NatException extends Exception {

    private static final long serialVersionUID = 1L;

    /** 错误编号 */
    private ErrorCode errorCode;

    /** 错误描述 */
    private String errorMsg;

    /**
     * 构造
     * 
     * @param errorCode 错误编号
     * @param errorMsg 错误描述
     */
    public NatException(ErrorCode errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public NatException(String errorMsg) {
        super(errorMsg);
        this.errorCode = ErrorCode.UNKNOWERROR;
        this.errorMsg = errorMsg;
    }

    public NatException(String errorMsg, Throwable cause) {
        super(errorMsg, cause);
        this.errorCode = ErrorCode.UNKNOWERROR;
        this.errorMsg = errorMsg;
    }

    /**
     * The stored errorMsg comes from cause.getMessage(), while super(cause) sets the exception
     * message to cause.toString(), so an IOException with message boom gives getMessage()
     * "java.io.IOException: boom" but getErrorMsg() "boom".
     */
    public NatException(Throwable cause) {
        super(cause);
        this.errorCode = ErrorCode.UNKNOWERROR;
        this.errorMsg = cause.getMessage();
    }

    /**
     * Throws only when state is false; for example check(id != null, INVALIDPARAMETER, msg)
     * returns silently for a non-null id.
     */
    public static void check(boolean state, ErrorCode errorCode, String msg) throws NatException {
        if (!state) throw new NatException(errorCode, msg);
    }

    public static void error(ErrorCode errorCode, String msg) throws NatException {
        throw new NatException(errorCode, msg);
    }

    /**
     * Logs the message at error level before throwing, so the log line is written even if the
     * caller later swallows the exception.
     */
    public static void log(Logger logger, ErrorCode errorCode, String msg) throws NatException {
        logger.error(msg);
        throw new NatException(errorCode, msg);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Numeric codes run 0 to 8 in declaration order, with UNKNOWERROR set apart at 99.
     */
    public enum ErrorCode {

        /** 不合法的版本号 */
        INVALIDVERSION(0),
        /** 非法的参数 */
        INVALIDPARAMETER(1),

        SIGNERROR(2),

        CONTENTTYPEERROR(3),

        DATAFORMATERROR(4),

        REQIUREDPARAMTERNOTSET(5),

        HTTPERROR(6),

        /** 其他session未注册 */
        OTHERSESSIONNOTEXISTS(7),

        NOUSEFULSERVER(8),

        /** 未知错误 */
        UNKNOWERROR(99);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
