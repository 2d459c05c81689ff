// Stand-in for the product's application context: one bean per class, and the parameters, which
// are the JVM's system properties.
package kd.wtc.wtbs.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.common.param.WTCParam;

public class WTCAppContextHelper {
    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<T> beanClass) {
        return (T) BEANS.computeIfAbsent(beanClass, clazz -> {
            try {
                return clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no bean of " + clazz.getName(), e);
            }
        });
    }

    public static WTCParam getWTCParamWithSystemCompat() {
        return new WTCParam(System.getProperties());
    }

    /** The parameters as the project may set them: here the same system properties. */
    public static WTCParam getWTCParamWithProjectCompat() {
        return getWTCParamWithSystemCompat();
    }
}
