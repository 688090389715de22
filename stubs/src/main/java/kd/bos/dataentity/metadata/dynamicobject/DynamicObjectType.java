/* Stand-in for the platform's data object type: its parent type and its primary key property. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicObjectType {

    private final DynamicObjectType parent;
    private final ISimpleProperty primaryKey;

    public DynamicObjectType(DynamicObjectType parent, ISimpleProperty primaryKey) {
        this.parent = parent;
        this.primaryKey = primaryKey;
    }

    public Object getParent() {
        return parent;
    }

    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }
}
