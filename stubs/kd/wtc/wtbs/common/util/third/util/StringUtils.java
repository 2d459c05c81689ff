// Stand-in for the product's StringUtils: commons-lang3's.
package kd.wtc.wtbs.common.util.third.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
