package com.galtaren.broker.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The CalculationBasis identifies how a currency-pair quote will be treated for rate filtering.
 *
 */
public enum CalculationBasis {
    /**
     * Ids are the stored codes; valueOf(int) maps them back.
     */
    PIPS(0), PERCENT(1);
    
    private final int id;
    private static final Map<Integer,CalculationBasis> idMap = new HashMap<>();
    
    static {
        for (CalculationBasis m: values()) {
            idMap.put(m.getId(), m);
        }
    }
    
    CalculationBasis(int id) {
        this.id = id;
    }
    
    public int getId() {
        return id;
    }
    
    /**
     * Returns null for an id with no constant, e.g. 2.
     */
    public static CalculationBasis valueOf(int id) {
        return idMap.get(id);
    }
}
