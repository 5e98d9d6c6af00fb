/*
 * Replacement of the sibling library's extension-point proxy factory (not the library itself): no
 * extension is registered on this machine, so a proxy calls the default implementation.
 */
package kd.hr.hbp.business.service.diff;

public final class HRPlugInProxyFactory {

    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, String bizAppId) {
        return new HRPluginProxy<>(defaultImpl);
    }
}
