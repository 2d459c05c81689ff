// Stand-in for the product's string helper: commons-lang3's StringUtils and a comma join.
package kd.wtc.wtbs.common.util;

public class WTCStringUtils extends org.apache.commons.lang3.StringUtils {

    public static String joinOnComma(String... parts) {
        return join(parts, ',');
    }
}
