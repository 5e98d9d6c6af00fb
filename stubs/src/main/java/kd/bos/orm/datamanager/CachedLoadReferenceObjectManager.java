/*
 * Stand-in of the platform's reference cache switch (not the platform itself): the stand-in keeps no
 * reference cache, so there is nothing to turn off.
 */
package kd.bos.orm.datamanager;

public final class CachedLoadReferenceObjectManager {

    private CachedLoadReferenceObjectManager() {
    }

    public static void disableRefBasedataCache(boolean disable) {
    }
}
