// Stand-in for the host platform's control metadata: a control made at run time, turned into the property map a container adds.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {
    private String key;
    private LocaleString name;
    private boolean clickable;
    private String foreColor;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    /** The control as a property map: "key", "type", "name" (text), "clickable", "foreColor" and the type's own settings. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("type", getType());
        control.put("name", name == null ? null : name.getLocaleValue());
        control.put("clickable", clickable);
        control.put("foreColor", foreColor);
        return control;
    }

    protected String getType() {
        return "control";
    }
}
