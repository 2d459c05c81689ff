// Stand-in for the host platform's database helper: global ids from the one id counter.
package kd.bos.db;

import kd.bos.id.ID;

public class DB {

    public static long genGlobalLongId() {
        return ID.genLongId();
    }

    public static long[] genGlobalLongIds(int count) {
        return ID.genLongIds(count);
    }
}
