/*
 * Supplies the interest-rate-swap details for the inherited receipt write-back flow. The
 * tm_rateswap source bill is loaded by the receipt's source bill id, and its currency and
 * initexamount become the currency and amount to receive. The receipt check is also extended:
 * before the inherited checks run, the swap's downstream links are looked up. The write-back is
 * refused with a business exception when a cas_exchangebill already exists under that swap.
 */
package kd.tmc.tm.service.recwriteback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;

/**
* @Description: 利率互换收款单回写客户端服务实现类
*/
public class RateSwapRecbillWriteBackService extends AbstractRecBillWriteBackService{

    @Override
    protected DynamicObject getSourceBill(RecBillWriteBackParam param) {
        Long sourceBillId = param.getRecBill().getSourceBillId();
        // id is loaded because checkRecBill reads it to look up the swap's downstream bills.
        return TmcDataServiceHelper.loadSingle(sourceBillId, "tm_rateswap",
                "id,billno,initexamount,currency,billstatus,rateswaptype,isbuysettle");
    }

    @Override
    protected Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill) {
        DynamicObject reccurrency = sourceBill.getDynamicObject("currency");
        return reccurrency.getLong("id");
    }

    @Override
    protected BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill) {
        return sourceBill.getBigDecimal("initexamount");
    }

    @Override
    protected void checkRecBill(RecBillWriteBackParam param, DynamicObject sourceBill) {
        // 校验生命周期单是否已经存在外汇兑换单
        validateRepeatedPushExchangeBill(sourceBill.getLong("id"));
        // The inherited validation runs only after the exchange-bill check passes, so a swap that
        // already has an exchange bill never reaches it.
        super.checkRecBill(param, sourceBill);
    }

    /**
     * 校验生命周期单是否已经存在外汇兑换单
     * @param sourceBillId 生命周期单源单据ID
     */
    private void validateRepeatedPushExchangeBill(Long sourceBillId) {
        Set<String> includeSet = new HashSet<>(2);
        includeSet.add("cas_exchangebill");
        List<Long> srcBillIds = new ArrayList<>(1);
        srcBillIds.add(sourceBillId);
        // Queries the direct downstream target ids for this single swap, limited to
        // cas_exchangebill; the result is keyed by source bill id, then by target entity.
        Map<Long, Map<String, Set<Long>>> botpMap = TmcBotpHelper.getDirtTargetBillIdMap("tm_rateswap", srcBillIds, null, includeSet);
        // Blocking needs both the whole map and this swap's entry to be non-empty; an empty map or
        // a missing entry lets the check pass.
        if (EmptyUtil.isNoEmpty(botpMap)
                && EmptyUtil.isNoEmpty(botpMap.get(sourceBillId))) {
            throw new KDBizException(ResManager.loadKDString("生命周期单下游已经存在外币兑换单，不允许生成收款单。", "RateSwapRecbillWriteBackService_0", "tmc-tm-mservice"));
        }
    }
}
