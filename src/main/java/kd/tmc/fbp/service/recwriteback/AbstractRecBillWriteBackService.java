/*
 * Handles receipt bill write-back in two kinds of step. Validations compare the receipt with the
 * source bill, while rec and cancelRec set the source bill's isbuysettle flag and save it. A
 * subclass decides how the source bill is loaded and which amount and currency it offers.
 */
package kd.tmc.fbp.service.recwriteback;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 收款单回写基类：保存、提交、收款校验时校验金额和币种，收款、取消收款时回写源单结算标记
 */
public abstract class AbstractRecBillWriteBackService {

    public void writeBack(RecBillWriteBackParam param) {
        // The source bill is loaded before the switch, for every code, including codes that then
        // do nothing.
        DynamicObject sourceBill = getSourceBill(param);
        // Switching on a String throws NullPointerException when the operate code is null.
        switch (param.getOperate()) {
            case "saveValidate":
            case "submitValidate":
            case "recValidate":
                checkRecBill(param, sourceBill);
                break;
            case "rec":
            case "cancelRec":
                // True only for rec, so cancelRec writes false.
                sourceBill.set("isbuysettle", "rec".equals(param.getOperate()));
                SaveServiceHelper.save(new DynamicObject[]{sourceBill});
                break;
            default:
                break;
        }
    }

    protected abstract DynamicObject getSourceBill(RecBillWriteBackParam param);

    protected abstract Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill);

    protected abstract BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill);

    protected void checkRecBill(RecBillWriteBackParam param, DynamicObject sourceBill) {
        RecBillWriteBackParam.RecBillInfo recBill = param.getRecBill();
        // Only a larger amount is refused: 2000 against 2000 passes and 2000.01 fails. Other
        // receipts on the same source are not added in.
        if (recBill.getAmount().compareTo(getSourceBillRecAmount(param, sourceBill)) > 0) {
            throw new KDBizException(ResManager.loadKDString("收款金额不能大于源单金额。", "AbstractRecBillWriteBackService_0", "tmc-fbp-business"));
        }
        // Checked after the amount, so a receipt that fails both checks reports the amount
        // message.
        if (!recBill.getCurrencypk().equals(getSourceBillCurrencyId(param, sourceBill))) {
            throw new KDBizException(ResManager.loadKDString("收款币种需要和源单保持一致。", "AbstractRecBillWriteBackService_1", "tmc-fbp-business"));
        }
    }
}
