// Stand-in for the product's punctuation in the current language (Chinese).
package kd.wtc.wtbs.common.util;

public class WTCSymbolMultiLanguageUtil {

    public static String getCaesuraSymbol() {
        return "、";
    }

    public static String getColonSymbol() {
        return "：";
    }

    public static String getCommonSymbol() {
        return "，";
    }

    public static String getLeftBracketSymbol() {
        return "（";
    }

    public static String getRightBracketSymbol() {
        return "）";
    }
}
