/*
 * Stand-in of the platform's distinct marker for counts (not the platform itself): a count given it
 * counts distinct values.
 */
package kd.bos.orm.query;

public final class WithDistinctable {

    private static final WithDistinctable DISTINCT = new WithDistinctable();

    private WithDistinctable() {
    }

    public static WithDistinctable get() {
        return DISTINCT;
    }
}
