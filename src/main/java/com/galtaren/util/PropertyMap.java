package com.galtaren.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of properties that reads and writes its string form "key1=value1;key2=value2;".
 */
public class PropertyMap extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public PropertyMap() {
        super();
    }

    public Object getProperty(String key) {
        return get(key);
    }

    /**
     * Replaces the contents with the entries of the string form; an entry without '=' takes an
     * empty value, and a null string leaves the map empty.
     */
    public void setProperties(String properties) {
        clear();
        if (properties == null) {
            return;
        }
        // split drops trailing empty pieces and blank entries are skipped, so "a=1;;b" gives a="1"
        // and b="".
        for (String entry : properties.split(";")) {
            entry = entry.trim();
            if (entry.length() == 0) {
                continue;
            }
            int eq = entry.indexOf('=');
            if (eq < 0) {
                put(entry, "");
            } else {
                // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c"; a repeated
                // key keeps its first position with the later value.
                put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
            }
        }
    }

    /**
     * @return the string form, each entry followed by ';'
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : entrySet()) {
            // A null value is written as nothing, so it reads back as "".
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append(';');
        }
        return sb.toString();
    }
}
