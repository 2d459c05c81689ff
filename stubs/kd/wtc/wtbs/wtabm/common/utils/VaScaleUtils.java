// Stand-in for the product's leave duration precision: two decimals, rounded half up.
package kd.wtc.wtbs.wtabm.common.utils;

import java.math.RoundingMode;

public class VaScaleUtils {

    public static int getScale() {
        return 2;
    }

    public static RoundingMode getRoundingMode() {
        return RoundingMode.HALF_UP;
    }
}
