/*
 * Carries one receipt write-back call: the operation code and a RecBillInfo snapshot.
 * Example.recParam fills it from a cas_recbill, taking actrecamt as the amount.
 */
package kd.tmc.fbp.service.recwriteback;

import java.math.BigDecimal;

/**
 * 收款单回写参数：操作编码和收款单信息，由收款单（cas_recbill）填充
 */
public class RecBillWriteBackParam {

    /**
     * AbstractRecBillWriteBackService acts on saveValidate, submitValidate, recValidate, rec and
     * cancelRec, and ignores any other code.
     */
    private String operate;

    private RecBillInfo recBill;

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public RecBillInfo getRecBill() {
        return recBill;
    }

    public void setRecBill(RecBillInfo recBill) {
        this.recBill = recBill;
    }

    public static class RecBillInfo {

        private Long recBillId;

        private Long sourceBillId;

        /**
         * Compared with the source amount by compareTo, so it must not be null.
         */
        private BigDecimal amount;

        /**
         * Compared by equals with the source currency id, so a null value fails there.
         */
        private Long currencypk;

        public Long getRecBillId() {
            return recBillId;
        }

        public void setRecBillId(Long recBillId) {
            this.recBillId = recBillId;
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
    }
}
