// Stand-in for the host platform's label metadata: a text label control.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    private int fontSize;

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /** Adds "fontSize" to the control's map. */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("fontSize", fontSize);
        return control;
    }

    @Override
    protected String getType() {
        return "label";
    }
}
