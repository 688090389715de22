/* Stand-in for the platform's data object: a parent and values held by property name. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicObject {

    private final DynamicObject parent;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObject parent) {
        this.parent = parent;
    }

    public Object getParent() {
        return parent;
    }

    public Object get(ISimpleProperty property) {
        return values.get(property.getName());
    }

    public void set(ISimpleProperty property, Object value) {
        values.put(property.getName(), value);
    }
}
