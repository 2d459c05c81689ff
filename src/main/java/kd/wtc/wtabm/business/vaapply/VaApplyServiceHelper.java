/*
 * Reads and writes the wtabm_vaapply entity; INSTANCE is a shared object, though the public
 * constructor still lets callers make more.
 */
package kd.wtc.wtabm.business.vaapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 休假申请单数据服务
 */
public class VaApplyServiceHelper extends HRBaseServiceHelper {

    public static final VaApplyServiceHelper INSTANCE = new VaApplyServiceHelper();

    public VaApplyServiceHelper() {
        super("wtabm_vaapply");
    }

    /**
     * 查询符合条件的第一张休假申请单，无则返回null
     */
    public DynamicObject queryOriginalOne(String selectProperties, QFilter filter) {
        // Reads every matching row into an array and keeps element 0; no sort is given, so the
        // query's order decides which row that is.
        DynamicObject[] bills = queryOriginalArray(selectProperties, new QFilter[] {filter});
        return bills.length == 0 ? null : bills[0];
    }
}
