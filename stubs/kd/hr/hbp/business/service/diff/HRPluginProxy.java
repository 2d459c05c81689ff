// Stand-in for the HR platform's extension plug-in proxy: runs the plug-ins registered for an
// interface (Java service providers on the class path).
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Consumer;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final List<T> plugins = new ArrayList<>();

    public HRPluginProxy(Class<T> pluginInterface) {
        ServiceLoader.load(pluginInterface).forEach(plugins::add);
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    /** Each plug-in's answer, in registration order; none registered gives an empty list. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> answers = new ArrayList<>(plugins.size());
        plugins.forEach(plugin -> answers.add(call.apply(plugin)));
        return answers;
    }

    public void invokeReplace(Consumer<T> call) {
        plugins.forEach(call);
    }
}
