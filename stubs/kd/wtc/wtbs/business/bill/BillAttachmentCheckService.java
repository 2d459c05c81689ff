// Stand-in for the product's attachment check of a bill.
package kd.wtc.wtbs.business.bill;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class BillAttachmentCheckService {

    /** A message when attachments are required and the bill has none; the system parameters set no further limits here. */
    public List<String> checkBillAttachment(List<Map<String, Object>> attachments, boolean required, Map<String, Object> billSystemParam) {
        if (required && (attachments == null || attachments.isEmpty())) {
            return Collections.singletonList(ResManager.loadKDString("请上传附件。", "BillAttachmentCheckService_0", "wtc-wtbs-business"));
        }
        return Collections.emptyList();
    }
}
