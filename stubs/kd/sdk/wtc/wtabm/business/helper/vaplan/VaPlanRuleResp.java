// Stand-in for the SDK's leave plan answer: the rule rows in force for one query.
package kd.sdk.wtc.wtabm.business.helper.vaplan;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class VaPlanRuleResp {
    private List<DynamicObject> ruleCalDys;

    public VaPlanRuleResp(List<DynamicObject> ruleCalDys) {
        this.ruleCalDys = ruleCalDys;
    }

    public List<DynamicObject> getRuleCalDys() {
        return ruleCalDys;
    }
}
