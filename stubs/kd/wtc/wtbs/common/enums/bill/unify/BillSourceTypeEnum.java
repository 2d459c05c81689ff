// Stand-in for the product's sources a bill comes from.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum BillSourceTypeEnum {
    BATCH, IMPORT, OPENAPI, SDK
}
