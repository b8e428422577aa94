/*
 * Handles payment write-back for lifecycle bills (tm_businessbill): the save, submit and pay
 * validation hooks all run validate, and the pay and cancel-pay hooks update the lifecycle bill's
 * status. Validation first fills in the settle tag on the shared PayBillInfo, because both later
 * checks read it. It then blocks a second foreign exchange bill and checks the amount and currency
 * against the column the settle tag selects. On payment, the bill becomes settle-done only when no
 * linked receipt, other payment or exchange bill is still open. Cancelling payment sets it back to
 * settling. Either status change is saved through saveSourceBill.
 */
package kd.tmc.tm.service.paywriteback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.tmc.tm.businessbill.extpoint.IBizBillPayAmtValidateExtService;
import kd.sdk.tmc.tm.businessbill.extpoint.bean.PayBillWbParam;
import kd.sdk.tmc.tm.businessbill.extpoint.bean.ValidateResult;
import kd.tmc.fbp.common.enums.TcBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;
import kd.tmc.tm.business.service.bizbill.BizBillWriteBackPayHelper;
import kd.tmc.tm.common.enums.SettleTagEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 生命周期单付款回写
 * 1. 保存、提交、付款校验：结算标识、外币兑换单重复校验、防超额校验和币种校验
 * 2. 付款时关联单据均已完成则将生命周期单置为结算完成，取消付款时置回结算中
 */
public class BizBillWriteBackPayService extends AbstractSettlePayBillWriteBackService {

    private static final Log logger = LogFactory.getLog(BizBillWriteBackPayService.class);

