/*
 * Replacement of the sibling library's extension plug-in factory (not the library itself), written from
 * its callers: the extension deployed on an extension point (register) replaces the default plug-in.
 */
package kd.hr.hbp.business.service.diff;


public class HRPlugInProxyFactory {

    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, String bizAppId) {
        HRPluginProxy<T> proxy = new HRPluginProxy<>(defaultImpl);
        Object extension = EXTENSIONS.get(extPointName);
        if (extension != null) {
            proxy.addExtension(type.cast(extension));
        }
        return proxy;
    }

    private static final java.util.Map<String, Object> EXTENSIONS = new java.util.concurrent.ConcurrentHashMap<>();

    /** Stand-in only: an extension deployed on an extension point (null removes it). */
    public static void register(String extPointName, Object extension) {
        if (extension == null) {
            EXTENSIONS.remove(extPointName);
        } else {
            EXTENSIONS.put(extPointName, extension);
        }
    }
}
