// Stand-in for the HR platform's extension plug-in factory.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    /** The proxy over the plug-ins registered for the interface; the scene arguments select nothing here. */
    public static <T> HRPluginProxy<T> create(Object scene, Class<T> pluginInterface, String pluginName, Object filter) {
        return new HRPluginProxy<>(pluginInterface);
    }
}
