/*
 * Turns one record's property map into an implied volatility surface, calling back into a
 * VolatilitySurfaceLoaderCommon for every lookup, the cache and the transaction. The props-only
 * entry point finds or creates the surface by identity key, links its definition, and registers
 * and caches new surfaces. The two-argument overload then copies attributes, market data set,
 * effective date and curve points. Subclasses supply only the blank surface instance.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.curve.CurveFactory;
import com.galtaren.finance.curve.DatePeriodDoubleCurvePoint;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.volatility.ImpliedVolatilitySurface;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinition;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads implied volatility surfaces on behalf of a VolatilitySurfaceLoaderCommon,
 * for the different variants of volatility surfaces
 */
public abstract class VolatilitySurfaceLoaderMethodC {

    //the loader that supplies the shared lookups and the transaction
    protected VolatilitySurfaceLoaderCommon commonMethods;


    public VolatilitySurfaceLoaderMethodC(VolatilitySurfaceLoaderCommon common) {
        commonMethods = common;
    }

    
    public abstract ImpliedVolatilitySurface getNewImpliedVolatilitySurface();

    
    
    /**
     * Exceptions propagate to the props-only overload, which reports them. The market data set and
     * date are set only when they resolve, so an unknown set name keeps the surface's current one.
     */
    public Object loadVolatilitySurface(ImpliedVolatilitySurface aSurface, HashMap props) throws Exception {
        MarketDataSet mds;
             
        commonMethods.setNamedEntityAttributes(aSurface, props);
        
        String mdsP = (String) props.get(commonMethods.MDS_KEY);
        mds = commonMethods.getMarketDataSet(mdsP);
        if (mds != null) {
            aSurface.setMarketDataSet(mds);
        }
        IdcDateTime d;
        d = commonMethods.getEffectiveDate(props);
        if (d != null) {
            aSurface.setEffectiveDateTime(d);
        }
    
        setVolatilityCurvePoints(aSurface, props);
        return aSurface;
    }
    
    /**
     * Returns null when ShortName is missing or when any step throws.
     */
    public Object loadVolatilitySurface(HashMap props) {
        ImpliedVolatilitySurface aSurface = null;
        String SHORT_NAME_KEY = "ShortName";

        try {
            // every volatility surface is expected to
            // a) have a shortname
            // b) be unique for an identity key which consists of the shortname + eff date + mds
            String shortName = (String) props.get(SHORT_NAME_KEY);
            String identityKey;
            // The key combines the raw MDS name from the record with the parsed effective date,
            // matching the key that putExistingVolatilitySurface stores below.
            identityKey = commonMethods.getIdentityKey(shortName, commonMethods.getEffectiveDate(props), (String) props.get(commonMethods.MDS_KEY));
            if (shortName != null) {
                aSurface = commonMethods.getExistingVolatilitySurface(identityKey);
                if (aSurface == null) {
                    aSurface = getNewImpliedVolatilitySurface();
                }
        
                String volatilitySurfaceDefinitionP = (String) props.get(commonMethods.SURFACE_DEFINITION_KEY);
    
                VolatilitySurfaceDefinition aVolatilitySurfaceDefinition = commonMethods.getVolatilitySurfaceDefinition(volatilitySurfaceDefinitionP);
                if (aVolatilitySurfaceDefinition != null) {
                    aSurface.setVolatilitySurfaceDefinition(aVolatilitySurfaceDefinition);
                }

                //only new objects are registered
                if (commonMethods.getExistingVolatilitySurface(identityKey) == null) {
                    aSurface = (ImpliedVolatilitySurface) commonMethods.getTransaction().
                         registerObject(aSurface);
                    commonMethods.putExistingVolatilitySurface(identityKey, aSurface);
                }
                aSurface = (ImpliedVolatilitySurface) loadVolatilitySurface(aSurface, props);
            }
        } catch (Exception e) {
            commonMethods.doError("loadVolatilitySurface", e);
            aSurface = null;
        }
        return aSurface;
    }

    /**
     * Pairs tenors and values by position: tenors "1y", "2y", "5y" with values "0.20", "0.22" add
     * points 1Y→0.20 and 2Y→0.22 and skip 5Y. Extra values are ignored, and an unparsable value
     * throws NumberFormatException.
     */
    protected void setVolatilityCurvePoints(ImpliedVolatilitySurface aSurface, HashMap props) {

        Iterator volTenorIterator = commonMethods.createIteratorOnListOfStrings(props.get(commonMethods.VOLATILITY_TENOR_POINTS_KEY));
        Iterator volatilityIterator = commonMethods.createIteratorOnListOfStrings(props.get(commonMethods.VOLATILITY_VALUES_KEY));

        while (volTenorIterator.hasNext()) {
            String volatilityTenor = ((String) volTenorIterator.next()).toUpperCase();
            if (volatilityIterator.hasNext()) {
                String volatility = (String) volatilityIterator.next();

                //now try to convert tenor string to DatePeriod
                DatePeriod datePeriod = stringToDatePeriod(volatilityTenor);
                double doubleVol = Double.valueOf(volatility).doubleValue();

                DatePeriodDoubleCurvePoint point =
                        CurveFactory.newDatePeriodDoubleCurvePoint(datePeriod, doubleVol, aSurface);
                aSurface.add(point);
            }
        }
    }

    /**
     * Unlike the definition loader's version, this compares the suffix case-sensitively, which
     * works because setVolatilityCurvePoints upper-cases tenors first. "10Y" gives 10 years, while
     * an unknown unit or a lone letter gives null.
     */
    protected DatePeriod stringToDatePeriod(String s) {
        String intString = s.substring(0, s.length() - 1);
        int value = 0;
        DatePeriod datePeriod = null;
        if ((intString != null) && !(intString.equals(""))) {
            value = Integer.parseInt(intString);
            if (s.endsWith("Y")) {
                datePeriod = DateTimeFactory.newDatePeriod(value, 0, 0);
            } else if (s.endsWith("M")) {
                datePeriod = DateTimeFactory.newDatePeriod(0, value, 0);
            } else if (s.endsWith("D")) {
                datePeriod = DateTimeFactory.newDatePeriod(0, 0, value);
            }
        }
        return datePeriod;
    }
}
