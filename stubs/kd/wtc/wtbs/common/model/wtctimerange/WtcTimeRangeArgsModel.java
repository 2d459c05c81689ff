// Stand-in for the product's leave time-range control arguments: mode, methods, dates and what the leave type allows.
package kd.wtc.wtbs.common.model.wtctimerange;

import java.io.Serializable;
import java.util.List;

/**
 * Mode, selected button and start/end method codes, the start and end date texts, and the leave
 * type's allowed button codes, jump step (minutes) and the tip shown when the bill's methods are
 * not allowed.
 */
public class WtcTimeRangeArgsModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String btnType;
    private String startMethod;
    private String endMethod;
    private List<String> date;
    private List<String> enableBtnTypes;
    private int jumpStep;
    private String disableTip;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBtnType() {
        return btnType;
    }

    public void setBtnType(String btnType) {
        this.btnType = btnType;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(String startMethod) {
        this.startMethod = startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(String endMethod) {
        this.endMethod = endMethod;
    }

    public List<String> getDate() {
        return date;
    }

    public void setDate(List<String> date) {
        this.date = date;
    }

    public List<String> getEnableBtnTypes() {
        return enableBtnTypes;
    }

    public void setEnableBtnTypes(List<String> enableBtnTypes) {
        this.enableBtnTypes = enableBtnTypes;
    }

    public int getJumpStep() {
        return jumpStep;
    }

    public void setJumpStep(int jumpStep) {
        this.jumpStep = jumpStep;
    }

    public String getDisableTip() {
        return disableTip;
    }

    public void setDisableTip(String disableTip) {
        this.disableTip = disableTip;
    }
}
