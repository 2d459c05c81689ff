// Stand-in for the HR platform's string helper: commons-lang3's StringUtils.
package kd.hr.hbp.common.util;

public class HRStringUtils extends org.apache.commons.lang3.StringUtils {
}
