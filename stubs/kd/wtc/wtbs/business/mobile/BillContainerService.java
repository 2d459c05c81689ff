// Stand-in for the product's mobile bill container service: shows a saved bill's detail page or the success page.
package kd.wtc.wtbs.business.mobile;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class BillContainerService {
    /** The form of the success page; its custom parameters are applyName, targetFormId and pkId. */
    public static final String SUCCESS_FORM_ID = "wtbs_mobsuccesspage";
    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    /** Shows the saved bill read-only in the target form, with the given custom parameters. */
    public void openDetailPageOfSave(IFormView view, String targetFormId, long pkId, Map<String, Object> customParams) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(targetFormId);
        parameter.setPkId(pkId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCustomParams(customParams);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /** Shows the success page; from it the bill opens in the target form. */
    public void openSuccessPage(IFormView view, String applyName, String targetFormId, long pkId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(SUCCESS_FORM_ID);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCustomParam("applyName", applyName);
        parameter.setCustomParam("targetFormId", targetFormId);
        parameter.setCustomParam("pkId", pkId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
