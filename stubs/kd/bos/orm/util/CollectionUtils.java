// Stand-in for the host platform's collection checks; hands on to commons-collections4.
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return org.apache.commons.collections4.CollectionUtils.isEmpty(collection);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return org.apache.commons.collections4.CollectionUtils.isNotEmpty(collection);
    }

    public static int size(Object collectionOrMap) {
        return org.apache.commons.collections4.CollectionUtils.size(collectionOrMap);
    }
}
