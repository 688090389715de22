/* Stand-in for the platform's trace config: the realtime and stack-trace switches. */
package kd.bos.dataentity.trace;

public class EntityTraceConfig {

    private boolean realtime;
    private boolean printStackTrace;

    public boolean isRealtime() {
        return realtime;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    public boolean isPrintStackTrace() {
        return printStackTrace;
    }

    public void setPrintStackTrace(boolean printStackTrace) {
        this.printStackTrace = printStackTrace;
    }
}
