// Stand-in for the product's NumberUtils: commons-lang3's.
package kd.wtc.wtbs.common.util.third.util;

public class NumberUtils extends org.apache.commons.lang3.math.NumberUtils {
}
