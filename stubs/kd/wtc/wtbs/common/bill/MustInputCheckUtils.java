// Stand-in for the product's must-input check: the header and entry fields that must hold a value,
// and a message per missing one. Entities are schema-less, so a field is named by its key.
package kd.wtc.wtbs.common.bill;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

public class MustInputCheckUtils {

    /** One list of messages per bill, in bill order; a bill with every field filled gets an empty list. */
    public static List<List<String>> checkMustInput(List<DynamicObject> bills, MustInputCheckParam param) {
        List<List<String>> result = new ArrayList<>(bills.size());
        for (DynamicObject bill : bills) {
            List<String> messages = new ArrayList<>();
            for (String prop : param.mainMustProp) {
                if (isEmpty(bill.get(prop))) {
                    messages.add(ResManager.loadKDString("请填写“{0}”。", "MustInputCheckUtils_0", "wtc-wtbs-common", prop));
                }
            }
            for (Map.Entry<String, List<String>> entryProps : param.entryMustProp.entrySet()) {
                DynamicObjectCollection rows = bill.getDynamicObjectCollection(entryProps.getKey());
                String emptyMsg = param.entryEmptyErrMsg.get(entryProps.getKey());
                if (rows.isEmpty() && emptyMsg != null) {
                    messages.add(emptyMsg);
                }
                for (int row = 0; row < rows.size(); row++) {
                    for (String prop : entryProps.getValue()) {
                        if (isEmpty(rows.get(row).get(prop))) {
                            messages.add(ResManager.loadKDString("第{0}行：请填写“{1}”。", "MustInputCheckUtils_1", "wtc-wtbs-common",
                                    row + 1, prop));
                        }
                    }
                }
            }
            result.add(messages);
        }
        return result;
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    /** The must-input fields of the header and of each entry, and the message for an empty entry. */
    public static class MustInputCheckParam {
        private List<String> mainMustProp = new ArrayList<>();
        private final Map<String, List<String>> entryMustProp = new LinkedHashMap<>();
        private final Map<String, String> entryEmptyErrMsg = new LinkedHashMap<>();

        public void setMainMustProp(List<String> mainMustProp) {
            this.mainMustProp = mainMustProp;
        }

        public void addEntryMustProp(String entryKey, List<String> props) {
            entryMustProp.put(entryKey, props);
        }

        public void addEntryEmptyErrMsg(String entryKey, String message) {
            entryEmptyErrMsg.put(entryKey, message);
        }
    }
}
