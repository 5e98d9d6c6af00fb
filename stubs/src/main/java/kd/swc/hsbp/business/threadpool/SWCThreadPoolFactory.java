/*
 * Replacement of the sibling library's thread pools (not the library itself).
 */
package kd.swc.hsbp.business.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SWCThreadPoolFactory {

    private static final ExecutorService EXPORT = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "swc-export");
        t.setDaemon(true);
        return t;
    });

    private SWCThreadPoolFactory() {
    }

    public static ExecutorService getCommonExportThreadpool() {
        return EXPORT;
    }
}
