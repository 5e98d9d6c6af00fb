/*
 * Stand-in of the platform's log factory (not the platform itself): logs through java.util.logging at
 * fine level, errors at warning level.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                logger.log(Level.FINE, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                logger.log(Level.INFO, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                logger.log(Level.WARNING, message, args);
            }
        };
    }
}
