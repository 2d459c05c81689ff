// Stand-in for the host platform's bill view: a form view opened with a bill show parameter.
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {

    public BillView(BillShowParameter showParameter) {
        super(showParameter);
    }

    public BillView(BillShowParameter showParameter, DynamicObject bill) {
        super(showParameter, bill);
    }

    @Override
    public BillShowParameter getFormShowParameter() {
        return (BillShowParameter) super.getFormShowParameter();
    }
}
