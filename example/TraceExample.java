/*
 * Does the tracer host's part: sets a request context, turns realtime on, joins the listener to a
 * console writer and the cache writer, sends it closed spans, then drains and prints the cache.
 */
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.trace.ConsoleEntityTraceWriter;
import kd.bos.dataentity.trace.EntityTraceConfig;
import kd.bos.dataentity.trace.EntityTraceSpanInfo;
import kd.bos.dataentity.trace.EntityTraceWriterManager;
import kd.bos.dataentity.trace.ListenSchemeParam;
import kd.bos.entity.trace.cache.EntityTraceCache;
import kd.bos.entity.trace.cache.EntityTraceCacheWriter;
import kd.bos.entity.trace.cache.MessagePackage;
import kd.bos.entity.trace.listener.EntryRowChangeListener;

/**
 * Everything runs on the main thread, because the request context set below is per thread and the
 * cache tests show that the realtime state follows the current context.
 */
public class TraceExample {

    public static void main(String[] args) throws InterruptedException {
        // Set before the cache is touched, since the cache test shows realtime is kept per
        // account, user and session of the current context.
        RequestContext.set(new RequestContext("demo", 100L, "session-1"));
        EntityTraceCache.setRealtime(true);
        EntityTraceConfig config = new EntityTraceConfig();
        // The listener reads realtime from its own config, not from the cache, so the value is
        // copied here; the listener test shows DETAIL records when it is on and IMPORTANT when it
        // is off.
        config.setRealtime(EntityTraceCache.isRealtime());
        EntryRowChangeListener listener = new EntryRowChangeListener();
        // Each record goes to both writers, and the cache writer's copy is kept only while
        // realtime is on.
        listener.init(config, new EntityTraceWriterManager(
                List.of(new ConsoleEntityTraceWriter(config), new EntityTraceCacheWriter())));
        // No entryKeys filter beyond billentry and no entryOps, so spans on sal_order.billentry
        // pass for any operation, while pur_order.billentry fails on the entity.
        String param = "{\"listenEntities\":[{\"entityNumber\":\"sal_order\",\"entryKeys\":[\"billentry\"]}]}";
        System.out.println("param valid: " + listener.checkListenerParamValid(param));
        listener.setParam(new ListenSchemeParam(param));

        // The property reduces to a name here, so the lambda supplies "id" and the value 42 is
        // stored under it.
        ISimpleProperty id = () -> "id";
        DynamicObject bill = new DynamicObject(null);
        bill.set(id, 42L);
        // A root type with no parent and id as its key lets the record name bill's primary key,
        // 42, as in the listener test's key lookup.
        DynamicObjectType billType = new DynamicObjectType(null, id);
        // The Operation span is only the common parent; the listener test caps records at 30 per
        // parent span.
        EntityTraceSpanInfo save = new EntityTraceSpanInfo("Operation", "save", null);

        // addNew falls in the add methods (type 1), and the tags below fill the row index, added
        // count, row object and total rows of the add record.
        EntityTraceSpanInfo add = span("addNew", "sal_order.billentry", save, bill, billType);
        add.getTags().put("rowIndex", 2);
        add.getTags().put("rows.size", 1);
        add.getLocaleTags().put("obj", "row#3");
        add.getLocaleTags().put("entry.rows", 3);
        listener.onClose(add);
        // remove is a delete method (type 2), so its record gives the deleted row index, 0.
        EntityTraceSpanInfo remove = span("remove", "sal_order.billentry", save, bill, billType);
        remove.getTags().put("rowIndex", 0);
        listener.onClose(remove);
        listener.onClose(span("clear", "sal_order.billentry", save, bill, billType));
        // not listened: another entity, and a span type the listener does not watch
        listener.onClose(span("addNew", "pur_order.billentry", save, bill, billType));
        listener.onClose(new EntityTraceSpanInfo("Operation", "clear", save));

        System.out.println("--- drained from the realtime cache ---");
        // Draining empties the cache, so a second getAndRemove here would return nothing, as the
        // cache test checks.
        for (MessagePackage msgPackage : EntityTraceCache.getAndRemove()) {
            // No newline is added because each message already ends with a line separator.
            System.out.print(msgPackage.getCreateTime() + " " + msgPackage.getMessage());
        }
        // Switching off also discards anything still queued for this context.
        EntityTraceCache.setRealtime(false);
        System.out.println("realtime after off: " + EntityTraceCache.isRealtime());
    }

    /**
     * DynamicObjectCollection is the span type the listener watches, and dt.name takes the form
     * "entity.entry", matched against the listen parameter.
     */
    private static EntityTraceSpanInfo span(String method, String dtName, EntityTraceSpanInfo parent,
            DynamicObject root, DynamicObjectType rootType) throws InterruptedException {
        // The cache keys packages by creation time in milliseconds, so spans are sent apart in time.
        Thread.sleep(2);
        EntityTraceSpanInfo span = new EntityTraceSpanInfo("DynamicObjectCollection", method, parent);
        span.getTags().put("dt.name", dtName);
        span.getLocaleTags().put("rootDataEntity", root);
        span.getLocaleTags().put("dt", rootType);
        return span;
    }
}
