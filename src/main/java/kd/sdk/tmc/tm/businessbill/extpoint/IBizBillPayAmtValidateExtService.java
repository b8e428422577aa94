package kd.sdk.tmc.tm.businessbill.extpoint;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.tmc.tm.businessbill.extpoint.bean.PayBillWbParam;
import kd.sdk.tmc.tm.businessbill.extpoint.bean.ValidateResult;

/**
 * 二开扩展点：生命周期单付款回写的金额和币种校验
 */
public interface IBizBillPayAmtValidateExtService {

    /**
     * 加载生命周期单时需要额外读取的属性
     */
    List<String> getSourceBillExtProps();

    /**
     * 返回null时执行标品校验
     */
    ValidateResult validate(DynamicObject sourceBill, PayBillWbParam param);
}
