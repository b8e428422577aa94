/*
 * Stand-in for the host platform's bill links: a stored bill is linked from the bill that its
 * sourcebilltype and sourcebillid name.
 */
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class BFTrackerServiceHelper {
    /** The ids of the bills linked from the given sources, grouped by their entity. */
    public static Map<String, HashSet<Long>> findTargetBills(String sourceEntity, Long[] sourceIds) {
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (DynamicObject bill : DataStore.all(null)) {
            if (sourceEntity.equals(bill.getString("sourcebilltype"))
                    && Arrays.asList(sourceIds).contains(bill.getLong("sourcebillid"))) {
                targets.computeIfAbsent(bill.getEntityName(), k -> new HashSet<>()).add(bill.getLong("id"));
            }
        }
        return targets;
    }
}
