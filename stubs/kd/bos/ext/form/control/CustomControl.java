// Stand-in for the host platform's custom (client-rendered) control: the data sent to it, in order.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    private final List<Object> sentData = new ArrayList<>();

    public CustomControl(String key) {
        super(key);
    }

    public void setData(Object data) {
        sentData.add(data);
    }

    /** The data last sent, or null. */
    public Object getData() {
        return sentData.isEmpty() ? null : sentData.get(sentData.size() - 1);
    }

    /** Every piece of data sent, in order. */
    public List<Object> getSentData() {
        return Collections.unmodifiableList(sentData);
    }
}
