/*
 * Maps the two fund bill statuses, settling and settled, to the codes E and F stored in
 * billstatus.
 */
package kd.tmc.fbp.common.enums;

/**
 * 资金单据状态
 */
public enum TcBillStatusEnum {
    /** 结算中 */
    SETTLE_ING("E"),
    /** 结算完成 */
    SETTLE_DONE("F");

    private final String value;

    TcBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
