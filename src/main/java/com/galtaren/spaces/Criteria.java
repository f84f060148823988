package com.galtaren.spaces;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A condition on the stored documents of a space. Field paths are dotted short names ("user.fxid");
 * a number in a path indexes an array ("cptytls.0.vd"), and a name applied to an array looks into
 * each of its elements.
 */
public abstract class Criteria {

    /**
     * @return true if the document meets the condition
     */
    public abstract boolean matches(Map<String, Object> document);

    /**
     * @return the values found under the path; empty if the path leads nowhere
     */
    public static List<Object> valuesAt(Object node, String path) {
        List<Object> result = new ArrayList<Object>();
        collect(node, path.split("\\."), 0, result);
        return result;
    }

    /**
     * @return the first value under the path, or null
     */
    public static Object valueAt(Map<String, Object> document, String path) {
        List<Object> values = valuesAt(document, path);
        return values.isEmpty() ? null : values.get(0);
    }

    @SuppressWarnings("unchecked")
    private static void collect(Object node, String[] path, int index, List<Object> result) {
        // Example: for {"cptytls":[{"vd":1},{"vd":2}]}, "cptytls.vd" gives [1, 2] and
        // "cptytls.0.vd" gives [1].
        if (index == path.length) {
            result.add(node);
            return;
        }
        if (node instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) node;
            // containsKey, not a null check, so a key mapped to null adds null to the result,
            // while a missing key adds nothing.
            if (map.containsKey(path[index])) {
                collect(map.get(path[index]), path, index + 1, result);
            }
        } else if (node instanceof List) {
            List<Object> list = (List<Object>) node;
            if (isIndex(path[index])) {
                int i = Integer.parseInt(path[index]);
                // isIndex rejects a sign, so i is never negative; an index past the end gives
                // nothing.
                if (i < list.size()) {
                    collect(list.get(i), path, index + 1, result);
                }
            } else {
                for (Object element : list) {
                    // The index stays the same, so the name is applied to each element, and nested
                    // lists are flattened.
                    collect(element, path, index, result);
                }
            }
        }
    }

    private static boolean isIndex(String segment) {
        for (int i = 0; i < segment.length(); i++) {
            if (!Character.isDigit(segment.charAt(i))) {
                return false;
            }
        }
        // An empty segment is not an index.
        return segment.length() > 0;
    }

    /**
     * @return the value in its stored form: whole numbers as Long, dates as epoch milliseconds,
     * enums by name, characters as strings
     */
    public static Object normalize(Object value) {
        // Long, Double and other numbers are returned as they are.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return Long.valueOf(((Number) value).longValue());
        } else if (value instanceof Float) {
            return Double.valueOf(((Float) value).doubleValue());
        } else if (value instanceof Date) {
            return Long.valueOf(((Date) value).getTime());
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    /**
     * @return the order of two stored values: numbers by value, strings by text, nulls first;
     * values of different kinds are compared by their text
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            // Nulls come first: compare(null, 5) is -1 and compare(5, null) is 1.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            // Longs are compared exactly; above 2^53, converting to double would make some
            // different longs equal.
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Mixed kinds fall back to text: compare("10", 9) compares "10" with "9" and is negative.
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /**
     * @return true if the two values are the same in their stored form
     */
    public static boolean same(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers compare by value, so same(1, 1.0) is true although Long.equals(Double) is
            // false.
            return compare(a, b) == 0;
        }
        return a.equals(b);
    }

}
