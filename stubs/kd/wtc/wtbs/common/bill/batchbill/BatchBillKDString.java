// Stand-in for the product's batch bill texts.
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.dataentity.resource.ResManager;

public class BatchBillKDString {

    /** {0}: the person the failed bill is for. */
    public static String errorPrefix() {
        return ResManager.loadKDString("{0}：", "BatchBillKDString_0", "wtc-wtbs-common");
    }

    /** {0}: the maximum advance, such as "3个自然日". */
    public static String maxPro(String limit) {
        return ResManager.loadKDString("最多只能提交{0}内的申请。", "BatchBillKDString_1", "wtc-wtbs-common", limit);
    }

    public static String notMatchAdvAfter(String advance, String after) {
        return ResManager.loadKDString("只能提交提前{0}或延后{1}内的申请。", "BatchBillKDString_2", "wtc-wtbs-common", advance, after);
    }

    public static String notInAdminOrg() {
        return ResManager.loadKDString("考勤档案的行政组织不在管理范围内。", "BatchBillKDString_3", "wtc-wtbs-common");
    }

    public static String notAllowSpanAdminOrg() {
        return ResManager.loadKDString("申请期间考勤档案的行政组织发生变化，不允许跨行政组织申请。", "BatchBillKDString_4", "wtc-wtbs-common");
    }
}
