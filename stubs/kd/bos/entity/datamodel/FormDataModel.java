// Stand-in for the host platform's concrete form data model over one data entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class FormDataModel extends AbstractFormDataModel {

    public FormDataModel(DynamicObject dataEntity) {
        super(dataEntity);
    }
}
