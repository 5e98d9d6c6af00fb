/*
 * Stand-in of the platform's plug-in proxy of a view (not the platform itself): its live plug-ins.
 */
package kd.bos.form.plugin;

import java.util.List;

public class FormViewPluginProxy {

    private final List<IFormPlugin> plugIns;

    public FormViewPluginProxy(List<IFormPlugin> plugIns) {
        this.plugIns = plugIns;
    }

    public List<IFormPlugin> getPlugIns() {
        return plugIns;
    }
}
