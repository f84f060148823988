package com.galtaren.util.backport;

import java.util.HashMap;

/**
 * The hash map that workflow messages carry their parameters in.
 */
public class JDK5HashMap<K, V> extends HashMap<K, V> {
    /**
     * Fixed so serialized messages stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
}
