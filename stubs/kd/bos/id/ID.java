// Stand-in for the host platform's id service: ids come from one counter.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong COUNTER = new AtomicLong(100000L);

    public static long genLongId() {
        return COUNTER.incrementAndGet();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }
}
