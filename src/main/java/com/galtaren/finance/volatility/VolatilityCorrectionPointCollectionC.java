package com.galtaren.finance.volatility;

import com.galtaren.persistence.DependentC;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds correction points keyed by tenor and then by strike correction in sorted maps, so each
 * tenor and strike correction keeps at most one point and values come back in that order.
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
     * Adding a point whose tenor and strike correction are already present replaces the earlier
     * point for them.
     */
    public void add( VolatilityCorrectionPoint volCorrectionPoint )
    {
        SortedMap strikes = (SortedMap)getPoints().get( volCorrectionPoint.getTenor() );
        if ( strikes == null )
        {
            strikes = new TreeMap();
            getPoints().put( volCorrectionPoint.getTenor(), strikes );
        }
        strikes.put(
            new Double( volCorrectionPoint.getStrikeCorrection() ),
            volCorrectionPoint
        );
    }

    public List getCorrectionPoints()
    {
        // Returns a fresh list in tenor and strike order; changing the list does not change the
        // collection.
        List correctionPoints = new ArrayList();
        for ( Iterator walker = getPoints().values().iterator(); walker.hasNext(); )
        {
            correctionPoints.addAll( ((SortedMap)walker.next()).values() );
        }
        return correctionPoints;
    }

    protected SortedMap getPoints()
    {
        return points;
    }

    /**
     * Removes by tenor and strike correction, so it drops whichever point is stored under them,
     * even if it is not the given instance.
     */
    public void remove( VolatilityCorrectionPoint volCorrectionPoint )
    {
        SortedMap strikes = (SortedMap)getPoints().get( volCorrectionPoint.getTenor() );
        if ( strikes != null )
        {
            strikes.remove( new Double( volCorrectionPoint.getStrikeCorrection() ) );
        }
    }
}
