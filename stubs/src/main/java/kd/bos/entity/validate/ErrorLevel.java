/*
 * Stand-in of the platform's validation error level (not the platform itself).
 */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, Warning, FatalError
}
