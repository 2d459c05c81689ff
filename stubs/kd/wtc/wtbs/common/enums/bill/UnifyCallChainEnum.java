// Stand-in for the product's steps of a bill operation's match chain.
package kd.wtc.wtbs.common.enums.bill;

public enum UnifyCallChainEnum {
    init, matchPreHoliday
}
