/* Stand-in for the platform's request context: one per thread, set by the host. */
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String accountId;
    private final long currUserId;
    private final String globalSessionId;

    public RequestContext(String accountId, long currUserId, String globalSessionId) {
        this.accountId = accountId;
        this.currUserId = currUserId;
        this.globalSessionId = globalSessionId;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    public String getAccountId() {
        return accountId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }
}