    @Override
    protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo) {

        // Looks up extension implementations. callReplace returns one list of extra property names
        // per implementation, and only the first list is used.
        PluginProxy<IBizBillPayAmtValidateExtService> pluginProxy = PluginProxy.create(IBizBillPayAmtValidateExtService.class,
                "kd.sdk.tmc.tm.businessbill.extpoint.IBizBillPayAmtValidateExtService");
        // 获取扩展属性
        List<List<String>> extraProps = pluginProxy.callReplace(proxy -> proxy.getSourceBillExtProps());

        // Selectors keep the standard property order, followed by the first extension's properties
        // that are not already present, so the joined select string has no duplicates.
        List<String> selectors = new ArrayList<>(BizBillWriteBackPayHelper.BIZ_BILL_PROPS.length + 5);
        Arrays.stream(BizBillWriteBackPayHelper.BIZ_BILL_PROPS).forEach(v -> selectors.add(v));
        // 如果扩展有实现 只取第一个
        if(extraProps != null && extraProps.size() > 0) {
            extraProps.get(0).stream().forEach(v -> {
                if(!selectors.contains(v)) {
                    selectors.add(v);
                }
            });
        }
        return BusinessDataServiceHelper.loadSingle("tm_businessbill", String.join(",", selectors), new QFilter("id", "=", payBillInfo.getSourceBillId()).toArray());
    }

    @Override
    protected Long getSourceBillCurrencyId(DynamicObject sourceBill) {
        // Returns null because this class does not compare against a single fixed amount or
        // currency; amtAndCurrencyValidate picks both per settle tag instead.
        return null;
    }

    @Override
    protected BigDecimal getSourceBillPayAmount(DynamicObject sourceBill) {
        return null;
    }

    /**
     * Save, submit and pay validation all share the same three-step validate, so any change there
     * affects all three operations.
     */
    @Override
    protected void doSubmitValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        validate(param, sourceBill);
    }

    @Override
    protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        validate(param, sourceBill);
    }

    @Override
    protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        validate(param, sourceBill);
    }

    /**
     * Cancel payment always moves the lifecycle bill back to settling, whatever other linked bills
     * exist.
     */
    @Override
    protected void doCancelPayExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        cancelPaySynPayInfo(param, sourceBill);
    }

    @Override
    protected void doPayExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        paySynPayInfo(param, sourceBill);
    }

    /**
     * 防超额校验和币种校验
     *
     * @param param        本次触发参数信息
     * @param sourceBill
     */
    private void amtAndCurrencyValidate(PayBillWriteBackParam param, DynamicObject sourceBill) {
        logger.info("防超额校验和币种校验 start");
        PayBillWriteBackParam.PayBillInfo payBillInfo = param.getPayBill();
        long payBillCurrencyId = payBillInfo.getCurrencypk();
        Long payBillId = payBillInfo.getPayBillId();

        long sourceBillId = payBillInfo.getSourceBillId();
        BigDecimal actPayAmt = payBillInfo.getAmount();
        boolean isDiffCur = payBillInfo.isDiffCur();

        // The settle tag may already have been filled from the payment bill by ensureSettleTag
        // earlier in validate.
        String settleTag = payBillInfo.getSettleTag();
        // 增加二开扩展点，验证金额和币种
        PayBillWbParam param2Ext = new PayBillWbParam();
        param2Ext.setPayBillId(payBillId);
        param2Ext.setActPayAmt(actPayAmt);
        param2Ext.setCurrencyId(payBillCurrencyId);
        param2Ext.setDiffCur(isDiffCur);
        param2Ext.setOperate(param.getOperate());
        param2Ext.setSettleTag(settleTag);

        logger.info("调用二开扩展．．");
        // The extension runs before the standard checks. An invalid result throws its own message,
        // and a result with continueStandardCheck false returns here. A null result, meaning no
        // implementation answered, falls through to the standard checks.
        ValidateResult vResult = validateExt(sourceBill, param2Ext);
        logger.info("调用二开扩展完成");
        if(vResult != null) {
            if(!vResult.isValid()) {
                throw new KDBizException(vResult.getErrorMsg());
            }

            if(!vResult.isContinueStandardCheck()) {
                logger.info("调用二开扩展返回跳过标品校验");
                return;
            }
        }


        // Without a settle tag there is no way to choose the amount and currency columns, so the
        // standard amount and currency checks are skipped.
        if (EmptyUtil.isEmpty(settleTag)) {
            return;
        }

        logger.info("payBillCurrencyId={}, payBillId={}, settleTag={}, sourceBillId={}, actPayAmt={}", payBillCurrencyId, payBillId, settleTag, sourceBillId, actPayAmt);

        // Only the first column pair the helper returns for this settle tag is checked.
        Pair<String, String> amtAndCurrencyColName = BizBillWriteBackPayHelper.getAmtAndCurrencyColName(sourceBill, settleTag).get(0);
        String payAmtColumn = amtAndCurrencyColName.getKey();
        String payCurrencyColumn = amtAndCurrencyColName.getValue();

        logger.info("payAmtColumn={}, payCurrencyColumn={}", payAmtColumn, payCurrencyColumn);
        long bizBillCurrencyId;
        int amtPrecision;
        // The currency and sellcurrency columns are read from the linked tradebill; any other
        // currency column is read from the lifecycle bill itself.
        if ("currency".equals(payCurrencyColumn) || "sellcurrency".equals(payCurrencyColumn)) {
            bizBillCurrencyId = sourceBill.getDynamicObject("tradebill").getDynamicObject(payCurrencyColumn).getLong("id");
            amtPrecision = sourceBill.getDynamicObject("tradebill").getDynamicObject(payCurrencyColumn).getInt("amtprecision");
        } else {
            bizBillCurrencyId = sourceBill.getDynamicObject(payCurrencyColumn).getLong("id");
            amtPrecision = sourceBill.getDynamicObject(payCurrencyColumn).getInt("amtprecision");
        }
        // 将本次结算金额加上其他已关联付款单金额合计进行判断
        BigDecimal sourceBillLockPayAmount = getSourceBillLockPayAmount(sourceBillId, payBillId, settleTag);
        // 生命周期单对应的金额
        BigDecimal amt = sourceBill.getBigDecimal(payAmtColumn).abs().setScale(amtPrecision, RoundingMode.HALF_UP);

        logger.info("sourceBillLockPayAmount={}, actPayAmt={}, amt={}", sourceBillLockPayAmount, actPayAmt, amt);

        // Other linked payments plus this one must not exceed the bill amount. For example, 600
        // already locked plus 500 now against 1000 gives 1100, which throws, while 600 plus 400
        // passes. Because the amount is checked first, an over-amount with a wrong currency
        // reports the amount error.
        if (sourceBillLockPayAmount.add(actPayAmt).compareTo(amt) > 0){
            throw new KDBizException(ResManager.loadKDString("付款金额不能大于上游生命周期单金额。", "BizBillWriteBackPayService_2", "tmc-tm-mservice"));
        }

        logger.info("payBillCurrencyId={}, bizBillCurrencyId={}", payBillCurrencyId, bizBillCurrencyId);
        // A currency mismatch throws unless the payment bill is a cross-currency payment.
        if (payBillCurrencyId != bizBillCurrencyId) {
            if (!isDiffCur) {
                throw new KDBizException(ResManager.loadKDString("付款币种需要和上游生命周期单保持一致。", "BizBillWriteBackPayService_3", "tmc-tm-mservice"));
            }
        }

        logger.info("防超额校验和币种校验 end");
    }

    /**
     * 统计当前源单已关联的其他付款单金额（结算标识相同或为空）
     *
     * @param bizBillId        源单id
     *
     * @return 付款单金额合计
     */
    protected BigDecimal getSourceBillLockPayAmount(Object bizBillId, Long payBillId, String settleTag) {
        // Downstream payment bills are found through the BOTP links from this lifecycle bill.
        Long[] targetBillIds = TmcBotpHelper.getTargetBillIds("tm_businessbill", bizBillId, "cas_paybill");
        if (EmptyUtil.isEmpty(targetBillIds)) {
            return BigDecimal.ZERO;
        }
        // 去掉本单
        targetBillIds = Arrays.stream(targetBillIds).filter(targetBillId -> targetBillId.longValue() != payBillId.longValue()).toArray(Long[]::new);
        logger.info("targetBillIds size = {}" ,targetBillIds.length);
        if (EmptyUtil.isEmpty(targetBillIds)) {
            return BigDecimal.ZERO;
        }

        // Only payment bills with the same settle tag or no settle tag count. Bills under another
        // tag lock a different amount column.
        QFilter filter = new QFilter("id", "in", targetBillIds).and(
                new QFilter("settletag", "=", settleTag).or(QFilter.isNull("settletag")));
        DynamicObjectCollection payBills = QueryServiceHelper.query("cas_paybill", "actpayamt", filter.toArray());
        // Sums actpayamt over the matching bills, starting from zero.
        return payBills.stream().map(p -> p.getBigDecimal("actpayamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 付款时，关联的收款单、其他付款单、外币兑换单均已完成时，将源单置为结算完成
     */
    private void paySynPayInfo(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // 设置结算标识
        ensureSettleTag(param);

        PayBillWriteBackParam.PayBillInfo payBillInfo = param.getPayBill();
        String curBillNo = payBillInfo.getPayBillNo();

        // With no lifecycle bill loaded, payment changes nothing.
        if (EmptyUtil.isNoEmpty(sourceBill)) {
            boolean canUpdate = true;

            // recbillno may hold several comma-separated numbers. Any listed receipt bill whose
            // status is not D blocks the update.
            String recBillNo = sourceBill.getString("recbillno");
            if (EmptyUtil.isNoEmpty(recBillNo)) {
                QFilter recFilter = new QFilter("billstatus", "!=", "D");
                if (recBillNo.contains(",")) {
                    List<String> recBillNos = Arrays.stream(recBillNo.split(",")).collect(Collectors.toList());
                    recFilter.and("billno", "in", recBillNos);
                } else {
                    recFilter.and("billno", "=", recBillNo);
                }
                boolean isRec = TmcDataServiceHelper.exists("cas_recbill", recFilter.toArray());
                if (isRec) {
                    canUpdate = false;
                }
            }

            String payBillNo = sourceBill.getString("paybillno");
            if (EmptyUtil.isNoEmpty(payBillNo) && canUpdate) {
                QFilter payFilter = new QFilter("billstatus", "!=", "D");
                // With a single payment number there is no query; it is taken to be the current
                // bill, so the update can proceed. With several numbers, the current bill is
                // excluded and any other bill not in status D blocks.
                if (payBillNo.contains(",")) {
                    // 排除当前付款单，其余付款单均为D状态时才更新源单
                    List<String> payBillNos = Arrays.stream(payBillNo.split(",")).filter(s -> !curBillNo.equals(s)).collect(Collectors.toList());
                    payFilter.and("billno", "in", payBillNos);

                    boolean isPay = TmcDataServiceHelper.exists("cas_paybill", payFilter.toArray());
                    if (isPay) {
                        canUpdate = false;
                    }
                }
            }

            // A linked exchange bill must be in status F, otherwise the lifecycle bill stays as it
            // is.
            String exchangeBillNo = sourceBill.getString("exchangebillno");
            if (EmptyUtil.isNoEmpty(exchangeBillNo) && canUpdate) {
                QFilter filter = new QFilter("billstatus", "!=", "F")
                        .and("billno", "=", exchangeBillNo);
                if (TmcDataServiceHelper.exists("cas_exchangebill", filter.toArray())) {
                    canUpdate = false;
                }
            }

            // The bill is marked settle-done only if every check above passed. For example, a
            // receipt in status D plus an exchange bill in status F lets it update.
            if (canUpdate) {
                sourceBill.set("billstatus", TcBillStatusEnum.SETTLE_DONE.getValue());
                saveSourceBill(sourceBill);
            }
        }

    }

    private void cancelPaySynPayInfo(PayBillWriteBackParam param, DynamicObject sourceBill) {
        if (EmptyUtil.isNoEmpty(sourceBill)) {
            sourceBill.set("billstatus", TcBillStatusEnum.SETTLE_ING.getValue());
            saveSourceBill(sourceBill);
        }
    }

    private void saveSourceBill(DynamicObject sourceBill) {
        // The save runs under a new transaction handle. On any failure, the handle is marked for
        // rollback before the exception is rethrown, so closing it does not keep the change.
        try (TXHandle h = TX.requiresNew()) {
            try {
                SaveServiceHelper.save(new DynamicObject[]{sourceBill});
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 校验方法
     *
     * @param param
     * @param sourceBill
     */
    private void validate(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // 1. 设置结算标识
        ensureSettleTag(param);
        // 2. 重复判断
        repeatValidate(param, sourceBill);
        // 3. 防超额校验和币种校验
        amtAndCurrencyValidate(param, sourceBill);
    }

    /**
     * 结算标识为空时从付款单查询并设置
     *
     * @param param
     */
    private void ensureSettleTag(PayBillWriteBackParam param) {
        PayBillWriteBackParam.PayBillInfo payBillInfo = param.getPayBill();
        if (EmptyUtil.isEmpty(payBillInfo.getSettleTag())) {
            // The tag is written back into the shared PayBillInfo, so later steps and later hooks
            // in the same call reuse it without querying again.
            DynamicObject payBill = QueryServiceHelper.queryOne("cas_paybill", "settletag", new QFilter("id", "=", payBillInfo.getPayBillId()).toArray());

            // A new payment bill not yet stored has no row, so its settle tag stays empty.
            payBillInfo.setSettleTag(payBill == null ? null : payBill.getString("settletag"));
        }
    }

    @Override
    protected String getSourceType() {
        return "tm_businessbill";
    }

    /**
     * 重复校验
     *
     * @param param
     * @param sourceBill
     */
    private void repeatValidate(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Only save and submit validation check for duplicates; pay validation skips this step.
        PayBillWriteBackParam.PayBillInfo payBillInfo = param.getPayBill();
        // 保存、提交校验时，下游已存在外币兑换单则不允许再次生成
        // 结算标识为空或为NON_PL时才校验
        if ("saveValidate".equals(param.getOperate()) ||
                "submitValidate".equals(param.getOperate())) {
            Long payBillId = payBillInfo.getPayBillId();
            Long sourceBillId = payBillInfo.getSourceBillId();

            String settleTag = payBillInfo.getSettleTag();
            if (EmptyUtil.isEmpty(settleTag) || SettleTagEnum.NON_PL.getValue().equals(settleTag)){
                // The BOTP map is keyed by target entity. The current bill's ID is removed so that
                // re-saving the same bill is idempotent, and any remaining exchange bill throws.
                Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills("tm_businessbill",
                        new Long[]{sourceBillId});
                HashSet<Long> exchangebills = null;
                if (botpMap.containsKey("cas_exchangebill")) {
                    exchangebills = botpMap.get("cas_exchangebill");
                    // 幂等处理,移除本单ID
                    exchangebills.remove(payBillId);
                }
                if (EmptyUtil.isNoEmpty(exchangebills)) {
                    throw new KDBizException(ResManager.loadKDString("下游已经存在外币兑换单，不允许再次生成。", "RateSwapGenExchangeBillOpValidator_0", "tmc-tm-business"));
                }
            }
        }
    }

    /**
     * 增加二开扩展点，验证金额和币种
     * @param sourceBill
     * @param param2Ext
     */
    private ValidateResult validateExt(DynamicObject sourceBill, PayBillWbParam param2Ext){
        // Only the first implementation's result is used, and null is returned when no
        // implementation returns anything.
        PluginProxy<IBizBillPayAmtValidateExtService> pluginProxy = PluginProxy.create(IBizBillPayAmtValidateExtService.class,
                "kd.sdk.tmc.tm.businessbill.extpoint.IBizBillPayAmtValidateExtService");

        List<ValidateResult> pluginResult = pluginProxy.callReplace(proxy -> proxy.validate(sourceBill, param2Ext));
        if(pluginResult != null && pluginResult.size() > 0) {
            return pluginResult.get(0);
        }
        return null;
    }
}
