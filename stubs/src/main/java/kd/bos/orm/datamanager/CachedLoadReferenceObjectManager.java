/*
 * Stand-in of the platform's reference cache switch (not the platform itself): the stand-in's store has
 * no reference cache, so the switch only remembers its state.
 */
package kd.bos.orm.datamanager;

public final class CachedLoadReferenceObjectManager {

    private static final ThreadLocal<Boolean> DISABLED = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private CachedLoadReferenceObjectManager() {
    }

    public static void disableRefBasedataCache(boolean disable) {
        DISABLED.set(disable);
    }
}
