/*
 * Each constant carries a display description, a short name and a sort order of 100, 200 or 300
 * that matches its declared position. The constructor takes the description first and the short
 * name second, which is the reverse of the field declarations.
 */
package com.galtaren.broker.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Specifies the priority of the fixed and the dynamic min/max rate spreads.
 */
public enum SpreadPriority implements Described {
    Default("Min, Fixed, Max",         "MinFixMax", 100),
    First(  "Fixed, Min,  Max",        "FixMinMax", 200),
    Last(   "Min, Max, Fixed",         "MinMaxFix", 300);

    private final String shortname;
    private final String description;
    private final int sortOrder;
    
    SpreadPriority(String description, String shortname, int sortOrder) {
        this.shortname = shortname;
        this.description = description;
        this.sortOrder = sortOrder;
    }
    
    public String getDescription() {
        return description;
    }
    public String getShortName() {
        return shortname;
    }
    public int getSortOrder() {
        return sortOrder;
    }
    
    
    /**
     * spreadPriorities() hands out this array itself, so a caller that writes to it changes later
     * results. getSpreadPriorities instead copies it into a new list on each call.
     */
    private static final SpreadPriority spreadPriorities[] =
            new SpreadPriority[]{Default, First, Last};

    
    public static SpreadPriority[] spreadPriorities() {
        return spreadPriorities;
    }
    
    public static Collection<SpreadPriority> getSpreadPriorities() {
        final Collection<SpreadPriority> soal =
                new ArrayList<SpreadPriority>();
        for (int i = 0; i < spreadPriorities.length; i++) {
            soal.add(spreadPriorities[i]);
        }
        return soal;
    }

}
