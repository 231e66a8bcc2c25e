package log;

/**
 * Constants run Debug, Info, Warning, Error, then LevelNone; reordering them changes their
 * ordinals.
 */
public enum LogLevel{
    /**
     * 日志等级.
     */
    LevelDebug,
    /**
     * 日志等级.
     */
    LevelInfo,
    /**
     * 日志等级.
     */
    LevelWarning,
    /**
     * 日志等级.
     */
    LevelError,

    /**
     * 日志等级.
     */
    LevelNone;
}
