package com.galtaren.finance.volatility;

import com.galtaren.persistence.DependentC;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds correction points keyed by tenor in a sorted map, so each tenor keeps at most one point
 * and values come back in tenor order.
 */
public class VolatilityCorrectionPointCollectionC
    extends DependentC
    implements VolatilityCorrectionPointCollection
{
    protected SortedMap points;

    /**
     * Constructor.
     */
    public VolatilityCorrectionPointCollectionC()
    {
        points = new TreeMap();
    }

    /**
     * Adding a point whose tenor is already present replaces the earlier point for that tenor.
     */
    public void add( VolatilityCorrectionPoint volCorrectionPoint )
    {
        getPoints().put(
            volCorrectionPoint.getTenor(),
            volCorrectionPoint
        );
    }

    public List getCorrectionPoints()
    {
        // Returns a fresh list in tenor order; changing the list does not change the collection.
        return new ArrayList( getPoints().values() );
    }

    protected SortedMap getPoints()
    {
        return points;
    }

    /**
     * Removes by tenor, so it drops whichever point is stored under that tenor, even if it is not
     * the given instance.
     */
    public void remove( VolatilityCorrectionPoint volCorrectionPoint )
    {
        getPoints().remove( volCorrectionPoint.getTenor() );
    }
}
