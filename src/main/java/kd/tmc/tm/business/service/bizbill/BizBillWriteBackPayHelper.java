/*
 * Names the lifecycle bill properties a pay write-back loads, and picks which amount and currency
 * columns a payment is checked against. The choice rests on the settle tag and, for non
 * profit-and-loss settlement, on whether the trade bill has a sell currency.
 */
package kd.tmc.tm.business.service.bizbill;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.tm.common.enums.SettleTagEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 生命周期单付款回写辅助类
 */
public class BizBillWriteBackPayHelper {

    /** 付款回写读取的生命周期单属性 */
    public static final String[] BIZ_BILL_PROPS = {"id", "billstatus", "tradebill", "recbillno", "paybillno",
            "exchangebillno", "amount", "sellamount", "plamount", "plcurrency"};

    /**
     * 按结算标识取生命周期单的金额列和币种列。
     * 非损益结算：交易单有卖出币种时取卖出金额和卖出币种，否则取金额和币种（币种均在交易单上）；
     * 损益结算：取生命周期单上的损益金额和损益币种
     */
    public static List<Pair<String, String>> getAmtAndCurrencyColName(DynamicObject bizBill, String settleTag) {
        // Any other tag, including null, falls through to the plamount and plcurrency columns.
        if (SettleTagEnum.NON_PL.getValue().equals(settleTag)) {
            DynamicObject tradeBill = bizBill.getDynamicObject("tradebill");
            // A lifecycle bill with no trade bill takes the amount and currency pair.
            if (tradeBill != null && tradeBill.getDynamicObject("sellcurrency") != null) {
                // Each branch returns a one-element list.
                return Collections.singletonList(Pair.of("sellamount", "sellcurrency"));
            }
            return Collections.singletonList(Pair.of("amount", "currency"));
        }
        return Collections.singletonList(Pair.of("plamount", "plcurrency"));
    }
}
