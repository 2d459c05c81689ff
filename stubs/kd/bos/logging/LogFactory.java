// Stand-in for the host platform's log factory: logs through java.util.logging.
package kd.bos.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            public void debug(String message, Object... args) {
                log(Level.FINE, message, args);
            }

            public void info(String message, Object... args) {
                log(Level.INFO, message, args);
            }

            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            private void log(Level level, String message, Object... args) {
                if (logger.isLoggable(level)) {
                    Throwable thrown = args.length > 0 && args[args.length - 1] instanceof Throwable
                            ? (Throwable) args[args.length - 1] : null;
                    logger.log(level, format(message, args), thrown);
                }
            }
        };
    }

    /** Fills the message's {} placeholders with the arguments in turn. */
    private static String format(String message, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            text.append(message, from, at).append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
            from = at + 2;
        }
        return text.append(message.substring(from)).toString();
    }
}
