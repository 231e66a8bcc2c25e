/*
 * Declares two error-handling policies, discard and recover, and nothing else.
 */
package log;

/**
 * 错误处理策略.
 */
public enum OnErrorPolicy {
    OnErrorDiscard,
    OnErrorRecover;
}
