// Stand-in for the product's apply-time types a leave type allows (its "applytimetype" codes).
package kd.wtc.wtbs.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum ApplicationTypeEnum {
    DAY("A", "全天"),
    HALF_DAY("B", "半天"),
    CUSTOM("C", "自定义");

    private final String code;
    private final String description;

    ApplicationTypeEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** The types whose codes stand in a comma-separated text such as ",A,C,". */
    public static List<ApplicationTypeEnum> parseStrToEnum(String codes) {
        List<ApplicationTypeEnum> types = new ArrayList<>();
        for (String code : codes == null ? new String[0] : codes.split(",")) {
            for (ApplicationTypeEnum type : values()) {
                if (type.code.equals(code.trim())) {
                    types.add(type);
                }
            }
        }
        return types;
    }
}
