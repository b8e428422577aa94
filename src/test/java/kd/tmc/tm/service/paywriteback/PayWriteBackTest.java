/*
 * Tests the lifecycle bill and forex option pay write-back services end to end against the store,
 * building bills with Example.save and parameters with Example.payParam. bizBill and payBill save
 * bills with defaults, and the name, value pairs passed after them override those defaults;
 * refused returns a KDBizException's message. Each test checks one rule (amount cap, column
 * choice, currency, exchange bill, extension or settle state) by the messages and statuses it
 * yields.
 */
package kd.tmc.tm.service.paywriteback;

import static kd.tmc.tm.example.Example.payParam;
import static kd.tmc.tm.example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.tmc.tm.businessbill.extpoint.IBizBillPayAmtValidateExtService;
import kd.sdk.tmc.tm.businessbill.extpoint.bean.PayBillWbParam;
import kd.sdk.tmc.tm.businessbill.extpoint.bean.ValidateResult;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class PayWriteBackTest {
    /**
     * Both currencies have amtprecision 2 and are told apart only by id.
     */
    static final DynamicObject CNY = save("bd_currency", "amtprecision", 2);
    static final DynamicObject USD = save("bd_currency", "amtprecision", 2);
    /**
     * Message the lifecycle bill service is expected to give for an over-amount payment.
     */
    static final String OVER = "付款金额不能大于上游生命周期单金额。";
    static final BizBillWriteBackPayService BIZ = new BizBillWriteBackPayService();
    static final ForexOptionPaybillWriteBackService OPTION = new ForexOptionPaybillWriteBackService();
    /**
     * Shared counter that gives each test pay bill its own number.
     */
    static int billNo;

    /** Acts only on lifecycle bills that carry extcheck: refuse, skip (the standard checks) or run them. */
    public static class Ext implements IBizBillPayAmtValidateExtService {
        public List<String> getSourceBillExtProps() {
            return List.of("extcheck");
        }

        public ValidateResult validate(DynamicObject sourceBill, PayBillWbParam param) {
            // No extcheck returns null, which the extension point reads as running the standard
            // checks.
            String check = sourceBill.getString("extcheck");
            if (check == null) {
                return null;
            }
            ValidateResult result = new ValidateResult();
            // Valid unless the value is refuse, and standard checks are skipped only for skip, so
            // run keeps both defaults.
            result.setValid(!"refuse".equals(check));
            // The message carries the payment, so a payment of 1 is refused with "refused 1".
            result.setErrorMsg("refused " + param.getActPayAmt());
            result.setContinueStandardCheck(!"skip".equals(check));
            return result;
        }
    }

    static DynamicObject bizBill(Object... props) {
        // Defaults are status E, a new trade bill in CNY without a sell currency, amount -1000,
        // and plamount 40 in USD; props are set after them and override them.
        return save("tm_businessbill", Stream.concat(Stream.of("billstatus", "E", "tradebill", save("tm_tradebill", "currency", CNY),
                "amount", new BigDecimal("-1000"), "plamount", new BigDecimal("40"), "plcurrency", USD), Stream.of(props)).toArray());
    }

    static DynamicObject payBill(DynamicObject source, String amount, Object... props) {
        // The prefix increment numbers bills FK1, FK2 and so on. Source type and id link each bill
        // to its source, and the settle tag defaults to nonpl.
        return save("cas_paybill", Stream.concat(Stream.of("billno", "FK" + ++billNo, "billstatus", "C", "sourcebilltype", source.getEntityName(),
                "sourcebillid", source.get("id"), "actpayamt", new BigDecimal(amount), "currency", CNY, "settletag", "nonpl"), Stream.of(props)).toArray());
    }

    static String refused(Executable call) {
        // Fails the test unless a KDBizException is thrown, and returns its message for
        // comparison.
        return assertThrows(KDBizException.class, call).getMessage();
    }

    static void setStatus(DynamicObject bill, String status) {
        bill.set("billstatus", status);
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    @Test
    void bizBillValidateCountsOtherPaymentsOfSameOrNoSettleTag() {
        // Counted as other payments: the 600 nonpl bill and the 100 untagged bill, 700 in all. The
        // 300 pl bill is not counted, so 300 more reaches exactly 1000 and passes.
        DynamicObject biz = bizBill();
        payBill(biz, "600");
        payBill(biz, "100", "settletag", null);
        payBill(biz, "300", "settletag", "pl");
        BIZ.writeBack(payParam("saveValidate", payBill(biz, "300")));
        // Now the saved 300 nonpl bill counts too, so 700 + 300 + 0.01 exceeds the 1000 cap.
        assertEquals(OVER, refused(() -> BIZ.writeBack(payParam("submitValidate", payBill(biz, "0.01")))));
    }

    @Test
    void bizBillValidatePicksColumnsBySettleTagFilledFromPayBill() {
        DynamicObject biz = bizBill();
        // The pl tag selects plamount 40 in USD, so 40 USD passes, and the tag on the param is
        // filled with pl.
        PayBillWriteBackParam pl = payParam("payValidate", payBill(biz, "40", "settletag", "pl", "currency", USD));
        BIZ.writeBack(pl);
        assertEquals("pl", pl.getPayBill().getSettleTag());
        // An unsaved bill carrying only the source and USD currency passes saveValidate.
        DynamicObject unsaved = new DynamicObject("cas_paybill");
        unsaved.set("sourcebillid", biz.get("id"));
        unsaved.set("currency", USD);
        BIZ.writeBack(payParam("saveValidate", unsaved));
        // The 40 pl bill now counts, so 1 more makes 41 against 40.
        assertEquals(OVER, refused(() -> BIZ.writeBack(payParam("payValidate", payBill(biz, "1", "settletag", "pl", "currency", USD)))));

        // A trade bill with a sell currency switches nonpl to sellamount 50 in USD: a payment of
        // 50 passes, then 1 more makes 51 and is refused.
        DynamicObject sell = bizBill("tradebill", save("tm_tradebill", "currency", CNY, "sellcurrency", USD), "sellamount", new BigDecimal("50"));
        BIZ.writeBack(payParam("payValidate", payBill(sell, "50", "currency", USD)));
        assertEquals(OVER, refused(() -> BIZ.writeBack(payParam("payValidate", payBill(sell, "1", "currency", USD)))));
    }

    @Test
    void bizBillValidateRefusesOtherCurrency() {
        DynamicObject biz = bizBill();
        // USD against the CNY trade bill currency is refused, unless isdiffcur is set on the pay
        // bill.
        assertEquals("付款币种需要和上游生命周期单保持一致。", refused(() -> BIZ.writeBack(payParam("saveValidate", payBill(biz, "1", "currency", USD)))));
        BIZ.writeBack(payParam("saveValidate", payBill(biz, "1", "currency", USD, "isdiffcur", true)));
    }

    @Test
    void bizBillSaveRefusesSecondExchangeBill() {
        DynamicObject biz = bizBill();
        // With an exchange bill linked, saveValidate and submitValidate are refused for nonpl or
        // untagged pay bills; payValidate and a pl bill still pass.
        save("cas_exchangebill", "sourcebilltype", "tm_businessbill", "sourcebillid", biz.get("id"));
        String message = "下游已经存在外币兑换单，不允许再次生成。";
        assertEquals(message, refused(() -> BIZ.writeBack(payParam("saveValidate", payBill(biz, "1")))));
        assertEquals(message, refused(() -> BIZ.writeBack(payParam("submitValidate", payBill(biz, "1", "settletag", null)))));
        BIZ.writeBack(payParam("payValidate", payBill(biz, "1")));
        BIZ.writeBack(payParam("saveValidate", payBill(biz, "1", "settletag", "pl", "currency", USD)));
    }

    @Test
    void bizBillExtensionRefusesSkipsOrRunsStandardChecks() {
        // refuse reports the extension's message, skip lets 2000 pass the 1000 cap, and run still
        // applies the standard cap.
        assertEquals("refused 1", refused(() -> BIZ.writeBack(payParam("saveValidate", payBill(bizBill("extcheck", "refuse"), "1")))));
        BIZ.writeBack(payParam("saveValidate", payBill(bizBill("extcheck", "skip"), "2000")));
        assertEquals(OVER, refused(() -> BIZ.writeBack(payParam("saveValidate", payBill(bizBill("extcheck", "run"), "2000")))));
    }

    @Test
    void bizBillPaySettlesOnlyWhenLinkedBillsAreDone() {
        // SK-P1, FK-P2 and DH-P1 start unfinished; SK-P0 is listed on the lifecycle bill but never
        // saved.
        DynamicObject rec = save("cas_recbill", "billno", "SK-P1", "billstatus", "C");
        DynamicObject exchange = save("cas_exchangebill", "billno", "DH-P1", "billstatus", "C");
        DynamicObject biz = bizBill("recbillno", "SK-P0,SK-P1", "paybillno", "FK-P1,FK-P2", "exchangebillno", "DH-P1");
        DynamicObject pay = payBill(biz, "10", "billno", "FK-P1");
        DynamicObject otherPay = payBill(biz, "10", "billno", "FK-P2");
        // Each pass pays while at least one blocker is unfinished and expects status E. It then
        // finishes that blocker: the receipt and the other pay bill go to D and the exchange bill
        // to F.
        for (DynamicObject blocker : List.of(rec, otherPay, exchange)) {
            BIZ.writeBack(payParam("pay", pay));
            assertEquals("E", biz.getString("billstatus"));
            setStatus(blocker, blocker == exchange ? "F" : "D");
        }
        // Once all three blockers are finished, pay moves the bill to F, though FK-P1 itself stays
        // at C; cancelPay returns it to E.
        BIZ.writeBack(payParam("pay", pay));
        assertEquals("F", biz.getString("billstatus"));
        BIZ.writeBack(payParam("cancelPay", pay));
        assertEquals("E", biz.getString("billstatus"));
    }

    @Test
    void forexOptionPayChecksSettleAmountAndWritesBack() {
        // A zero settle amount is refused because there is no premium to settle, and a positive
        // one because no pay bill can be made.
        DynamicObject zero = save("tm_forex_options", "buysettleamt", BigDecimal.ZERO, "premiumcurrency", CNY);
        assertEquals("交易单据期权费为0，无需进行结算操作。", refused(() -> OPTION.writeBack(payParam("saveValidate", payBill(zero, "1")))));
        DynamicObject positive = save("tm_forex_options", "buysettleamt", BigDecimal.ONE, "premiumcurrency", CNY);
        assertEquals("结算金额为正数，无法生成付款单。", refused(() -> OPTION.writeBack(payParam("payValidate", payBill(positive, "1")))));

        DynamicObject option = save("tm_forex_options", "buysettleamt", new BigDecimal("-500.004"), "premiumcurrency", CNY);
        // Refused on currency but still saved and linked, so its 100 counts in the later sums.
        assertEquals("付款币种需要和源单保持一致。", refused(() -> OPTION.writeBack(payParam("saveValidate", payBill(option, "100", "currency", USD)))));
        DynamicObject pay = payBill(option, "400");
        // The only other bill is the 100 USD one, so 100 + 400 stays within 500.004.
        OPTION.writeBack(payParam("submitValidate", pay));
        // The other bills are now 100 and 400, so 0.01 more makes 500.01, above 500.004.
        assertEquals("付款金额不能大于源单金额。", refused(() -> OPTION.writeBack(payParam("payValidate", payBill(option, "0.01")))));
        // pay sets isbuysettle to true on the same option, and cancelPay sets it back to false.
        OPTION.writeBack(payParam("pay", pay));
        assertEquals("true", option.getString("isbuysettle"));
        OPTION.writeBack(payParam("cancelPay", pay));
        assertEquals("false", option.getString("isbuysettle"));
    }
}
