/* Stand-in for the platform's trace writer interface. */
package kd.bos.dataentity.trace;

public interface EntityTraceWriter {

    enum InfoLevel {
        DETAIL, IMPORTANT
    }

    void write(EntityTraceSpanInfo span, String message, InfoLevel level);
}
