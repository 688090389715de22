/* Stand-in for the platform's console writer: prints level and message, and the stack if the config asks. */
package kd.bos.dataentity.trace;

public class ConsoleEntityTraceWriter implements EntityTraceWriter {

    private final EntityTraceConfig config;

    public ConsoleEntityTraceWriter(EntityTraceConfig config) {
        this.config = config;
    }

    @Override
    public void write(EntityTraceSpanInfo span, String message, InfoLevel level) {
        System.out.print("[" + level + "] " + message);
        if (config.isPrintStackTrace()) {
            new Throwable("stack trace").printStackTrace(System.out);
        }
    }
}
