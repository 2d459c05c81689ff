// Stand-in for the product's leave time-range control service: fills the control's arguments with what the chosen leave type allows.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;

/**
 * What a type allows is read from its row in the store: its apply-time types as codes such as
 * ",A,C," and its jump step; a tip is set for original methods no longer allowed.
 */
public class WtcTimeRangeControlService {
    private static final WtcTimeRangeControlService INSTANCE = new WtcTimeRangeControlService();

    public static WtcTimeRangeControlService getInstance() {
        return INSTANCE;
    }

    public String getDisableTip(String billName) {
        return ResManager.loadKDString("{0}原申请方式已不可用，请重新选择。", "WtcTimeRangeControlService_0",
                "wtc-wtbs-business", billName);
    }

    /**
     * Sets the allowed button codes (all when no type is chosen or the type allows none), the jump
     * step (0 without a type) and, when an original method is not allowed, the disable tip.
     */
    public void setApplyTimeTypeData(ApplyTimeTypeParam param, WtcTimeRangeArgsModel args) {
        DynamicObject type = param.getTypeId() == 0L ? null
                : new HRBaseServiceHelper(param.getEntity()).loadSingle(param.getTypeId());
        List<ApplicationTypeEnum> allowed = type == null ? new ArrayList<ApplicationTypeEnum>()
                : ApplicationTypeEnum.parseStrToEnum(type.getString(param.getApplyTimeTypeField()));
        if (allowed.isEmpty()) {
            allowed = Arrays.asList(ApplicationTypeEnum.values());
        }
        List<String> enableBtnTypes = new ArrayList<>();
        for (WtcTimeRangeBtnTypeEnum btnType : WtcTimeRangeBtnTypeEnum.values()) {
            if (allowed.contains(btnType.applyTimeTypeEnum)) {
                enableBtnTypes.add(WtcTimeRangeBtnTypeEnum.getCodeByValue(btnType.value));
            }
        }
        args.setEnableBtnTypes(enableBtnTypes);
        args.setJumpStep(type == null ? 0 : type.getInt(param.getJumpStepField()));
        if (!isAllowed(param.getOriStartBtnTypeEnum(), allowed) || !isAllowed(param.getOriEndBtnTypeEnum(), allowed)) {
            args.setDisableTip(param.getDisableTip());
        }
    }

    private static boolean isAllowed(WtcTimeRangeBtnTypeEnum btnType, List<ApplicationTypeEnum> allowed) {
        return btnType == null || allowed.contains(btnType.applyTimeTypeEnum);
    }
}
