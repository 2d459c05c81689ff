// Stand-in for the host platform's logger.
package kd.bos.logging;

public interface Log {
    boolean isDebugEnabled();

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);
}
