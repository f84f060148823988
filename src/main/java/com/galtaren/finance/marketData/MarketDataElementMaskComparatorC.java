/*
 * Orders market data element masks for sorting. Masks of exactly the same class are ordered by the
 * short names of their key attributes. Masks of different classes are ranked only for zero-curve
 * against implied-volatility-surface pairs and FX-volatility against cap/floor pairs, and every
 * other pair is treated as equal. The public compare chooses the path by exact class equality,
 * then the type-specific overloads compare short-name strings.
 */
package com.galtaren.finance.marketData;

import com.galtaren.finance.capFloorVolatility.CapFloorVolatilityMarketDataElementMask;
import com.galtaren.finance.fxVolatility.FXImpliedVolatilityMarketDataElementMask;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfaceMarketDataElementMask;
import com.galtaren.finance.zeroCurve.ZeroCurveMarketDataElementMask;

import java.util.Comparator;

/**
 * Orders market data element masks by their type and key attributes.
 */
public class MarketDataElementMaskComparatorC implements Comparator {

/*******************************************************************************************************
 * Helpers
 *******************************************************************************************************/
    protected int compare(CapFloorVolatilityMarketDataElementMask o1, CapFloorVolatilityMarketDataElementMask o2){
        // Currency decides first, and the index classification short name breaks the tie only when
        // both masks share a currency. Both masks need a currency and a classification set,
        // because each is dereferenced.
        if (o1.getCurrency().isSameAs(o2.getCurrency())) { 
            // if the currencies are the same, order by interest rate index classification
            return o1.getInterestRateIndexClassification().getShortName().compareTo(
                    o2.getInterestRateIndexClassification().getShortName());
        } else {
            // Example: currency short names "EUR" and "USD" give a negative result, so the EUR
            // mask sorts first.
            return o1.getCurrency().getShortName().compareTo(
                    o2.getCurrency().getShortName());
        }
    }

    /**
     * Uses the same two-level scheme as the cap/floor overload, keyed on dealt currency and then
     * settled currency.
     */
    protected int compare(FXImpliedVolatilityMarketDataElementMask o1, FXImpliedVolatilityMarketDataElementMask o2){
        if (o1.getDealtCurrency().isSameAs(o2.getDealtCurrency())) {
            // if the dealt currencies are the same, order by settled currency
            return o1.getSettledCurrency().getShortName().compareTo(
                    o2.getSettledCurrency().getShortName());  
        } else {
            return o1.getDealtCurrency().getShortName().compareTo(
                    o2.getDealtCurrency().getShortName());  
        }
    }

    /**
     * Instrument is the primary key and the interest rate index classification is the secondary
     * key.
     */
    protected int compare(ZeroCurveMarketDataElementMask o1, ZeroCurveMarketDataElementMask o2){
        if (o1.getInstrument().isSameAs(o2.getInstrument())) {
            // Example: for the same instrument, classification short names "A" and "B" give
            // "A".compareTo("B"), which is negative, so the "A" mask sorts first.
            return o1.getInterestRateIndexClassification().getShortName().compareTo(
                    o2.getInterestRateIndexClassification().getShortName());            
        } else {
            return o1.getInstrument().getShortName().compareTo(
                    o2.getInstrument().getShortName());            
        }
    }

/*******************************************************************************************************
 * Comparator method
 * Masks of the same class are ordered by their attributes. Otherwise ZeroCurves come before
 * ImpliedVolatilitySurfaces and FX implied volatilities before cap/floor volatilities; any other
 * pair is assigned a comparison of zero.
 *******************************************************************************************************/
    public int compare(Object o1, Object o2) {
        // Tests exact class equality, not interface type. Two distinct classes that both implement
        // the same mask interface take the different-type path, which never calls the attribute
        // overloads.
        if (o1.getClass()==o2.getClass()) {
            return compareSameMarketDataElementMaskType(o1,o2);
        } else {
            return compareDifferentMarketDataElementMaskType(o1,o2);
        }
    }

    /**
     * Each rule is checked in both argument orders, so swapping the arguments flips the sign, as a
     * Comparator requires.
     */
    protected int compareDifferentMarketDataElementMaskType(Object o1, Object o2) {
        Class o1Class = o1.getClass();
        Class o2Class = o2.getClass();
        // A zero-curve mask ranks before an implied-volatility-surface mask.
        if ((ZeroCurveMarketDataElementMask.class.isAssignableFrom(o1Class)) &&
                (ImpliedVolatilitySurfaceMarketDataElementMask.class.isAssignableFrom(o2Class)))
            return -1;

        if ((ZeroCurveMarketDataElementMask.class.isAssignableFrom(o2Class)) &&
                (ImpliedVolatilitySurfaceMarketDataElementMask.class.isAssignableFrom(o1Class)))
            return 1;

        // An FX implied volatility mask ranks before a cap/floor volatility mask; this runs only
        // after both zero-curve checks have failed.
        if ((FXImpliedVolatilityMarketDataElementMask.class.isAssignableFrom(o1Class)) &&
                (CapFloorVolatilityMarketDataElementMask.class.isAssignableFrom(o2Class)))
            return -1;

        if ((FXImpliedVolatilityMarketDataElementMask.class.isAssignableFrom(o2Class)) &&
                (CapFloorVolatilityMarketDataElementMask.class.isAssignableFrom(o1Class)))
            return 1;

        // Any pair not caught above is reported as equal, so a stable sort such as
        // Collections.sort leaves those masks in their existing relative order.
        return 0;
    }

    /**
     * Only o1's type is tested, because compare has already ensured that both objects share one
     * class.
     */
    protected int compareSameMarketDataElementMaskType(Object o1, Object o2) {
        // The types are tested in this order, so a class implementing more than one of these
        // interfaces is compared by the first match.
        if (ZeroCurveMarketDataElementMask.class.isAssignableFrom(o1.getClass())) {
            return compare((ZeroCurveMarketDataElementMask)o1, (ZeroCurveMarketDataElementMask)o2);
        } else if (FXImpliedVolatilityMarketDataElementMask.class.isAssignableFrom(o1.getClass())){
            return compare((FXImpliedVolatilityMarketDataElementMask)o1, (FXImpliedVolatilityMarketDataElementMask)o2);
        } else if (CapFloorVolatilityMarketDataElementMask.class.isAssignableFrom(o1.getClass())){
            return compare((CapFloorVolatilityMarketDataElementMask)o1, (CapFloorVolatilityMarketDataElementMask)o2);
        }
        // A class matching none of the three mask types compares as equal to any other instance of
        // its class.
        return 0;
    }  
}
