// Stand-in for the host platform's entity type: a name; properties are made on demand (schema-less).
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class DynamicObjectType implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    public DynamicProperty getProperty(String propertyName) {
        return new DynamicProperty(new LocaleString(propertyName));
    }
}
