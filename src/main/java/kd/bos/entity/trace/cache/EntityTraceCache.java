/*
 * Stores trace message packages in a distributed sessionless cache, partitioned by the current
 * request's account, user and global session. A realtime flag is kept in the same partition under
 * a "config." prefix and expires after one hour. put stores a package only while that flag is set.
 * getAndRemove drains the stored packages. Turning the flag off deletes both the flag and any
 * pending packages. Every method calls RequestContext.get(), so it must run on a thread that has a
 * request context.
 */
package kd.bos.entity.trace.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;

public class EntityTraceCache {

    // region name
    private static final String REGION_KEY = "entitytrace";
    // config key
    private static final String TYPE_CONFIG = "config";
    // config key - realtime
    private static final String KEY_REALTIME = "rt";

    /**
     * One shared region, "entitytrace", for all callers, with an HA policy; callers are kept apart
     * only by the type key that buildType derives.
     */
    private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache(REGION_KEY, new DistributeCacheHAPolicy());

    // 5分钟
    private static final int DEF_TIMEOUTSEC = 5 * 60;

    // 1小时
    private static final int REALTIME_TIMEOUT_SEC = 60 * 60;

    private EntityTraceCache() {
    }

    /**
     * Example: account "A", user 100, session "S" give the type "A.100.S". The realtime flag lives
     * under "config.A.100.S".
     */
    private static String buildType() {
        RequestContext ctx = RequestContext.get();
        return String.format("%s.%s.%s", ctx.getAccountId(), ctx.getCurrUserId(), ctx.getGlobalSessionId());
    }

    /**
     * 超时时间，秒
     * 
     */
    private static int getTimeOutSec() {
        // Packages not drained within five minutes expire from the cache.
        return DEF_TIMEOUTSEC;
    }

    /**
     * 缓存消息包
     * 
     */
    public static void put(MessagePackage msgPackage) {
        if (isRealtime()) {
            String msgStr = SerializationUtils.toJsonString(msgPackage);
            // Entries are keyed by creation time, so two packages created in the same instant in
            // one session overwrite each other.
            cache.put(buildType(), String.valueOf(msgPackage.getCreateTime()), msgStr, getTimeOutSec());
        }
    }

    /**
     * 获取实时消息包，并删除缓存
     * 
     */
    public static List<MessagePackage> getAndRemove() {
        String type = buildType();
        Map<String, String> vals = cache.getAll(type);
        if (vals.isEmpty()) {
            return new ArrayList<>(0);
        }

        List<MessagePackage> list = new ArrayList<>(vals.size());
        for (Map.Entry<String, String> entry : vals.entrySet()) {
            String val = entry.getValue();
            if (StringUtils.isNotBlank(val)) {
                MessagePackage msgPackage = SerializationUtils.fromJsonString(val, MessagePackage.class);
                list.add(msgPackage);
            }
        }

        // 删除，避免重复输出
        cache.remove(type, vals.keySet().toArray(new String[0]));

        return list;
    }

    public static void setRealtime(boolean realtime) {
        String type = TYPE_CONFIG + '.' + buildType();
        if (realtime) {
            cache.put(type, KEY_REALTIME, "1", REALTIME_TIMEOUT_SEC);
        } else {
            cache.remove(type, KEY_REALTIME);
            // Also drops messages already queued for this session, so none are shown once realtime
            // is off.
            cache.remove(buildType());
        }
    }

    public static boolean isRealtime() {
        String type = TYPE_CONFIG + '.' + buildType();
        String val = (String) cache.get(type, KEY_REALTIME);
        // A missing or expired flag gives null, which reads as not realtime.
        return StringUtils.equals(val, "1");
    }
}
