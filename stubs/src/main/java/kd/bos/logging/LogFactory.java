/*
 * Stand-in of the platform's log factory (not the platform itself): lines go to java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (message, args) -> logger.fine(() -> message + " " + java.util.Arrays.toString(args));
    }
}
