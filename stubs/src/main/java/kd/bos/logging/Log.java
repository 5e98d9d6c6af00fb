/*
 * Stand-in of the platform's logger (not the platform itself).
 */
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void error(String message, Throwable error);
}
