/*
 * Handles payment write-back for forex options (tm_forex_options). The source amount is the
 * absolute value of buysettleamt, rounded to the precision of premiumcurrency, and that currency
 * is used for the currency check. checkPayBill first rejects an empty or positive settle amount,
 * then runs the inherited payment checks.
 */
package kd.tmc.tm.service.paywriteback;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

/**
 * 外汇期权付款回写
 *
 * 以期权费结算金额（buysettleamt）和期权费币种（premiumcurrency）作为源单付款金额和币种，
 * 结算金额为0或为正数时不允许生成付款单
 */
public class ForexOptionPaybillWriteBackService extends AbstractSettlePayBillWriteBackService{
    @Override
    protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo) {
        Long sourceBillId = getSourceBillId(payBillInfo);

        return TmcDataServiceHelper.loadSingle(sourceBillId, "tm_forex_options", "billno,buysettleamt,premiumcurrency,bizdate,billstatus,isbuysettle");
    }

    @Override
    protected Long getSourceBillCurrencyId(DynamicObject sourceBill) {
        return sourceBill.getDynamicObject("premiumcurrency").getLong("id");
    }

    @Override
    protected BigDecimal getSourceBillPayAmount(DynamicObject sourceBill) {
        DynamicObject currency = sourceBill.getDynamicObject("premiumcurrency");
        int amtprecision = currency.getInt("amtprecision");
        // The amount is rounded before taking the absolute value, so -1234.567 with precision 2
        // gives 1234.57.
        return sourceBill.getBigDecimal("buysettleamt").setScale(amtprecision, RoundingMode.HALF_UP).abs();
    }

    @Override
    protected String getSourceType() {
        return "tm_forex_options";
    }

    @Override
    protected void checkPayBill(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // The option check runs first, so an unsuitable settle amount stops processing before the
        // base checks load anything.
        validateForexOptionConditionsOfSettle(sourceBill);
        super.checkPayBill(param, sourceBill);
    }

    private void validateForexOptionConditionsOfSettle(DynamicObject sourceBill) {
        BigDecimal buySettleAmt = sourceBill.getBigDecimal("buysettleamt");
        // An empty amount is reported with the zero-premium message. After that, any amount above
        // zero throws, because a positive settle amount does not lead to a payment.
        if (EmptyUtil.isEmpty(buySettleAmt)) {
            throw new KDBizException(ResManager.loadKDString("交易单据期权费为0，无需进行结算操作。", "AbstractRecOrPayOpValidator_5",  "tmc-tm-business"));
        }
        if (buySettleAmt.compareTo(BigDecimal.ZERO) > 0) {
            // 结算金额为正数时不能生成付款单
            throw new KDBizException(ResManager.loadKDString("结算金额为正数，无法生成付款单。", "AbstractRecOrPayOpValidator_6",  "tmc-tm-business"));
        }
    }

}
