/* Stand-in for the host platform's database: every saved bill, kept in memory by entity and id. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DataStore {
    private static final Map<String, Map<Long, DynamicObject>> BILLS = new LinkedHashMap<>();
    private static long nextId = 100000L;

    /** Stores a new bill, giving it an id if it has none; a stored bill takes the saved properties. */
    public static synchronized void save(DynamicObject bill) {
        if (bill.getLong("id") == 0L) {
            bill.set("id", ++nextId);
        }
        Map<Long, DynamicObject> bills = BILLS.computeIfAbsent(bill.getEntityName(), k -> new LinkedHashMap<>());
        DynamicObject stored = bills.putIfAbsent(bill.getLong("id"), bill);
        if (stored != null && stored != bill) {
            stored.getValues().putAll(bill.getValues());
        }
    }

    /** Copies of the matching bills of one entity, each holding id and the selected properties. */
    public static synchronized List<DynamicObject> query(String entity, String selectProperties, QFilter[] filters) {
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject bill : all(entity)) {
            if (filters == null || Arrays.stream(filters).allMatch(f -> f.match(bill))) {
                DynamicObject copy = new DynamicObject(entity);
                copy.set("id", bill.get("id"));
                for (String property : selectProperties.split(",")) {
                    String name = property.trim().split("\\.")[0];
                    copy.set(name, bill.get(name));
                }
                copies.add(copy);
            }
        }
        return copies;
    }

    /** The stored bills of one entity, or of every entity when entity is null. */
    public static synchronized List<DynamicObject> all(String entity) {
        List<DynamicObject> bills = new ArrayList<>();
        BILLS.forEach((name, byId) -> {
            if (entity == null || entity.equals(name)) {
                bills.addAll(byId.values());
            }
        });
        return bills;
    }
}
