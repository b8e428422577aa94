/*
 * Decides emptiness in one place, checking in order for null, text, arrays, collections, maps and
 * BigDecimal; any other type is never empty.
 */
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * 判空工具：null、空字符串、空数组、空集合、空Map和数值为0的BigDecimal均视为空
 */
public class EmptyUtil {

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        // Array.getLength also works on primitive arrays, so an empty int[] counts as empty.
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Zero is found by signum, so 0.00 is empty as well as 0; other number types, such as an
        // Integer 0, are not empty.
        return value instanceof BigDecimal && ((BigDecimal) value).signum() == 0;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
