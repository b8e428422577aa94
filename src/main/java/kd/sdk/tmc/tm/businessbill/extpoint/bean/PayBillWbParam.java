/*
 * Carries one pay bill's data to the lifecycle bill extension point's validate method, as a plain
 * bean with no checks. The test extension puts actPayAmt into its error text, so a payment of 1
 * gives "refused 1".
 */
package kd.sdk.tmc.tm.businessbill.extpoint.bean;

import java.math.BigDecimal;

/**
 * 付款回写传给扩展点的参数
 */
public class PayBillWbParam {

    private Long payBillId;

    private BigDecimal actPayAmt;

    private Long currencyId;

    /**
     * A primitive flag, so it reads false until set.
     */
    private boolean diffCur;

    private String operate;

    /**
     * Settle tag text; nonpl is the one value SettleTagEnum names.
     */
    private String settleTag;

    public Long getPayBillId() {
        return payBillId;
    }

    public void setPayBillId(Long payBillId) {
        this.payBillId = payBillId;
    }

    public BigDecimal getActPayAmt() {
        return actPayAmt;
    }

    public void setActPayAmt(BigDecimal actPayAmt) {
        this.actPayAmt = actPayAmt;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public boolean isDiffCur() {
        return diffCur;
    }

    public void setDiffCur(boolean diffCur) {
        this.diffCur = diffCur;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getSettleTag() {
        return settleTag;
    }

    public void setSettleTag(String settleTag) {
        this.settleTag = settleTag;
    }
}
