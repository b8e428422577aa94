/*
 * Supplies the forex-option details that the inherited receipt write-back flow needs. It loads the
 * tm_forex_options source bill by the receipt's source bill id. It then reports that bill's
 * premium currency id and its buysettleamt as the currency and amount to receive.
 */
package kd.tmc.tm.service.recwriteback;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;

/**
* @Description: 外汇期权收款单回写客户端服务实现类
*/
public class ForexOptionRecbillWriteBackService extends AbstractRecBillWriteBackService{

    @Override
    protected DynamicObject getSourceBill(RecBillWriteBackParam param) {
        Long sourceBillId = param.getRecBill().getSourceBillId();
        // Of this field list, the getters below read only premiumcurrency and buysettleamt.
        return TmcDataServiceHelper.loadSingle(sourceBillId, "tm_forex_options", "billno,premiumcurrency,bizdate,billstatus,buysettleamt,isbuysettle");
    }

    @Override
    protected Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill) {
        return sourceBill.getDynamicObject("premiumcurrency").getLong("id");
    }

    @Override
    protected BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill) {
        return sourceBill.getBigDecimal("buysettleamt");
    }

}
