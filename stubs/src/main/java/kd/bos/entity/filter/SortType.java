/*
 * Stand-in of the platform's column sort type (not the platform itself).
 */
package kd.bos.entity.filter;

public enum SortType {
    ASC, DESC, NotSort
}
