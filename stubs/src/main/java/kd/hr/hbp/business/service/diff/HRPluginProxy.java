/*
 * Replacement of the sibling library's extension-point proxy (not the library itself): calls the
 * registered extensions, or the default implementation when none is registered.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultImpl;
    private final List<T> extensions = new ArrayList<>();

    public HRPluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (extensions.isEmpty()) {
            results.add(call.apply(defaultImpl));
        } else {
            extensions.forEach(e -> results.add(call.apply(e)));
        }
        return results;
    }

    public void addExtension(T extension) {
        extensions.add(extension);
    }
}
