/*
 * Carries one pay write-back call: the operation code and a PayBillInfo snapshot of the pay bill.
 * Example.payParam fills every info field except the settle tag.
 * AbstractSettlePayBillWriteBackService reads the code to choose a step, and reads the info to
 * check amounts and currency.
 */
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;

/**
 * 付款单回写参数：操作编码和付款单信息，由付款单（cas_paybill）填充
 */
public class PayBillWriteBackParam {

    /**
     * The settle service acts on saveValidate, submitValidate, payValidate, pay and cancelPay; any
     * other code does nothing there.
     */
    private String operate;

    private PayBillInfo payBill;

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public PayBillInfo getPayBill() {
        return payBill;
    }

    public void setPayBill(PayBillInfo payBill) {
        this.payBill = payBill;
    }

    public static class PayBillInfo {

        /**
         * checkPayBill leaves this id out of the sum of other pay bills, so re-validating a saved
         * bill does not count it twice.
         */
        private Long payBillId;

        private String payBillNo;

        /**
         * Returned by default from getSourceBillId in the settle service.
         */
        private Long sourceBillId;

        /**
         * Added to the other pay bills' actpayamt and compared with the source amount.
         */
        private BigDecimal amount;

        /**
         * Compared by equals with the source currency id, so it must not be null.
         */
        private Long currencypk;

        /**
         * A primitive, false until set; the tests accept a pay bill in another currency when this
         * is true.
         */
        private boolean diffCur;

        /**
         * Left null by Example.payParam; the tests expect a lifecycle bill write-back to fill it
         * from the pay bill.
         */
        private String settleTag;

        public Long getPayBillId() {
            return payBillId;
        }

        public void setPayBillId(Long payBillId) {
            this.payBillId = payBillId;
        }

        public String getPayBillNo() {
            return payBillNo;
        }

        public void setPayBillNo(String payBillNo) {
            this.payBillNo = payBillNo;
        }

        public Long getSourceBillId() {
            return sourceBillId;
        }

        public void setSourceBillId(Long sourceBillId) {
            this.sourceBillId = sourceBillId;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public Long getCurrencypk() {
            return currencypk;
        }

        public void setCurrencypk(Long currencypk) {
            this.currencypk = currencypk;
        }

        public boolean isDiffCur() {
            return diffCur;
        }

        public void setDiffCur(boolean diffCur) {
            this.diffCur = diffCur;
        }

        public String getSettleTag() {
            return settleTag;
        }

        public void setSettleTag(String settleTag) {
            this.settleTag = settleTag;
        }
    }
}
