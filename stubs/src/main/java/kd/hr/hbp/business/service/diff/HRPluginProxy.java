/*
 * Replacement of the sibling library's extension plug-in proxy (not the library itself), written from its
 * callers: it runs a call on the extension plug-ins of an interface, or on the default one when none is
 * registered.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultImpl;
    private final List<T> extensions = new ArrayList<>();

    /** Runs the call on each registered extension, or on the default plug-in when there is none. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (extensions.isEmpty()) {
            results.add(call.apply(defaultImpl));
            return results;
        }
        for (T extension : extensions) {
            results.add(call.apply(extension));
        }
        return results;
    }

    public HRPluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    public void addExtension(T extension) {
        extensions.add(extension);
    }
}
