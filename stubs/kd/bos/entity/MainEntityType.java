// Stand-in for the host platform's main entity type: makes empty entities of its name.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    @Override
    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }
}
