// Stand-in for the product's DateFormatUtils: commons-lang3's.
package kd.wtc.wtbs.common.util.third.util;

public class DateFormatUtils extends org.apache.commons.lang3.time.DateFormatUtils {
}
