/*
 * Checks EntityTraceCache through its writer. Realtime is held per account, user and session of
 * the current RequestContext, and writes are kept only while it is on. Draining empties the cache,
 * and switching off discards what is queued.
 */
package kd.bos.entity.trace.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

class EntityTraceCacheTest {

    private final EntityTraceCacheWriter writer = new EntityTraceCacheWriter();

    @Test
    void realtimeIsKeptPerAccountUserAndSessionAndOffDropsQueued() {
        RequestContext.set(new RequestContext("acct", 1L, "s1"));
        EntityTraceCache.setRealtime(true);
        // Queued under session s1; after leaving and returning to s1, switching off must leave
        // nothing to drain.
        writer.write(null, "queued", null);
        RequestContext.set(new RequestContext("acct", 1L, "s2"));
        assertFalse(EntityTraceCache.isRealtime());
        RequestContext.set(new RequestContext("acct", 1L, "s1"));
        assertTrue(EntityTraceCache.isRealtime());
        EntityTraceCache.setRealtime(false);
        assertFalse(EntityTraceCache.isRealtime());
        assertTrue(EntityTraceCache.getAndRemove().isEmpty());
    }

    @Test
    void messagesAreBufferedWhileRealtimeAndDrainedOnce() throws InterruptedException {
        RequestContext.set(new RequestContext("acct", 2L, "s1"));
        writer.write(null, "dropped", null);
        EntityTraceCache.setRealtime(true);
        writer.write(null, "first", null);
        // The pause keeps the two creation times apart, since packages are keyed by millisecond.
        Thread.sleep(2);
        writer.write(null, "second", null);
        assertEquals(2, EntityTraceCache.getAndRemove().size());
        assertTrue(EntityTraceCache.getAndRemove().isEmpty());
        // Switched off so this context does not stay in realtime.
        EntityTraceCache.setRealtime(false);
    }
}
