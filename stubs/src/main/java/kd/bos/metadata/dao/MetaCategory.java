/*
 * Stand-in of the platform's metadata category (not the platform itself).
 */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity, Form
}
