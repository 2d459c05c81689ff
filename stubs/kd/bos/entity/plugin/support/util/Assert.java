// Stand-in for the host platform's argument check: a null value fails with the given message.
package kd.bos.entity.plugin.support.util;

import kd.bos.exception.KDBizException;

public class Assert {

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new KDBizException(message);
        }
    }
}
