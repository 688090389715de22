/*
 * Drives EntryRowChangeListener through one recording writer and judges it only by the records it
 * produces. The tests cover parameter parsing and validation, and the entity, entry-key and
 * operation filters. They also check the text of add, delete and clear records, a cap of 30
 * records per parent span, the primary-key lookup through parent chains, and the write level and
 * stack-trace setting during writes.
 */
package kd.bos.entity.trace.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.trace.EntityTraceConfig;
import kd.bos.dataentity.trace.EntityTraceSpanInfo;
import kd.bos.dataentity.trace.EntityTraceWriter.InfoLevel;
import kd.bos.dataentity.trace.EntityTraceWriterManager;
import kd.bos.dataentity.trace.ListenSchemeParam;

class EntryRowChangeListenerTest {

    private final EntityTraceConfig config = new EntityTraceConfig();
    private final List<String> records = new ArrayList<>();
    private final List<InfoLevel> levels = new ArrayList<>();
    private final List<Boolean> stackDuringWrite = new ArrayList<>();
    private final EntryRowChangeListener listener = new EntryRowChangeListener();

    EntryRowChangeListenerTest() {
        // The lone writer captures the message, level and stack-trace flag at write time, so the
        // tests see the setting in effect during each write.
        listener.init(config, new EntityTraceWriterManager(List.of((span, message, level) -> {
            records.add(message);
            levels.add(level);
            stackDuringWrite.add(config.isPrintStackTrace());
        })));
    }

    /**
     * Wraps one entity JSON object in the listenEntities array.
     */
    private void listen(String entity) {
        listener.setParam(new ListenSchemeParam("{\"listenEntities\":[" + entity + "]}"));
    }

    private static EntityTraceSpanInfo span(String method, String dtName, EntityTraceSpanInfo parent) {
        EntityTraceSpanInfo span = new EntityTraceSpanInfo("DynamicObjectCollection", method, parent);
        span.getTags().put("dt.name", dtName);
        return span;
    }

    /**
     * Gives 0 or 1, the number of records one close of a parentless span produced.
     */
    private int closeCount(String method, String dtName) {
        int before = records.size();
        listener.onClose(span(method, dtName, null));
        return records.size() - before;
    }

    @Test
    void setParamReadsJsonAndBlankListensToNothing() {
        listen("{\"entityNumber\":\"bill\"}");
        assertEquals(1, closeCount("add", "bill.entry"));
        // A blank parameter drops the earlier listening, so the same span then writes nothing.
        listener.setParam(new ListenSchemeParam(" "));
        assertEquals(0, closeCount("add", "bill.entry"));
    }

    @Test
    void checkListenerParamValid() {
        assertTrue(listener.checkListenerParamValid("{\"listenEntities\":[{\"entityNumber\":\"bill\"}]}"));
        // An empty string is accepted, but an empty list and an entity without entityNumber are
        // not.
        assertTrue(listener.checkListenerParamValid(""));
        assertFalse(listener.checkListenerParamValid("{\"listenEntities\":[]}"));
        assertFalse(listener.checkListenerParamValid("{\"listenEntities\":[{\"entryKeys\":[\"e\"]}]}"));
    }

