/*
 * Serializable type that holds no state beyond its serialization version.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;

public class VaNonQtApplyCache implements Serializable {
    private static final long serialVersionUID = 1L;
}
