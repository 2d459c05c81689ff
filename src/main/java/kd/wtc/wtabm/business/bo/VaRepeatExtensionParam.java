/*
 * Extends VaRepeatParam, whose constructor takes the bill rows and apply attributes, with two
 * extra settings held by plain getters and setters: a VaAutoOperator and the useStartOrEnd flag.
 */
package kd.wtc.wtabm.business.bo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtabm.common.entity.vaapply.VaRepeatParam;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * @Description 可扩展的自动重复校验参数
 */
public class VaRepeatExtensionParam extends VaRepeatParam {

    private VaAutoOperator vaAutoOperator;

    /**
     * Starts as false and the operator as null; both stay that way until a caller sets them.
     */
    private boolean useStartOrEnd;

    public VaRepeatExtensionParam(List<DynamicObject> dyList, UnifyBillApplyAttr billApplyAttr) {
        super(dyList, billApplyAttr);
    }

    public VaAutoOperator getVaAutoOperator() {
        return vaAutoOperator;
    }

    public void setVaAutoOperator(VaAutoOperator vaAutoOperator) {
        this.vaAutoOperator = vaAutoOperator;
    }

    public boolean isUseStartOrEnd() {
        return useStartOrEnd;
    }

    public void setUseStartOrEnd(boolean useStartOrEnd) {
        this.useStartOrEnd = useStartOrEnd;
    }
}
