/*
 * Stand-in of the platform's log (not the platform itself): writes through java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message) {
        logger.info(message);
    }

    /**
     * Logs at FINE rather than info, so java.util.logging's default level hides it; the arguments
     * are appended to the format text, not filled into it.
     */
    public void info(String format, Object... args) {
        logger.fine(() -> format + " " + java.util.Arrays.toString(args));
    }

    public void error(String format, Object... args) {
        logger.severe(() -> format + " " + java.util.Arrays.toString(args));
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable throwable) {
        logger.log(Level.SEVERE, message, throwable);
    }

    public void error(Throwable throwable) {
        logger.log(Level.SEVERE, String.valueOf(throwable.getMessage()), throwable);
    }
}
