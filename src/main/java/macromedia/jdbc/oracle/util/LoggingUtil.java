package macromedia.jdbc.oracle.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends finished log messages through a logger, with the logger's name as the
 * source class and the caller as the source method.
 */
public final class LoggingUtil {

    private LoggingUtil() {
    }

    public static void logMessage(Level level, Logger logger, String caller, String message) {
        logger.logp(level, logger.getName(), caller, message);
    }

    public static void logException(Level level, Logger logger, String caller, String message, Throwable t) {
        logger.logp(level, logger.getName(), caller, message, t);
    }
}
