/*
 * Checks the date fields of vacation entries that arrive as JSON from an HR import.
 * checkBillByHRImp first rejects an entry array with no rows or with more than 100 rows. It then
 * walks the rows in order, copies each row's imported start and end dates into the keys the checks
 * read, and runs the start, end and range checks in that order. All checks share one error list.
 * The first failing check stops the whole batch, so the returned list holds at most one message
 * and is empty when every row passes.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.VaCommonService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class VaApplyHRImptCheckService {
    private static final Log LOG = LogFactory.getLog(VaApplyHRImptCheckService.class);
    /**
     * Created eagerly and returned by getInstance; the class keeps no per-call fields, so every
     * caller shares this one object.
     */
    private static final VaApplyHRImptCheckService INSTANCE = new VaApplyHRImptCheckService();

    public static VaApplyHRImptCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * 批量校验导入的休假分录，遇到第一条错误即返回
     */
    public List<String> checkBillByHRImp(JSONObject billDyJson) {
        // Receives the single error message of the first failing row; returned empty when all rows
        // pass.
        List<String> errMsgList = new ArrayList<>(16);
        VaCommonService vaCommonService = new VaCommonService();
        JSONArray entryJsonArray = billDyJson.getJSONArray("entryentity");
        int entryCount = entryJsonArray.size();
        // Size bounds are checked before any row: zero rows and 101 or more rows each return a
        // one-element list, and rows are then not inspected at all.
        if (entryCount < 1) {
            return Collections.singletonList(ResManager.loadKDString("至少填写一条休假信息。",
                    "VaApplyImportEdit_21", "wtc-wtabm-formplugin", new Object[0]));
        }
        if (entryCount > 100) {
             return Collections.singletonList(ResManager.loadKDString("至多导入100条休假信息。",
                    "VaApplyImportEdit_22", "wtc-wtabm-formplugin", new Object[0]));
        }

        for (int idx = 0; idx < entryJsonArray.size(); idx++) {
            JSONObject entry = entryJsonArray.getJSONObject(idx);
            // The checks below read "entrystartdate" and "entryenddate", so the imported "vaentry"
            // values are copied under those keys; this changes the caller's JSON objects.
            entry.put("entrystartdate", entry.get("vaentrystartdate"));
            entry.put("entryenddate", entry.get("vaentryenddate"));
            // Rows are passed 1-based (idx + 1) for the message text. The || chain short-circuits,
            // so a row with a bad start is never checked for its end or range.
            if (isIllegalStart(entryCount, idx + 1, entry, errMsgList, vaCommonService)
                    || isIllegalEnd(entryCount, idx + 1, entry, errMsgList, vaCommonService)
                    || isIllegalDateRange(entryCount, idx + 1, entry, errMsgList, vaCommonService)) {
                return errMsgList;
            }

        }
        return errMsgList;
    }

    /**
     * Returns true and appends a message when the start method is full day or a half day and the
     * start time is not exactly midnight. For example, 2023-03-01 09:00 differs from its zero date
     * 2023-03-01 00:00 and is rejected. Any exception while reading or comparing, such as a date
     * that cannot be parsed or a null date under one of these methods, is logged and reported with
     * the generic template message.
     */
    private boolean isIllegalStart(int entryCount, int idx, JSONObject entry, List<String> errMsgList,
                                   VaCommonService validateService) {
        try {
            String startMethod = entry.getString("entrystartmethod");
            Date start = entry.getDate("entrystartdate");
            // Only the two half-day labels and the DAY description enforce the midnight rule; any
            // other start method skips it.
            if (StringUtils.equalsAny(startMethod, VaKDStringHelper.dayUpTrim(), VaKDStringHelper.dayDownTrim(),
                    WtcTimeRangeBtnTypeEnum.DAY.applyTimeTypeEnum.getDescription())) {
                Date startZero = WTCDateUtils.getZeroDate(start);
                if (startZero.getTime() != start.getTime()) {
                    errMsgList.add(dealImport(validateService.getMsg(entryCount, idx,
                            ResManager.loadKDString("“休假方式（开始）”等于全天/上半天/下半天时，“休假开始时间”格式只能填写年月日部分（如：2023-03-01 00:00:00）。",
                                    "VaApplyImportEdit_5", "wtc-wtabm-formplugin", new Object[0]))));
                    return true;
                }
            }
        } catch (Exception exp) {
            LOG.warn("不合法的休假开始时间：", exp);
            errMsgList.add(validateService.getMsg(entryCount, idx, getDefaultMsg()));
            return true;
        }
        return false;
    }

    /**
     * Mirror of isIllegalStart for the end method and end date, with its own message key.
     */
    private boolean isIllegalEnd(int entryCount, int idx, JSONObject entry, List<String> errMsgList,
                                 VaCommonService validateService) {
        try {
            String endMethod = entry.getString("entryendmethod");
            Date end = entry.getDate("entryenddate");
            if (StringUtils.equalsAny(endMethod, VaKDStringHelper.dayUpTrim(), VaKDStringHelper.dayDownTrim(),
                    WtcTimeRangeBtnTypeEnum.DAY.applyTimeTypeEnum.getDescription())) {
                Date endZero = WTCDateUtils.getZeroDate(end);
                if (endZero.getTime() != end.getTime()) {
                    errMsgList.add(dealImport(validateService.getMsg(entryCount, idx,
                            ResManager.loadKDString("“休假方式（结束）”等于全天/上半天/下半天时，“休假结束时间”格式只能填写年月日部分（如：2023-03-01 00:00:00）。",
                                    "VaApplyImportEdit_6", "wtc-wtabm-formplugin", new Object[0]))));
                    return true;
                }
            }
        } catch (Exception exp) {
            LOG.warn("不合法的休假结束时间：", exp);
            errMsgList.add(validateService.getMsg(entryCount, idx, getDefaultMsg()));
            return true;
        }
        return false;
    }

    /**
     * Fallback message for a field that cannot be read; it asks the user to check that the
     * template matches the bill entity and sits on the first sheet.
     */
    private String getDefaultMsg() {
        return ResManager.loadKDString("数据模板格式错误，请上传正确格式的数据模板。"
                        + " 请检查数据模板：1、数据模板与单据实体是否匹配；2、数据模板是否在第一个工作表。",
                "VaApplyImportEdit_20", "wtc-wtabm-formplugin", new Object[0]);
    }

    private String dealImport(String errorMsg) {
        return errorMsg;
    }

    /**
     * Rejects a row whose start is strictly later than its end; equal instants pass. A null start
     * or end throws inside the try and is reported through the default message with its row
     * number, like the other checks.
     */
    private boolean isIllegalDateRange(int entryCount, int idx, JSONObject entry, List<String> errMsgList,
                                       VaCommonService vaCommonService) {
        try {
            Date start = entry.getDate("entrystartdate");
            Date end = entry.getDate("entryenddate");
            if (start.getTime() > end.getTime()) {
                errMsgList.add(dealImport(vaCommonService.getMsg(entryCount, idx, VaKDStringHelper.startTimeAfterEndTime())));
                return true;
            }
        } catch (Exception exp) {
            LOG.warn("不合法的日期范围：", exp);
            errMsgList.add(dealImport(vaCommonService.getMsg(entryCount, idx, getDefaultMsg())));
            return true;
        }
        return false;
    }
}
