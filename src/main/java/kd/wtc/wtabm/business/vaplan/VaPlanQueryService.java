/*
 * Finds the leave plan in effect for an attendance file. getVaPlan picks the file version valid on
 * a date and loads the plan it references. getVaPlanAndRule repeats that for each query and wraps
 * the plan's entry rows. Both helpers are static and shared by every instance.
 */
package kd.wtc.wtabm.business.vaplan;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleQuery;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleResp;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 休假方案查询
 */
public class VaPlanQueryService {

    private static final HRBaseServiceHelper ATT_FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");
    private static final HRBaseServiceHelper VA_PLAN_HELPER = new HRBaseServiceHelper("wtp_vaplan");

    /**
     * 按考勤档案和日期查询生效的休假方案及其规则行，结果与查询条件一一对应
     *
     * @param queries 查询条件
     * @return 每个条件对应的方案规则行，档案版本或方案不存在时为空
     */
    public List<VaPlanRuleResp> getVaPlanAndRule(List<VaPlanRuleQuery> queries) {
        // Size and order follow queries, with one response per query even when no plan is found.
        List<VaPlanRuleResp> result = Lists.newArrayListWithExpectedSize(queries.size());
        for (VaPlanRuleQuery query : queries) {
            DynamicObject vaPlan = getVaPlan(query.getAttFileBoId(), query.getDate());
            // A missing version or plan becomes an empty rule list, so no response is built with
            // null.
            List<DynamicObject> ruleCalDys = vaPlan == null ? Collections.emptyList()
                    : vaPlan.getDynamicObjectCollection("entryentity");
            result.add(new VaPlanRuleResp(ruleCalDys));
        }
        return result;
    }

    /**
     * 查询考勤档案在指定日期生效的休假方案
     *
     * @return 休假方案，档案版本或方案不存在时为null
     */
    public DynamicObject getVaPlan(long attFileBoId, Date date) {
        // Every version of the file is read with no date filter; choosing the one valid on date
        // happens in memory.
        DynamicObject[] attFileVersions = ATT_FILE_HELPER.query(new QFilter[] {new QFilter("boid", "=", attFileBoId)});
        DynamicObject attFile = UnifyBillCommonHelper.getSeqHisDyByDate(attFileBoId, date, Arrays.asList(attFileVersions));
        // Each call runs up to two reads, so a list of n queries costs up to 2n reads.
        return attFile == null ? null : VA_PLAN_HELPER.loadSingle(attFile.getLong("vaplan.id"));
    }
}
