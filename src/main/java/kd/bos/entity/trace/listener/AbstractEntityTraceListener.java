/*
 * Base of the trace listeners that the tracer host loads. The host hands in the trace config and
 * writer manager through init, the scheme parameter through setParam, and then calls onEvent and
 * onClose for each span; only spans whose type is in getListenTypes reach doEvent and doClose.
 */
package kd.bos.entity.trace.listener;

import java.util.Set;

import kd.bos.dataentity.trace.EntityTraceConfig;
import kd.bos.dataentity.trace.EntityTraceSpanInfo;
import kd.bos.dataentity.trace.EntityTraceWriterManager;
import kd.bos.dataentity.trace.ListenSchemeParam;

public abstract class AbstractEntityTraceListener {

    private EntityTraceConfig config;

    private EntityTraceWriterManager writerManager;

    private ListenSchemeParam param;

    public abstract Set<String> getListenTypes();

    public void init(EntityTraceConfig config, EntityTraceWriterManager writerManager) {
        this.config = config;
        this.writerManager = writerManager;
    }

    public void setParam(ListenSchemeParam param) {
        this.param = param;
    }

    public void onEvent(EntityTraceSpanInfo span, String event) {
        if (getListenTypes().contains(span.getType())) {
            doEvent(span, event);
        }
    }

    public void onClose(EntityTraceSpanInfo span) {
        if (getListenTypes().contains(span.getType())) {
            doClose(span);
        }
    }

    protected abstract void doEvent(EntityTraceSpanInfo span, String event);

    protected abstract void doClose(EntityTraceSpanInfo span);

    protected EntityTraceConfig getConfig() {
        return config;
    }

    protected EntityTraceWriterManager getWriterManager() {
        return writerManager;
    }
}
