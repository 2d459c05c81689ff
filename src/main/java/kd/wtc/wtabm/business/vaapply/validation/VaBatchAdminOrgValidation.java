/*
 * Checks, for every entry row of each bill, that the attendance-file versions overlapping the
 * row's dates all share one administrative organization, and that this organization lies in the
 * apply attributes' organization set. doValidate walks the bills in dyList and their "entryentity"
 * rows. It loads all versions of a bill's attendance file once and filters them per row with the
 * private overlap test. Errors go into one BillValidationResult wrapped in a BillResponse. dyList,
 * checkEnum, check and applyAttr are inherited and must be filled before doValidate runs.
 */
package kd.wtc.wtabm.business.vaapply.validation;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.web.applybill.validation.AbstractBillValidation;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

@Deprecated
public class VaBatchAdminOrgValidation extends AbstractBillValidation {
    public static VaBatchAdminOrgValidation newInstance() {
        return new VaBatchAdminOrgValidation();
    }

    @Override
    protected BillResponse doValidate() {
        // 批量单据：校验分录行对应的考勤档案行政组织是否一致且在范围组织内
        BillValidationResult billValidationResult = new BillValidationResult();
        // The two messages are resolved once, before the loops, and reused for every error raised
        // below.
        String notInAdminOrgErrMsg = BatchBillKDString.notInAdminOrg();
        String notAllowSpanAdminOrgErrMsg = BatchBillKDString.notAllowSpanAdminOrg();
        for (DynamicObject billDy : dyList) {
            long attFileId = billDy.getLong(checkEnum.getAttfile() + ".id");
            long billId = billDy.getLong("id");
            // The version list is fetched once per bill and shared by all of that bill's entry
            // rows.
            List<DynamicObject> attFileAllVersionList =
                check.getAttFileAllVersion(attFileId);
            DynamicObjectCollection entryEntity = billDy.getDynamicObjectCollection(
                "entryentity");

            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                boolean entryCancelled =
                    BillCommonService.getInstance().checkEntryCancelStatus(entry);
                // Cancelled rows are skipped entirely, so they never get an organization error.
                if (!entryCancelled) {
                    long entryId = entry.getLong("id");
                    List<DynamicObject> overlapAttFileDys = Lists.newArrayListWithExpectedSize(attFileAllVersionList.size());
                    // Both dates must be set; a null start or end date throws NullPointerException
                    // at getTime rather than reaching the null guard in isVersionOverlapping.
                    Date startDate = new Date(entry.getDate(checkEnum.getStartDate()).getTime());
                    Date endDate = new Date(entry.getDate(checkEnum.getEndDate()).getTime());
                    // Only versions whose validity overlaps the row's date range are kept; the
                    // list starts empty for every row.
                    for (DynamicObject attFileDy : attFileAllVersionList) {
                        if (this.isVersionOverlapping(attFileDy, startDate, endDate)) {
                            overlapAttFileDys.add(attFileDy);
                        }
                    }
                    // The organization test runs only if at least one version overlaps, the bill
                    // source is BATCH and isNeedCheck approves the bill for the init call chain;
                    // otherwise the row passes silently.
                    if (!CollectionUtils.isEmpty(overlapAttFileDys)
                        && BillSourceTypeEnum.BATCH == applyAttr.getSourceType()
                        && BatchBillUnifyService.getInstance().isNeedCheck(billDy,
                        UnifyCallChainEnum.init)) {
                        // 收集分录行日期范围内考勤档案版本的行政组织
                        // 多于一个则不允许跨组织，否则需在范围组织内
                        Set<Long> adminOrgIdOfAttFile = Sets.newHashSetWithExpectedSize(overlapAttFileDys.size());
                        for (DynamicObject attFileVDy : overlapAttFileDys) {
                            adminOrgIdOfAttFile.add(attFileVDy.getLong("adminorg.id"));
                        }
                        String errorMsg = "";
                        Set<Long> adminOrgSet = applyAttr.getAdminOrgSet();
                        // Example: overlapping versions with organizations 10 and 20 give a set of
                        // size 2 and the span error. A single organization 10 against the set {20,
                        // 30} gives the not-in-scope error. An empty organization set skips the
                        // scope test.
                        if (adminOrgIdOfAttFile.size() > 1) {
                            // 跨考勤业务组织
                            errorMsg = notAllowSpanAdminOrgErrMsg;
                        } else if (WTCCollections.isNotEmpty(adminOrgIdOfAttFile) && WTCCollections.isNotEmpty(adminOrgSet)
                            && !adminOrgSet.contains(adminOrgIdOfAttFile.iterator().next())) {
                            // 不属于范围组织
                            errorMsg = notInAdminOrgErrMsg;
                        }
                        // An empty message means the row passed; errors are keyed by row index,
                        // bill id and entry id, with no fail enum.
                        if (HRStringUtils.isNotEmpty(errorMsg)) {
                            billValidationResult.addEntryError(index, billId, entryId, errorMsg, null);
                        }
                    }
                }
            }
        }
        return BillResponse.of(billValidationResult);
    }

    /**
     * 对比 考勤档案的任职经历 与 单据分录行的 日期 确定分录行要关联的任职经历
     *
     * @param attFileDy       考勤档案实体集合中的一行
     * @param entryStartDate 单据分录行的 事项开始日期
     * @param entryEndDate   单据分录行的 事项结束日期
     *
     */
    private boolean isVersionOverlapping(DynamicObject attFileDy, Date entryStartDate, Date entryEndDate) {
        Date bsEd = attFileDy.getDate("bsed");
        Date bslEd = attFileDy.getDate("bsled");
        // A version with any missing date, or a row with a missing date, counts as not overlapping
        // and is excluded.
        if (entryStartDate == null || entryEndDate == null || bsEd == null || bslEd == null) {
            return false;
        } else {
            // A closed-interval overlap with bsed as the lower and bsled as the upper bound.
            // Example: bsed 1 March and bsled 10 March against a row from 10 to 15 March overlap
            // on the shared day, so the result is true.
            if (bsEd.compareTo(entryEndDate) <= 0 && entryStartDate.compareTo(bslEd) <= 0) {
                return true;
            } else {
                return false;
            }
        }
    }
}
