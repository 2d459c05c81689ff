// Stand-in for the product's key/value pair; commons-lang3's ImmutablePair.
package kd.wtc.wtbs.common.util;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class Tuple<K, V> extends ImmutablePair<K, V> {
    private static final long serialVersionUID = 1L;

    public Tuple(K key, V value) {
        super(key, value);
    }
}
