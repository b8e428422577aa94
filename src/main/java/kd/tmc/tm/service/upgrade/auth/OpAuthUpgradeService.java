/*
 * Supplies the authorization rows that the inherited upgrade service appends. Three report
 * entities share one new permission id, and tbo_pl_provision gets a different one.
 */
package kd.tmc.tm.service.upgrade.auth;

import java.util.ArrayList;
import java.util.List;

import kd.tmc.fbp.service.common.AbstractAuthUpgradeService;

/**
 * <p>Description: 为资金交易相关的报表追加权限项授权。
 */
public class OpAuthUpgradeService extends AbstractAuthUpgradeService {

    @Override
    protected List<Object[]> getAppIdEntNumMapObjList() {
        List<Object[]> list = new ArrayList<>(3);
        list.add(buildAuthObj("tbo_rateswap_rpt", "4730fc9e000000ac"));
        list.add(buildAuthObj("tbo_structdeposit_rpt", "4730fc9e000000ac"));
        list.add(buildAuthObj("tbo_forwrateagree_rpt", "4730fc9e000000ac"));

        list.add(buildAuthObj("tbo_pl_provision", "4730fc9f000004ae"));
        return list;
    }

    private Object[] buildAuthObj(String entity, String newPerm) {
        // Every row uses the same second element and repeats the entity as its third element.
        return new Object[]{entity, "47150e89000000ac", entity, newPerm, new Long[0]};
    }

}
