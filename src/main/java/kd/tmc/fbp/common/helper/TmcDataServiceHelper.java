/*
 * Wraps two platform lookups: loading one bill by id with only the listed properties, and testing
 * whether any row matches the filters. Example passes selectProperties as a comma-separated list
 * such as billno,billstatus.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 资金数据服务
 */
public class TmcDataServiceHelper {

    /**
     * 按id加载单据，找不到时返回null
     */
    public static DynamicObject loadSingle(Object id, String entity, String selectProperties) {
        return BusinessDataServiceHelper.loadSingle(entity, selectProperties, new QFilter("id", "=", id).toArray());
    }

    public static boolean exists(String entity, QFilter[] filters) {
        // Only the id column is queried, and any single match counts.
        return QueryServiceHelper.queryOne(entity, "id", filters) != null;
    }
}
