/*
 * Holds one entity read from the listen JSON: its number, the entry keys to match and the
 * operation type values to keep.
 */
package kd.bos.entity.trace.listener.param.entryrow;

import java.util.HashSet;
import java.util.Set;

/**
 * 监听的实体：实体标识、分录标识（空为整张单据）、操作类型值（空为全部）
 */
public class EntryRowChangeListenEntity {

    private String entityNumber;

    /**
     * Starts empty rather than null, so an entity given without entryKeys matches every entry, as
     * the listener test shows.
     */
    private Set<String> entryKeys = new HashSet<>();

    /**
     * Stays null when the JSON omits entryOps; the values are OpType numbers written as strings,
     * such as "2".
     */
    private Set<String> entryOps;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Set<String> getEntryKeys() {
        return entryKeys;
    }

    public void setEntryKeys(Set<String> entryKeys) {
        this.entryKeys = entryKeys;
    }

    public Set<String> getEntryOps() {
        return entryOps;
    }

    public void setEntryOps(Set<String> entryOps) {
        this.entryOps = entryOps;
    }
}
