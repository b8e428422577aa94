/* Stand-in for the host platform: one bill of a named entity, its properties kept by name. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** The properties as they stand, for the stand-in store. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = values.get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = values.get(name);
        return v == null ? 0L : ((Number) v).longValue();
    }

    public int getInt(String name) {
        Object v = values.get(name);
        return v == null ? 0 : ((Number) v).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return (BigDecimal) values.get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) values.get(name);
    }
}
