/*
 * Wraps each written message in a MessagePackage, timed when built, and hands it to
 * EntityTraceCache.put.
 */
package kd.bos.entity.trace.cache;

import kd.bos.dataentity.trace.EntityTraceSpanInfo;
import kd.bos.dataentity.trace.EntityTraceWriter;

/**
 * 把跟踪记录打包放入实时缓存（仅在实时开启时保留）
 */
public class EntityTraceCacheWriter implements EntityTraceWriter {

    @Override
    public void write(EntityTraceSpanInfo span, String message, InfoLevel level) {
        MessagePackage msgPackage = new MessagePackage();
        msgPackage.setMessage(message);
        EntityTraceCache.put(msgPackage);
    }
}
