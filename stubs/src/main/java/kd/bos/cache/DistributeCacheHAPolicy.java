/* Stand-in for the platform's cache HA policy; the in-memory stand-in cache has nothing to tune. */
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
