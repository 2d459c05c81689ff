// Stand-in for the HR platform's map builder; hands on to guava's ImmutableMap.
package kd.hr.hbp.common.util.guava;

import java.util.Arrays;
import java.util.Map;

import com.google.common.collect.ImmutableMap;

public class ImmutableMapUtil {

    @SafeVarargs
    public static <K, V> Map<K, V> ofEntries(Map.Entry<? extends K, ? extends V>... entries) {
        return ImmutableMap.copyOf(Arrays.asList(entries));
    }
}
