/*
 * Listens to trace spans from ModelCache and DynamicObjectCollection and, when a span closes,
 * writes a text description of entry row changes for the configured entities. setParam parses the
 * JSON listener parameter into a map keyed by entity number. doClose reads the entity and entry
 * key from the "dt.name" tag and filters on entity, entry key and operation type. It then caps the
 * number of spans recorded per parent, using a counter kept in the parent span's locale tags.
 * print builds the message and hands it to the writer manager. checkListenerParamValid validates a
 * parameter string before it is used.
 */
package kd.bos.entity.trace.listener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpanInfo;
import kd.bos.dataentity.trace.EntityTraceWriter;
import kd.bos.dataentity.trace.ListenSchemeParam;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.trace.listener.param.entryrow.EntryRowChangeListenEntity;
import kd.bos.entity.trace.listener.param.entryrow.EntryRowChangeParam;
import kd.bos.entity.trace.listener.param.entryrow.EntryRowMethodOpType;
import kd.bos.orm.util.CollectionUtils;

/**
 * <p>
 * Title:分录行变化监听器
 * </p>
 */
public final class EntryRowChangeListener extends AbstractEntityTraceListener implements IListenerParamCheck {

    private static final String TYPE_MODEL_CACHE = "ModelCache";

    private static final String TYPE_DYNAMIC_OBJECT_COLLECTION = "DynamicObjectCollection";

    private static final String SPAN_TAG_DT = "dt.name";

    private static final String SPAN_LTAG_ROOTDATAENTITY = "rootDataEntity";

    private static final String SPAN_LTAG_DT = "dt";

    private static final String SPAN_LTAG_ENTRY_ROWS = "entry.rows";

    private static final String PARAM_ROWINDEX = "rowIndex";

    private static final String PARAM_OBJ = "obj";

    private static final String PARAM_ROWS_SIZE = "rows.size";

    /**
     * Once more than 30 listened child spans have closed under one parent, the rest are not
     * written.
     */
    private static final int MAX_CHILD_COUNT = 30;// 最大子节点数
    private static final String CHILD_COUNT = "child.count";

    private static Set<String> listenTypes;

    static {
        listenTypes = new HashSet<>(2);
        listenTypes.add(TYPE_MODEL_CACHE);
        listenTypes.add(TYPE_DYNAMIC_OBJECT_COLLECTION);
    }

    private EntryRowChangeParam param;

    /**
     * Filled by setParam; if two entities share a number, the last one wins.
     */
    private Map<String, EntryRowChangeListenEntity> listenEntities;

    @Override
    public Set<String> getListenTypes() {
        return listenTypes;
    }

    @Override
    public void setParam(ListenSchemeParam param) {
        super.setParam(param);
        if (StringUtils.isBlank(param.getParam())) {
            // A blank parameter falls back to a default EntryRowChangeParam instead of parsing.
            this.param = new EntryRowChangeParam();
        } else {
            this.param = SerializationUtils.fromJsonString(param.getParam(), EntryRowChangeParam.class);
        }

        listenEntities = new HashMap<>(this.param.getListenEntities().size());
        for (EntryRowChangeListenEntity listenEntity : this.param.getListenEntities()) {
            listenEntities.put(listenEntity.getEntityNumber(), listenEntity);
        }
    }

