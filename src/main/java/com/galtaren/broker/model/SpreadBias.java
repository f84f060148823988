package com.galtaren.broker.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An enum for spread bias
 */
public enum SpreadBias
{
    /**
     * Spread bias is the Bid side of the spread
     */
    Bid(0),

    /**
     * Spread bias is the Offer side of the spread
     */
    Offer(2);
    
    /**
     * Ids are 0 and 2, not consecutive, so they must not be treated as ordinals or array indexes.
     */
    private final int id;

    SpreadBias(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    private static final Map<Integer, SpreadBias> idMap;

    static
    {
        idMap = new HashMap<Integer, SpreadBias>();
        for (SpreadBias spreadSide : SpreadBias.values())
        {
            idMap.put(spreadSide.getId(), spreadSide);
        }
    }

    /**
     * Returns null for any id not defined here, such as 1.
     */
    public static SpreadBias valueOf(int id)
    {
        return idMap.get(id);
    }
}
