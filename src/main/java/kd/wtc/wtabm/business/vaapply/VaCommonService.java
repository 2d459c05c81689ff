/*
 * Builds a message prefixed with a row label from VaKDStringHelper.entityNumber and the localized
 * colon symbol.
 */
package kd.wtc.wtabm.business.vaapply;

import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;

/**
 * 休假单据的公共处理
 */
public class VaCommonService {

    /**
     * 多行导入时在提示前加上行号，单行时直接返回提示
     */
    public String getMsg(int entryCount, int rowIndex, String message) {
        // The test is entryCount > 1, so a count of 0 also comes back without a prefix.
        if (entryCount > 1) {
            return VaKDStringHelper.entityNumber(rowIndex) + WTCSymbolMultiLanguageUtil.getColonSymbol() + message;
        }
        return message;
    }
}
