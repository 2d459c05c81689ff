// Stand-in for the host platform's container control (a panel): collapsed or not, and the controls added at run time.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private boolean collapse;
    private final List<Map<String, Object>> items = new ArrayList<>();

    public Container(String key) {
        super(key);
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public void addControls(List<Map<String, Object>> controls) {
        items.addAll(controls);
    }

    /** Removes the added controls with these keys. */
    public void deleteControls(String... keys) {
        List<String> removed = Arrays.asList(keys);
        items.removeIf(item -> removed.contains(item.get("key")));
    }

    /** The controls added and not deleted, in order. */
    public List<Map<String, Object>> getItems() {
        return Collections.unmodifiableList(items);
    }
}
