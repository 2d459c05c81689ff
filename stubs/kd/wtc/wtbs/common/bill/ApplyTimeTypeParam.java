// Stand-in for the product's apply-time-type query: where a type's allowed apply-time types live, and the bill's original methods.
package kd.wtc.wtbs.common.bill;

import java.util.Date;

import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;

/**
 * Which entity row (type id) holds the allowed apply-time types and the jump step, under which
 * field names; the bill's original times and methods, and the tip for methods no longer allowed.
 */
public class ApplyTimeTypeParam {
    private String entity;
    private String applyTimeTypeField;
    private String jumpStepField;
    private long typeId;
    private long attFileBoId;
    private Date oriStartTime;
    private Date oriEndTime;
    private WtcTimeRangeBtnTypeEnum oriStartBtnTypeEnum;
    private WtcTimeRangeBtnTypeEnum oriEndBtnTypeEnum;
    private String disableTip;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getApplyTimeTypeField() {
        return applyTimeTypeField;
    }

    public void setApplyTimeTypeField(String applyTimeTypeField) {
        this.applyTimeTypeField = applyTimeTypeField;
    }

    public String getJumpStepField() {
        return jumpStepField;
    }

    public void setJumpStepField(String jumpStepField) {
        this.jumpStepField = jumpStepField;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getOriStartTime() {
        return oriStartTime;
    }

    public void setOriStartTime(Date oriStartTime) {
        this.oriStartTime = oriStartTime;
    }

    public Date getOriEndTime() {
        return oriEndTime;
    }

    public void setOriEndTime(Date oriEndTime) {
        this.oriEndTime = oriEndTime;
    }

    public WtcTimeRangeBtnTypeEnum getOriStartBtnTypeEnum() {
        return oriStartBtnTypeEnum;
    }

    public void setOriStartBtnTypeEnum(WtcTimeRangeBtnTypeEnum oriStartBtnTypeEnum) {
        this.oriStartBtnTypeEnum = oriStartBtnTypeEnum;
    }

    public WtcTimeRangeBtnTypeEnum getOriEndBtnTypeEnum() {
        return oriEndBtnTypeEnum;
    }

    public void setOriEndBtnTypeEnum(WtcTimeRangeBtnTypeEnum oriEndBtnTypeEnum) {
        this.oriEndBtnTypeEnum = oriEndBtnTypeEnum;
    }

    public String getDisableTip() {
        return disableTip;
    }

    public void setDisableTip(String disableTip) {
        this.disableTip = disableTip;
    }
}
