/*
 * Holds the nonpl settle tag code that write-back code compares pay bill tags with.
 */
package kd.tmc.tm.common.enums;

/**
 * 结算标识
 */
public enum SettleTagEnum {
    /** 非损益结算 */
    NON_PL("nonpl");

    private final String value;

    SettleTagEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
