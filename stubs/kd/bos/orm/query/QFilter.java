/*
 * Stand-in for the host platform's query filter: a property, an operator ("=", "!=", "in" or
 * "is null") and a value, with and/or filters chained onto it in order. It is matched in memory
 * against a stored bill.
 */
package kd.bos.orm.query;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String operator;
    private final Object value;
    /** Each chained filter, keyed by true for and, false for or. */
    private final List<Map.Entry<Boolean, QFilter>> chain = new ArrayList<>();

    public QFilter(String property, String operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public QFilter and(QFilter filter) {
        chain.add(new SimpleEntry<>(true, filter));
        return this;
    }

    public QFilter and(String property, String operator, Object value) {
        return and(new QFilter(property, operator, value));
    }

    public QFilter or(QFilter filter) {
        chain.add(new SimpleEntry<>(false, filter));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** This condition, then each chained filter from left to right. */
    public boolean match(DynamicObject bill) {
        boolean result = test(bill.get(property));
        for (Map.Entry<Boolean, QFilter> link : chain) {
            result = link.getKey() ? result && link.getValue().match(bill) : result || link.getValue().match(bill);
        }
        return result;
    }

    private boolean test(Object actual) {
        switch (operator) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(v -> same(actual, v));
            case "is null":
                return actual == null;
            default:
                throw new IllegalArgumentException("operator " + operator);
        }
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }
}
