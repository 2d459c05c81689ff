// Stand-in for the product's collection checks: the same commons-collections4 checks as the host's.
package kd.wtc.wtbs.common.util.third.util;

public class CollectionUtils extends kd.bos.orm.util.CollectionUtils {
}
