/*
 * Stand-in for the platform's distributed cache: in memory, keyed by type then key; each entry
 * expires after its own timeout in seconds.
 */
package kd.bos.cache;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DistributeSessionlessCache {

    private final Map<String, Map<String, Object[]>> types = new HashMap<>();

    public synchronized void put(String type, String key, String value, int timeoutSec) {
        long expireAt = System.currentTimeMillis() + timeoutSec * 1000L;
        types.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(key, new Object[] { value, expireAt });
    }

    public synchronized Object get(String type, String key) {
        return getAll(type).get(key);
    }

    public synchronized Map<String, String> getAll(String type) {
        Map<String, String> result = new LinkedHashMap<>();
        Map<String, Object[]> entries = types.get(type);
        if (entries != null) {
            entries.values().removeIf(e -> (Long) e[1] <= System.currentTimeMillis());
            entries.forEach((k, e) -> result.put(k, (String) e[0]));
        }
        return result;
    }

    public synchronized void remove(String type, String... keys) {
        Map<String, Object[]> entries = types.get(type);
        if (entries != null) {
            for (String key : keys) {
                entries.remove(key);
            }
        }
    }

    public synchronized void remove(String type) {
        types.remove(type);
    }
}
