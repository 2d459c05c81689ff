// Stand-in for the quota engine's draw of one entry on one quota type.
package kd.wtc.wtbs.common.deduction.frozen;

import java.math.BigDecimal;

public class FrozenQTInfo {
    private long qtTypeId;
    private BigDecimal applyFromPool;

    public FrozenQTInfo(long qtTypeId, BigDecimal applyFromPool) {
        this.qtTypeId = qtTypeId;
        this.applyFromPool = applyFromPool;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public BigDecimal getApplyFromPool() {
        return applyFromPool;
    }
}
