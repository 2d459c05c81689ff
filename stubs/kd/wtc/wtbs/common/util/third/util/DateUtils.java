// Stand-in for the product's DateUtils: commons-lang3's.
package kd.wtc.wtbs.common.util.third.util;

public class DateUtils extends org.apache.commons.lang3.time.DateUtils {
}
