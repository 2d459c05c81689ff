// Stand-in for the host platform's coding rules: the next number of an entity within an org, a
// six-digit serial counted per entity and org.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> SERIALS = new ConcurrentHashMap<>();

    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        long serial = SERIALS.computeIfAbsent(entityNumber + "/" + orgId, key -> new AtomicLong()).incrementAndGet();
        return String.format("%06d", serial);
    }
}
