/*
 * Does the host platform's part: saves bills into the stand-in store, fills the write-back
 * parameters from the payment and receipt bills, and calls each service with the operations the
 * platform sends.
 */
package kd.tmc.tm.example;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.fbp.common.enums.TcBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;
import kd.tmc.tm.common.enums.SettleTagEnum;
import kd.tmc.tm.service.paywriteback.BizBillWriteBackPayService;
import kd.tmc.tm.service.paywriteback.ForexOptionPaybillWriteBackService;
import kd.tmc.tm.service.recwriteback.ForexOptionRecbillWriteBackService;
import kd.tmc.tm.service.recwriteback.RateSwapRecbillWriteBackService;
import kd.tmc.tm.service.upgrade.ImportAndExportAuthUpgradeService;
import kd.tmc.tm.service.upgrade.auth.OpAuthUpgradeService;

/**
 * Runs one demo pass against the store. Each block saves a source bill and a pay or receipt bill
 * that points at it. It then calls a write-back service with one or more operation codes and
 * prints a stored field of the source bill. The last block saves role grants, runs two upgrade
 * services and lists the grants.
 */
public class Example {

    /** Saves a new bill of the entity with the given property name and value pairs. */
    public static DynamicObject save(String entity, Object... properties) {
        // Properties come as name, value pairs read two at a time, so an odd count fails at
        // properties[i + 1] and a non-String name fails the cast. For example, save("bd_currency",
        // "number", "CNY", "amtprecision", 2) sets number to CNY and amtprecision to 2.
        DynamicObject bill = new DynamicObject(entity);
        for (int i = 0; i < properties.length; i += 2) {
            bill.set((String) properties[i], properties[i + 1]);
        }
        // The same object is returned after saving, and callers read its id straight after, as in
        // bizBill.get("id") below.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /** The write-back parameter the platform fills from a payment bill (cas_paybill). */
    public static PayBillWriteBackParam payParam(String operate, DynamicObject payBill) {
        // Copies the pay bill fields the services read but leaves the settle tag unset; the tests
        // expect the lifecycle bill service to fill it from the pay bill.
        PayBillWriteBackParam.PayBillInfo info = new PayBillWriteBackParam.PayBillInfo();
        info.setPayBillId(payBill.getLong("id"));
        info.setPayBillNo(payBill.getString("billno"));
        info.setSourceBillId(payBill.getLong("sourcebillid"));
        info.setAmount(payBill.getBigDecimal("actpayamt"));
        // The bill must carry a currency, since the id is read from it without a null check.
        info.setCurrencypk(payBill.getDynamicObject("currency").getLong("id"));
        // Boolean.TRUE.equals turns a missing or null isdiffcur into false instead of failing on
        // unboxing.
        info.setDiffCur(Boolean.TRUE.equals(payBill.get("isdiffcur")));
        PayBillWriteBackParam param = new PayBillWriteBackParam();
        param.setOperate(operate);
        param.setPayBill(info);
        return param;
    }

    /** The write-back parameter the platform fills from a receipt bill (cas_recbill). */
    public static RecBillWriteBackParam recParam(String operate, DynamicObject recBill) {
        // Same mapping as payParam with receipt fields: actrecamt becomes the amount, and there is
        // no bill number or different-currency flag.
        RecBillWriteBackParam.RecBillInfo info = new RecBillWriteBackParam.RecBillInfo();
        info.setRecBillId(recBill.getLong("id"));
        info.setSourceBillId(recBill.getLong("sourcebillid"));
        info.setAmount(recBill.getBigDecimal("actrecamt"));
        info.setCurrencypk(recBill.getDynamicObject("currency").getLong("id"));
        RecBillWriteBackParam param = new RecBillWriteBackParam();
        param.setOperate(operate);
        param.setRecBill(info);
        return param;
    }

    private static void run(String label, Runnable call) {
        // A RuntimeException from the call, such as a refused validation, prints its message in
        // place of ok, so the later steps still run.
        try {
            call.run();
            System.out.println(label + ": ok");
        } catch (RuntimeException e) {
            System.out.println(label + ": " + e.getMessage());
        }
    }

    private static void show(DynamicObject bill, String property) {
        // Reloads by id with only billno and the property, so the printout shows what was stored
        // rather than the in-memory bill. loadSingle gives null for an unknown id, which would
        // fail at getString.
        DynamicObject stored = TmcDataServiceHelper.loadSingle(bill.get("id"), bill.getEntityName(), "billno," + property);
        System.out.println("  " + bill.getEntityName() + " " + stored.getString("billno") + " " + property + "=" + stored.getString(property));
    }

    public static void main(String[] args) {
        // Every bill below takes this currency, so each pay and receipt currency matches its
        // source bill.
        DynamicObject cny = save("bd_currency", "number", "CNY", "amtprecision", 2);
        DynamicObject tradeBill = save("tm_tradebill", "billno", "JY-001", "currency", cny);

        // Status E (SETTLE_ING), amount 1000 and paybillno FK-001, the number of the 800 pay bill
        // saved next.
        DynamicObject bizBill = save("tm_businessbill", "billno", "SM-001", "billstatus", TcBillStatusEnum.SETTLE_ING.getValue(),
                "tradebill", tradeBill, "amount", new BigDecimal("1000"), "paybillno", "FK-001");
        // Tagged nonpl, and the trade bill has no sellcurrency, so BizBillWriteBackPayHelper picks
        // the amount column and the trade bill currency; 800 is under the 1000 amount.
        DynamicObject bizPay = save("cas_paybill", "billno", "FK-001", "billstatus", "C", "sourcebilltype", "tm_businessbill",
                "sourcebillid", bizBill.get("id"), "actpayamt", new BigDecimal("800"), "currency", cny, "settletag", SettleTagEnum.NON_PL.getValue());
        BizBillWriteBackPayService bizService = new BizBillWriteBackPayService();
        // Validation is sent before pay, in the order the platform would send them; the billstatus
        // printed afterwards shows what pay left stored.
        run("BizBillWriteBackPayService saveValidate", () -> bizService.writeBack(payParam("saveValidate", bizPay)));
        run("BizBillWriteBackPayService pay", () -> bizService.writeBack(payParam("pay", bizPay)));
        show(bizBill, "billstatus");

        // The tests refuse zero and positive settle amounts, so a negative amount is the payable
        // case; the 500 payment matches the size of -500.
        DynamicObject option = save("tm_forex_options", "billno", "QQ-001", "billstatus", "C",
                "buysettleamt", new BigDecimal("-500"), "premiumcurrency", cny);
        DynamicObject optionPay = save("cas_paybill", "billno", "FK-002", "billstatus", "C", "sourcebilltype", "tm_forex_options",
                "sourcebillid", option.get("id"), "actpayamt", new BigDecimal("500"), "currency", cny);
        ForexOptionPaybillWriteBackService optionPayService = new ForexOptionPaybillWriteBackService();
        run("ForexOptionPaybillWriteBackService payValidate", () -> optionPayService.writeBack(payParam("payValidate", optionPay)));
        // The tests expect pay to set isbuysettle to true on the option, which show then prints.
        run("ForexOptionPaybillWriteBackService pay", () -> optionPayService.writeBack(payParam("pay", optionPay)));
        show(option, "isbuysettle");
        DynamicObject optionRec = save("cas_recbill", "billno", "SK-001", "billstatus", "C", "sourcebilltype", "tm_forex_options",
                "sourcebillid", option.get("id"), "actrecamt", new BigDecimal("500"), "currency", cny);
        // Only the receipt validation runs for the option, so this receipt is checked but nothing
        // is written back.
        run("ForexOptionRecbillWriteBackService recValidate",
                () -> new ForexOptionRecbillWriteBackService().writeBack(recParam("recValidate", optionRec)));

        DynamicObject rateSwap = save("tm_rateswap", "billno", "HH-001", "billstatus", "C",
                "initexamount", new BigDecimal("2000"), "currency", cny);
        // Receipt of 2000 against a swap saved with initexamount 2000; it is validated, then
        // received, and show prints isbuysettle after rec.
        DynamicObject swapRec = save("cas_recbill", "billno", "SK-002", "billstatus", "C", "sourcebilltype", "tm_rateswap",
                "sourcebillid", rateSwap.get("id"), "actrecamt", new BigDecimal("2000"), "currency", cny);
        RateSwapRecbillWriteBackService swapService = new RateSwapRecbillWriteBackService();
        run("RateSwapRecbillWriteBackService recValidate", () -> swapService.writeBack(recParam("recValidate", swapRec)));
        run("RateSwapRecbillWriteBackService rec", () -> swapService.writeBack(recParam("rec", swapRec)));
        show(rateSwap, "isbuysettle");

        // Two grants of the same permission item for role R001 on two entities, stored before
        // either upgrade service runs.
        save(PermissionServiceHelper.ROLE_PERM, "role", "R001", "entitynum", "tm_combreqnote", "permitem", "47150e89000000ac");
        save(PermissionServiceHelper.ROLE_PERM, "role", "R001", "entitynum", "tbo_rateswap_rpt", "permitem", "47150e89000000ac");
        System.out.println("ImportAndExportAuthUpgradeService: " + new ImportAndExportAuthUpgradeService().afterExecuteSqlWithResult("1.0", "1", "tmc", "tm.sql"));
        System.out.println("OpAuthUpgradeService: " + new OpAuthUpgradeService().afterExecuteSqlWithResult("1.0", "1", "tmc", "tm.sql"));
        // Queries with no filter after both upgrades, so any grants they added are listed next to
        // the two saved above.
        for (DynamicObject grant : QueryServiceHelper.query(PermissionServiceHelper.ROLE_PERM, "role,entitynum,permitem", null)) {
            System.out.println("  " + grant.getString("role") + " " + grant.getString("entitynum") + " " + grant.getString("permitem"));
        }
    }
}