    @Test
    void closeWritesAddAndDeleteRecords() {
        listen("{\"entityNumber\":\"bill\"}");
        EntityTraceSpanInfo add = span("addNew", "bill.entry", null);
        add.getTags().put("rowIndex", 4);
        add.getTags().put("rows.size", 1);
        add.getLocaleTags().put("obj", "row5");
        add.getLocaleTags().put("entry.rows", 5);
        listener.onClose(add);
        String nl = System.lineSeparator();
        // With no rootDataEntity or dt tag the key shows empty, and the parameter line lists the
        // tags but not the locale tags.
        assertEquals("分录【entry】增行索引：4" + nl + "增行对象：row5" + nl + "本次增加行数：1" + nl
                + "当前主实体【bill】的主键ID是【】" + nl + "总行数:5" + nl
                + "参数：{dt.name=bill.entry, rowIndex=4, rows.size=1}" + nl, records.get(0));
        EntityTraceSpanInfo del = span("delEntryRow", "bill.entry", null);
        del.getTags().put("rowIndex", 2);
        listener.onClose(del);
        assertTrue(records.get(1).startsWith("分录【entry】删行索引：2" + nl + "当前主实体【bill】"));
        // dt.name with no dot names no entry, so clear reports that the whole entry was cleared.
        listener.onClose(span("clear", "bill", null));
        assertTrue(records.get(2).startsWith("整个分录行被清除" + nl));
        // a span type the listener does not watch never reaches doClose
        listener.onClose(new EntityTraceSpanInfo("Operation", "clear", null));
        assertEquals(3, records.size());
    }

    @Test
    void filtersOnEntityEntryKeyAndOperation() {
        // Entity bill, entry e1, operation value 2 only.
        listen("{\"entityNumber\":\"bill\",\"entryKeys\":[\"e1\"],\"entryOps\":[\"2\"]}");
        // other.e1 fails on entity, bill.e2 on entry key, bill.x.e1 matches by its last part, bare
        // bill still passes, and add (type 1) fails on the operation.
        assertEquals(0, closeCount("remove", "other.e1"));
        assertEquals(0, closeCount("remove", "bill.e2"));
        assertEquals(1, closeCount("remove", "bill.e1"));
        assertEquals(1, closeCount("remove", "bill.x.e1"));
        assertEquals(1, closeCount("remove", "bill"));
        assertEquals(0, closeCount("add", "bill.e1"));
        listen("{\"entityNumber\":\"bill\",\"entryOps\":[\"0\"]}");
        // With entryOps ["0"], an add (type 1) on any entry of bill is still written.
        assertEquals(1, closeCount("add", "bill.e2"));
    }

    @Test
    void writesAtMostThirtyChildrenPerParent() {
        listen("{\"entityNumber\":\"bill\"}");
        EntityTraceSpanInfo parent = new EntityTraceSpanInfo("Operation", "save", null);
        // 35 closes under one parent span, yet only 30 records are expected.
        for (int i = 0; i < 35; i++) {
            listener.onClose(span("add", "bill.entry", parent));
        }
        assertEquals(30, records.size());
    }

    @Test
    void recordsTheRootPrimaryKeyOfASubEntryRow() {
        listen("{\"entityNumber\":\"bill\"}");
        ISimpleProperty id = () -> "id";
        DynamicObject root = new DynamicObject(null);
        root.set(id, 7L);
        // The row's grandparent holds key 7, and the outermost type carries the id property, so
        // both chains must be climbed to the root.
        DynamicObject subRow = new DynamicObject(new DynamicObject(root));
        DynamicObjectType subType = new DynamicObjectType(new DynamicObjectType(new DynamicObjectType(null, id),
                null), null);
        EntityTraceSpanInfo span = span("add", "bill.entry.sub", null);
        span.getLocaleTags().put("rootDataEntity", subRow);
        span.getLocaleTags().put("dt", subType);
        listener.onClose(span);
        assertTrue(records.get(0).contains("分录【sub】") && records.get(0).contains("主键ID是【7】"));
    }

    @Test
    void levelFollowsRealtimeAndStackTraceSettingIsRestored() {
        listen("{\"entityNumber\":\"bill\"}");
        closeCount("add", "bill.entry");
        config.setRealtime(true);
        closeCount("add", "bill.entry");
        // The first close ran with realtime off and the second with it on.
        assertEquals(List.of(InfoLevel.IMPORTANT, InfoLevel.DETAIL), levels);
        assertEquals(List.of(true, true), stackDuringWrite);
        // Stack-trace printing is on during each write but off afterwards, so the flag must be
        // restored.
        assertFalse(config.isPrintStackTrace());
    }
}
