// Stand-in for the product's leave-bill constants; the project reads none of them.
package kd.wtc.wtbs.wtabm.common.constants;

public interface VaApplyConstants {
}
