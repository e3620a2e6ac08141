package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the app's server: one stored record or reply, a JSON object with typed getters. */
class Row extends LinkedHashMap<String, Object> {

    Row() {
    }

    Row(Map<String, Object> m) {
        super(m);
    }

    /** Adds a field and returns this row, for chaining. */
    Row with(String k, Object v) {
        put(k, v);
        return this;
    }

    /** The field as text; "" when absent or null. */
    String s(String k) {
        Object v = get(k);
        return v == null ? "" : v.toString();
    }

    /** The field as a number; 0 when absent or not numeric. */
    long l(String k) {
        Object v = get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return Long.parseLong(s(k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    boolean is(String k) {
        return Boolean.TRUE.equals(get(k));
    }
}
