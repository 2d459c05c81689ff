package kd.wtc.wtabm.common.vaapply;

/**
 * 休假申请移动端常量
 */
public interface VaApplyMobConstants {
}
