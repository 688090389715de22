/* Stand-in for the platform's writer manager: hands each record to every registered writer. */
package kd.bos.dataentity.trace;

import java.util.List;

public class EntityTraceWriterManager {

    private final List<EntityTraceWriter> writers;

    public EntityTraceWriterManager(List<EntityTraceWriter> writers) {
        this.writers = writers;
    }

    public void write(EntityTraceSpanInfo span, String message, EntityTraceWriter.InfoLevel level) {
        for (EntityTraceWriter writer : writers) {
            writer.write(span, message, level);
        }
    }
}
