// Stand-in for the product's extension plug-in proxy: the HR platform's.
package kd.wtc.wtbs.business.extplugin;

import kd.hr.hbp.business.service.diff.HRPluginProxy;

public class WTCPluginProxy<T> extends HRPluginProxy<T> {

    public WTCPluginProxy(Class<T> pluginInterface) {
        super(pluginInterface);
    }
}
