// Stand-in for the product's parameter set: named text values.
package kd.wtc.wtbs.common.param;

import java.util.Properties;

public class WTCParam {
    private final Properties values;

    public WTCParam(Properties values) {
        this.values = values;
    }

    public String getString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    /** The value as a whole number, null when unset. */
    public Integer getInteger(String key) {
        String value = values.getProperty(key);
        return value == null ? null : Integer.valueOf(value.trim());
    }
}
