// Stand-in for the host platform's card entry (mobile entry control): an entry grid with per-row card control visibility and enabling.
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    private final Map<String, Boolean> childVisible = new HashMap<>();
    private final Map<String, Boolean> childEnable = new HashMap<>();

    public CardEntry(String key) {
        super(key);
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            childVisible.put(row + "|" + key, visible);
        }
    }

    public void setChildEnable(boolean enable, int row, String... keys) {
        for (String key : keys) {
            childEnable.put(row + "|" + key, enable);
        }
    }

    /** The visibility last set for a control in a row's card, or null if never set. */
    public Boolean getChildVisible(int row, String key) {
        return childVisible.get(row + "|" + key);
    }

    /** The enabling last set for a control in a row's card, or null if never set. */
    public Boolean getChildEnable(int row, String key) {
        return childEnable.get(row + "|" + key);
    }
}
