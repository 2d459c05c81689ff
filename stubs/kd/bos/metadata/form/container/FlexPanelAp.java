// Stand-in for the host platform's flex-panel metadata: a panel control holding child controls.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class FlexPanelAp extends ControlAp {
    private boolean lazyLoad = true;
    private int grow = 1;
    private Style style;
    private final List<ControlAp> items = new ArrayList<>();

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public List<ControlAp> getItems() {
        return items;
    }

    /** Adds "lazyLoad", "grow", "style" and "items" (the children's maps) to the control's map. */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("lazyLoad", lazyLoad);
        control.put("grow", grow);
        control.put("style", style);
        List<Map<String, Object>> children = new ArrayList<>();
        for (ControlAp item : items) {
            children.add(item.createControl());
        }
        control.put("items", children);
        return control;
    }

    @Override
    protected String getType() {
        return "flexpanel";
    }
}
