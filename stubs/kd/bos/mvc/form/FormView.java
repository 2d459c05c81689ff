// Stand-in for the host platform's form view: a view over a model of one data entity.
package kd.bos.mvc.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;

public class FormView extends AbstractFormView {

    /** A view over a new, empty data entity of the form's own type. */
    public FormView(FormShowParameter showParameter) {
        this(showParameter, new DynamicObject(new DynamicObjectType(showParameter.getFormId())));
    }

    public FormView(FormShowParameter showParameter, DynamicObject dataEntity) {
        super(showParameter, new FormDataModel(dataEntity));
    }
}
