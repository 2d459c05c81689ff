/*
 * Reads leave module settings from the WTC parameter store, each call fetching a string with a
 * default and converting it.
 */
package kd.wtc.wtabm.common.params;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 休假模块的项目参数
 */
public class VaProjectParamsUtils {

    /**
     * 不展示额度的休假类型编码，逗号分隔，默认无
     */
    public static Set<String> getNotShowQuotaVaTypeIdList() {
        String numbers = WTCAppContextHelper.getWTCParamWithSystemCompat().getString("wtc.wtabm.notshowquota.vatypes", "");
        // Splits on commas, trims and drops blanks, so " A, ,B " gives {A, B} and the default
        // empty string gives an empty set.
        return Arrays.stream(numbers.split(",")).map(String::trim).filter(number -> !number.isEmpty()).collect(Collectors.toSet());
    }

    /**
     * 批量休假是否限制在管理组织范围内，默认不限制
     */
    public static boolean batchVaAdminOrgLimit() {
        // Any text other than true, ignoring case, yields false.
        return Boolean.parseBoolean(WTCAppContextHelper.getWTCParamWithSystemCompat()
                .getString("wtc.wtabm.batchva.adminorglimit", "false"));
    }

    /**
     * 批量休假开始日期至结束日期的最大天数，默认31
     */
    public static int getMaxDateRange() {
        // A value that is not an integer makes parseInt throw NumberFormatException; no range
        // check follows.
        return Integer.parseInt(WTCAppContextHelper.getWTCParamWithSystemCompat().getString("wtc.wtabm.batchva.maxdaterange", "31"));
    }

    /**
     * 批量休假人员的最大条数，默认1000
     */
    public static int getBatchVaMaxEntry() {
        return Integer.parseInt(WTCAppContextHelper.getWTCParamWithSystemCompat().getString("wtc.wtabm.batchva.maxentry", "1000"));
    }
}
