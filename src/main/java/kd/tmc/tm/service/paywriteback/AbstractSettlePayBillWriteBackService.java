/*
 * Drives pay bill write-back for settlement source bills. writeBack loads the source bill through
 * the subclass, then sends the operation code to one hook. By default the three validation hooks
 * all run checkPayBill, which sums the other pay bills linked to the source, compares the total
 * with the source amount, then compares the currency. pay and cancelPay set isbuysettle and save
 * straight away. Subclasses supply the loading, the amount, the currency and the BOTP source type.
 */
package kd.tmc.tm.service.paywriteback;

import java.math.BigDecimal;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

/**
 * 结算类源单付款回写基类：按操作编码执行保存、提交、付款校验以及付款、取消付款回写
 */
public abstract class AbstractSettlePayBillWriteBackService {

    public void writeBack(PayBillWriteBackParam param) {
        // Loaded before the switch, so even an ignored code costs one load.
        DynamicObject sourceBill = getSourceBill(param.getPayBill());
        // A null code fails here with NullPointerException from the String switch.
        switch (param.getOperate()) {
            case "saveValidate":
                doSaveValidateExecute(param, sourceBill);
                break;
            case "submitValidate":
                doSubmitValidateExecute(param, sourceBill);
                break;
            case "payValidate":
                doPayValidateExecute(param, sourceBill);
                break;
            case "pay":
                doPayExecute(param, sourceBill);
                break;
            case "cancelPay":
                doCancelPayExecute(param, sourceBill);
                break;
            // Unknown codes are ignored without error.
            default:
                break;
        }
    }

    protected abstract DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo);

    protected abstract Long getSourceBillCurrencyId(DynamicObject sourceBill);

    protected abstract BigDecimal getSourceBillPayAmount(DynamicObject sourceBill);

    protected abstract String getSourceType();

    /**
     * Overridable where the source id is not the pay bill's sourcebillid; checkPayBill uses it for
     * the BOTP lookup.
     */
    protected Long getSourceBillId(PayBillWriteBackParam.PayBillInfo payBillInfo) {
        return payBillInfo.getSourceBillId();
    }

    /**
     * Each validation hook can be overridden on its own; by default all three run the same check.
     */
    protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        checkPayBill(param, sourceBill);
    }

    protected void doSubmitValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        checkPayBill(param, sourceBill);
    }

    protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        checkPayBill(param, sourceBill);
    }

    protected void doPayExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Set and saved right away; cancelPay below writes false the same way.
        sourceBill.set("isbuysettle", true);
        SaveServiceHelper.save(new DynamicObject[]{sourceBill});
    }

    protected void doCancelPayExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        sourceBill.set("isbuysettle", false);
        SaveServiceHelper.save(new DynamicObject[]{sourceBill});
    }

    /**
     * 防超额校验（本次付款金额加上源单已关联的其他付款单金额）和币种校验
     */
    protected void checkPayBill(PayBillWriteBackParam param, DynamicObject sourceBill) {
        PayBillWriteBackParam.PayBillInfo payBillInfo = param.getPayBill();
        Long payBillId = payBillInfo.getPayBillId();
        // Pay bills linked to the source through BOTP, minus the one being checked, so
        // re-validating a saved bill does not count its own amount twice.
        Long[] otherPayBillIds = Arrays.stream(TmcBotpHelper.getTargetBillIds(getSourceType(), getSourceBillId(payBillInfo), "cas_paybill"))
                .filter(id -> !id.equals(payBillId)).toArray(Long[]::new);
        // Sums their actpayamt starting from zero, so a source with no other pay bills gives 0.
        BigDecimal lockAmount = QueryServiceHelper.query("cas_paybill", "actpayamt", new QFilter("id", "in", otherPayBillIds).toArray())
                .stream().map(p -> p.getBigDecimal("actpayamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
        // Only a total above the source amount fails. With a source of 1000 and other bills of 600
        // and 300, a payment of 100 reaches exactly 1000 and passes, while 100.01 fails.
        if (lockAmount.add(payBillInfo.getAmount()).compareTo(getSourceBillPayAmount(sourceBill)) > 0) {
            throw new KDBizException(ResManager.loadKDString("付款金额不能大于源单金额。", "AbstractSettlePayBillWriteBackService_0", "tmc-tm-mservice"));
        }
        // Checked after the amount, so a bill that fails both checks shows the amount message; a
        // null currency id throws NullPointerException here.
        if (!payBillInfo.getCurrencypk().equals(getSourceBillCurrencyId(sourceBill))) {
            throw new KDBizException(ResManager.loadKDString("付款币种需要和源单保持一致。", "AbstractSettlePayBillWriteBackService_1", "tmc-tm-mservice"));
        }
    }
}
