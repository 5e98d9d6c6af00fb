/*
 * Replacement of the sibling library's extension plug-in factory (not the library itself), written from
 * its callers: the extensions of an extension point are the implementations of its interface registered
 * with java.util.ServiceLoader (META-INF/services/<interface name>).
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object extra) {
        List<T> extensions = new ArrayList<>();
        for (T extension : ServiceLoader.load(type, type.getClassLoader())) {
            extensions.add(extension);
        }
        return new HRPluginProxy<>(defaultImpl, extensions);
    }
}
