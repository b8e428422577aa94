/* Stand-in for the host platform: saves bills into the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {
    public static void save(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            DataStore.save(bill);
        }
    }
}
