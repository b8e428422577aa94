/* Stand-in for the host platform: loads bills from the in-memory store. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        List<DynamicObject> bills = DataStore.query(entity, selectProperties, filters);
        return bills.isEmpty() ? null : bills.get(0);
    }
}
