/*
 * Tests two receipt write-back services against bills saved with Example.save. Each test saves a
 * source bill and runs validation operations that must refuse a receipt with a larger amount or
 * another currency. It then checks that rec and cancelRec set and clear isbuysettle on that same
 * source object. The rate swap test also links an exchange bill to the swap and expects any later
 * receipt validation to be refused.
 */
package kd.tmc.tm.service.recwriteback;

import static kd.tmc.tm.example.Example.recParam;
import static kd.tmc.tm.example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;

import org.junit.jupiter.api.Test;

class RecWriteBackTest {
    /**
     * CNY and USD set the same property, so only being separately saved bills tells them apart in
     * the currency check.
     */
    static final DynamicObject CNY = save("bd_currency", "amtprecision", 2);
    static final DynamicObject USD = save("bd_currency", "amtprecision", 2);

    static DynamicObject recBill(DynamicObject source, String amount, DynamicObject currency) {
        // The receipt names its source by entity name and id.
        return save("cas_recbill", "sourcebilltype", source.getEntityName(), "sourcebillid", source.get("id"),
                "actrecamt", new BigDecimal(amount), "currency", currency);
    }

    static String refused(AbstractRecBillWriteBackService service, String operate, DynamicObject recBill) {
        // Gives the message of the KDBizException the call must throw; assertThrows fails the test
        // if nothing, or another type, is thrown.
        return assertThrows(KDBizException.class, () -> service.writeBack(recParam(operate, recBill))).getMessage();
    }

    /** Validation refuses a larger amount or another currency; rec and cancelRec write isbuysettle back. */
    static void checkAndWriteBack(AbstractRecBillWriteBackService service, DynamicObject source, String amount) {
        // Appending "1" to the amount text makes it larger, e.g. "500" becomes "5001", so only the
        // amount check can refuse it.
        assertEquals("收款金额不能大于源单金额。", refused(service, "saveValidate", recBill(source, amount + "1", CNY)));
        // The amount is equal here, so the currency alone must cause the refusal.
        assertEquals("收款币种需要和源单保持一致。", refused(service, "submitValidate", recBill(source, amount, USD)));
        DynamicObject rec = recBill(source, amount, CNY);
        // With equal amount and currency, recValidate must pass before rec is run.
        service.writeBack(recParam("recValidate", rec));
        service.writeBack(recParam("rec", rec));
        assertEquals("true", source.getString("isbuysettle"));
        service.writeBack(recParam("cancelRec", rec));
        assertEquals("false", source.getString("isbuysettle"));
    }

    @Test
    void forexOptionReceiptChecksPremiumAndWritesBack() {
        // The receipt amount 500 equals buysettleamt, so an amount equal to the source's is
        // accepted.
        checkAndWriteBack(new ForexOptionRecbillWriteBackService(),
                save("tm_forex_options", "buysettleamt", new BigDecimal("500"), "premiumcurrency", CNY), "500");
    }

    @Test
    void rateSwapReceiptChecksInitialAmountAndRefusesAfterExchangeBill() {
        RateSwapRecbillWriteBackService service = new RateSwapRecbillWriteBackService();
        DynamicObject swap = save("tm_rateswap", "initexamount", new BigDecimal("2000"), "currency", CNY);
        checkAndWriteBack(service, swap, "2000");
        // Saved only after checkAndWriteBack, so the earlier checks ran with no exchange bill
        // downstream.
        save("cas_exchangebill", "sourcebilltype", "tm_rateswap", "sourcebillid", swap.get("id"));
        // 9999 in USD would also fail the amount and currency checks, yet the exchange-bill
        // message is expected.
        assertEquals("生命周期单下游已经存在外币兑换单，不允许生成收款单。", refused(service, "recValidate", recBill(swap, "9999", USD)));
    }
}
