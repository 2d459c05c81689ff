// Stand-in for the product's extension plug-in factory.
package kd.wtc.wtbs.business.extplugin;

public class WTCPluginProxyFactory {

    public static <T> WTCPluginProxy<T> create(Class<T> pluginInterface, String pluginName) {
        return new WTCPluginProxy<>(pluginInterface);
    }
}
