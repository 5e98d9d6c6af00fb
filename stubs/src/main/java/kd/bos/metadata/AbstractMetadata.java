/*
 * Stand-in of the platform's design metadata (not the platform itself).
 */
package kd.bos.metadata;

public abstract class AbstractMetadata {
}
