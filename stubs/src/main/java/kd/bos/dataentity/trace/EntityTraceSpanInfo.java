/* Stand-in for the platform's trace span: type, method name, tags, locale tags and parent span. */
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityTraceSpanInfo {

    private final String type;
    private final String name;
    private final EntityTraceSpanInfo parent;
    private final Map<String, Object> tags = new LinkedHashMap<>();
    private final Map<String, Object> localeTags = new LinkedHashMap<>();

    public EntityTraceSpanInfo(String type, String name, EntityTraceSpanInfo parent) {
        this.type = type;
        this.name = name;
        this.parent = parent;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public EntityTraceSpanInfo getParent() {
        return parent;
    }

    public Map<String, Object> getTags() {
        return tags;
    }

    public Map<String, Object> getLocaleTags() {
        return localeTags;
    }
}
