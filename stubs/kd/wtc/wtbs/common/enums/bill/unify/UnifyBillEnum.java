// Stand-in for the product's bill kinds of the unified bill framework.
package kd.wtc.wtbs.common.enums.bill.unify;

import kd.bos.dataentity.resource.ResManager;

public enum UnifyBillEnum {
    VA("休假", "UnifyBillEnum_0");

    private final String description;
    private final String resKey;

    UnifyBillEnum(String description, String resKey) {
        this.description = description;
        this.resKey = resKey;
    }

    public String getDescriptionStr() {
        return ResManager.loadKDString(description, resKey, "wtc-wtbs-common");
    }

    public UnifyPlanEnum getUnifyPlanEnum() {
        return UnifyPlanEnum.VA;
    }

    /** The plan of a bill kind and its rule. */
    public enum UnifyPlanEnum {
        VA;

        public UnifyRuleEnum getRuleEnum() {
            return UnifyRuleEnum.VA;
        }
    }

    /** The rule of a plan and its rows. */
    public enum UnifyRuleEnum {
        VA;

        public UnifyRuleCalEntryEnum getUnifyRuleCalEntryEnum() {
            return UnifyRuleCalEntryEnum.VA;
        }
    }

    /** Where a plan row keeps its attendance policy and base setting. */
    public enum UnifyRuleCalEntryEnum {
        VA;

        public String getAttPolicy() {
            return "attpolicy";
        }

        public String getBaseSet() {
            return "vabasesetid";
        }
    }
}
