// Stand-in for the product's ArrayUtils: commons-lang3's.
package kd.wtc.wtbs.common.util.third.util;

public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