    @Override
    public boolean checkListenerParamValid(String paramStr) {
        if (StringUtils.isNotEmpty(paramStr)) {
            EntryRowChangeParam param = SerializationUtils.fromJsonString(paramStr, EntryRowChangeParam.class);
            // A non-empty string is rejected if it parses to null or lists no entities. An empty
            // string is accepted.
            if (param == null || param.getListenEntities() == null || param.getListenEntities().size() <= 0) {
                return false;
            }
            for (EntryRowChangeListenEntity listenEntity : param.getListenEntities()) {
                if (StringUtils.isEmpty(listenEntity.getEntityNumber())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only span close produces output; events are ignored.
     */
    @Override
    protected void doEvent(EntityTraceSpanInfo span, String event) {
    }

    @Override
    protected void doClose(EntityTraceSpanInfo span) {
        // 获取实体标识
        String dtname = (String) span.getTags().get(SPAN_TAG_DT);
        // Falls back to the first tag whose key starts with "dt.name", in the tag map's iteration
        // order.
        if (StringUtils.isEmpty(dtname)) {
            for (String key : span.getTags().keySet()) {
                if (key.startsWith(SPAN_TAG_DT)) {
                    dtname = (String) span.getTags().get(key);
                    break;
                }
            }
        }
        if (StringUtils.isEmpty(dtname)) {// 若dtname不存在，则不处理
            return;
        }

        // Example: "bill.entry" gives entity "bill" and entry "entry". "bill.x.sub" gives entry
        // "sub". A single part, or more than three parts, leaves the entry key empty.
        String[] split = dtname.split("\\.");
        String entityNumber = split[0];
        String entrykey = "";
        if (split.length == 2) {
            entrykey = split[1];
        } else if (split.length == 3) {
            entrykey = split[2];
        }
        if (!isListenEntity(entityNumber, entrykey, span.getName())) {// 不是监听对象则不记录日志,是，则判断是否监听了OPtype，若监听了OPtype只记录监听的OPtype日志
            return;
        }

        // 最大子节点数
        int childCount = getChildCount(span);
        if (childCount > MAX_CHILD_COUNT) {
            return;
        }

        print(span, entityNumber, entrykey);
    }

    /**
     * Returns 0 when there is no parent or the parent has no locale tags. Otherwise it increments
     * the count stored on the parent: the third listened child gets 3.
     */
    private Integer getChildCount(EntityTraceSpanInfo span) {
        int childCount = 0;
        if (span.getParent() == null || span.getParent().getLocaleTags() == null) {
            return childCount;
        }
        Map<String, Object> tag = span.getParent().getLocaleTags();
        if (tag.get(CHILD_COUNT) == null) {
            childCount = 1;
        } else {
            childCount = (Integer) tag.get(CHILD_COUNT) + 1;
        }
        tag.put(CHILD_COUNT, childCount);
        return childCount;
    }

    private void print(EntityTraceSpanInfo span, String entityNumber, String entrykey) {
        StringBuilder sBuilder = new StringBuilder();
        String methodName = span.getName();// 获取实体监听的方法名
        if (StringUtils.isEmpty(methodName)) {
            return;
        }
        int opType = EntryRowMethodOpType.get(methodName);
        Object entryRows = span.getLocaleTags().get(SPAN_LTAG_ENTRY_ROWS);// 总行数
        Object rootPkId = getRootPkId(span);
        if (StringUtils.isNotEmpty(entrykey)) {
            sBuilder.append("分录【").append(entrykey).append("】");
        }

        if (EntryRowMethodOpType.OpType.DEL.getValue() == opType
                || EntryRowMethodOpType.OpType.ADD.getValue() == opType) {
            if (EntryRowMethodOpType.OpType.DEL.getValue() == opType) {
                // Whole-collection removals are described as the entry being cleared. Other delete
                // method names add no row detail.
                if ("deleteEntryData".equals(methodName) || "clear".equals(methodName)
                        || "release".equals(methodName)) {
                    sBuilder.append("整个分录行被清除").append(System.lineSeparator());
                } else if ("remove".equals(methodName) || "delEntryRow".equals(methodName)
                        || "delEntryRows".equals(methodName)) {
                    appendDescInfo(sBuilder, "删行索引：", span.getTags().get(PARAM_ROWINDEX));
                    appendDescInfo(sBuilder, "删行对象：", span.getLocaleTags().get(PARAM_OBJ));
                }
            } else if (EntryRowMethodOpType.OpType.ADD.getValue() == opType) {
                appendDescInfo(sBuilder, "增行索引：", span.getTags().get(PARAM_ROWINDEX));
                appendDescInfo(sBuilder, "增行对象：", span.getLocaleTags().get(PARAM_OBJ));
                appendDescInfo(sBuilder, "本次增加行数：", span.getTags().get(PARAM_ROWS_SIZE));
            }
        }

        // Always written. rootPkId is "" when the root key cannot be determined.
        sBuilder.append(String.format("当前主实体【%1$s】的主键ID是【%2$s】%3$s", entityNumber, rootPkId, System.lineSeparator()));

        if (EntryRowMethodOpType.OpType.DEL.getValue() == opType
                || EntryRowMethodOpType.OpType.ADD.getValue() == opType) {
            if (entryRows != null) {
                sBuilder.append(String.format("总行数:%1$s%2$s", entryRows, System.lineSeparator()));
            } else {
                // With no row count, a blank line stands in its place.
                sBuilder.append(System.lineSeparator());
            }
        }

        sBuilder.append(String.format("参数：%1$s%2$s", span.getTags(), System.lineSeparator()));

        // 是否实时显示
        EntityTraceWriter.InfoLevel level = EntityTraceWriter.InfoLevel.DETAIL;
        // Realtime output uses DETAIL; otherwise it uses IMPORTANT.
        if (!getConfig().isRealtime()) {
            level = EntityTraceWriter.InfoLevel.IMPORTANT;
        }
        boolean printStackTrace = getConfig().isPrintStackTrace();
        // The config is shared, so the previous stack-trace setting is saved and restored after
        // the write. It is forced on only for this record.
        getConfig().setPrintStackTrace(true);
        // 输出
        getWriterManager().write(span, sBuilder.toString(), level);
        // 恢复设置
        getConfig().setPrintStackTrace(printStackTrace);
    }

    /**
     * 是否监听了该实体、分录及操作类型
     * 
     * @param methodName
     *            方法名
     */
    private boolean isListenEntity(String entityNumber, String entrykey, String methodName) {
        // An empty listen map or a null entity number means nothing is recorded.
        if (listenEntities.isEmpty() || entityNumber == null) {
            return false;
        }
        EntryRowChangeListenEntity listenEntity = listenEntities.get(entityNumber);
        if (listenEntity == null) {
            return false;
        }
        // No entry keys means the whole bill is listened to, so only the operation type is
        // checked.
        if (listenEntity.getEntryKeys().isEmpty()) {// 监听了整张单据
            return isListenOpType(listenEntity, methodName);
        }
        // Passes if the keys list the entity itself or this entry, or if the span has no entry
        // key. Example: keys {"e1"} and dt.name "bill.e2" give false.
        boolean result = listenEntity.getEntryKeys().contains(entityNumber)
                || listenEntity.getEntryKeys().contains(entrykey) || StringUtils.isEmpty(entrykey);
        if (result) {
            return isListenOpType(listenEntity, methodName);
        }
        return result;
    }

    /**
     * 是否监听了该操作类型
     * 
     * @param methodName
     *            方法名
     */
    private boolean isListenOpType(EntryRowChangeListenEntity listenEntity, String methodName) {
        // 若没有监听OPType，则所有监听的都是全量数据
        Set<String> entryOps = listenEntity.getEntryOps();
        // A null or empty operation set means every operation is recorded.
        if (CollectionUtils.isEmpty(entryOps)) {
            return true;
        }
        int optype = EntryRowMethodOpType.get(methodName);
        // OTHER acts as a wildcard for all operation types.
        if (entryOps.contains(String.valueOf(EntryRowMethodOpType.OpType.OTHER.getValue()))) {// 监听了OTHER类型，说明记录全量数据
            return true;
        }
        // Operation types are stored as strings of their numeric values, hence String.valueOf.
        if (entryOps.contains(String.valueOf(optype))) {
            return true;
        }
        return false;
    }

    /**
     * 获取根实体的主键ID
     */
    private Object getRootPkId(EntityTraceSpanInfo span) {
        // Needs both the rootDataEntity object and the dt type in the locale tags; if either is
        // missing, it returns "".
        Map<String, Object> tags = span.getLocaleTags();
        Object object = tags.get(SPAN_LTAG_ROOTDATAENTITY);
        if (object instanceof DynamicObject) {
            DynamicObject rootEntity = getRootEntity((DynamicObject) object);
            Object dt = tags.get(SPAN_LTAG_DT);
            if (dt instanceof DynamicObjectType) {
                DynamicObjectType rootEntityType = getRootEntityType((DynamicObjectType) dt);
                ISimpleProperty pkProperty = rootEntityType.getPrimaryKey();
                if (pkProperty != null) {
                    // Reads the key property of the root type from the root data object, so both
                    // must be resolved to the same level.
                    return rootEntity.get(pkProperty);
                }
            }
        }
        return "";
    }

    /**
     * 根据DataEntity获取根数据包
     */
    private DynamicObject getRootEntity(DynamicObject object) {
        // Climbs at most two levels: a sub-entry row returns its entry's parent, and anything
        // nested deeper stops at the grandparent.
        DynamicObject parent = (DynamicObject) object.getParent();
        if (parent == null) {
            return object;
        }
        DynamicObject grandpa = (DynamicObject) parent.getParent();
        if (grandpa != null) {
            return grandpa;
        }
        return parent;
    }

    /**
     * 根据DataEntityType获取根数据类型
     */
    private DynamicObjectType getRootEntityType(DynamicObjectType objectType) {
        // Same two-level climb as getRootEntity, so the type matches the object it returns.
        DynamicObjectType parent = (DynamicObjectType) objectType.getParent();
        if (parent == null) {
            return objectType;
        }
        DynamicObjectType grandpa = (DynamicObjectType) parent.getParent();
        if (grandpa != null) {
            return grandpa;
        }
        return parent;
    }

    /**
     * Null values are skipped entirely; otherwise it appends the label, the value and a line
     * separator.
     */
    private void appendDescInfo(StringBuilder sBuilder, String desc, Object obj) {
        if (obj != null) {
            sBuilder.append(desc).append(obj).append(System.lineSeparator());
        }
    }

}
