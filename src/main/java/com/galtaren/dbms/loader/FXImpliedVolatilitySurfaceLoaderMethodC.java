package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fxVolatility.FXImpliedVolatilitySurface;
import com.galtaren.finance.fxVolatility.FXVolatilityFactory;
import com.galtaren.finance.fxVolatility.FXVolatilitySurfaceDefinition;
import com.galtaren.finance.volatility.ImpliedVolatilitySurface;
import com.galtaren.finance.volatility.VolatilityCorrectionPoint;
import com.galtaren.finance.volatility.VolatilityFactory;
import com.galtaren.time.DatePeriod;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Adds FX-only data to the generic surface loading: the settled and dealt currencies and the
 * volatility correction points.
 */
public class FXImpliedVolatilitySurfaceLoaderMethodC extends VolatilitySurfaceLoaderMethodC {

    // keys for attributes
    public static final String CORRECTION_TENORS_KEY = "CorrectionTenors";
    public static final String STRIKE_CORRECTIONS_KEY = "StrikeCorrections";
    public static final String SETTLED_CURRENCY_KEY = "SettledCurrency";
    public static final String DEALT_CURRENCY_KEY = "DealtCurrency";
    public static final String VOLATILITY_CORRECTIONS_KEY = "VolatilityCorrections";
    
    
    public FXImpliedVolatilitySurfaceLoaderMethodC (VolatilitySurfaceLoaderCommon commonMethods){
        super(commonMethods);
    }        
    
    public ImpliedVolatilitySurface getNewImpliedVolatilitySurface() {
        return FXVolatilityFactory.newFXImpliedVolatilitySurface();
    }
    
    protected Class getSurfaceDefinitionClass() {
        return FXVolatilitySurfaceDefinition.class; 
    }    
      
    /**
     * Loads a volatility surface from the given HashMap.
     * 
     * @param aSurface surface to be loaded
     * @param props HashMap of properties with which the surface is to be populated.
     * 
     * @return the surface that was loaded.
     * 
     * @throws Exception if an error occurs during the load
     */    
    public Object loadVolatilitySurface(ImpliedVolatilitySurface aSurface, HashMap props) throws Exception {
        
        // The generic attributes are loaded first, and the FX-specific fields are then set on the
        // same object.
        super.loadVolatilitySurface(aSurface, props);

        FXImpliedVolatilitySurface anFXImpliedVolatilitySurface = (FXImpliedVolatilitySurface)aSurface;

        String settledCurrencyP = (String)props.get(SETTLED_CURRENCY_KEY);
        Currency settledCurrency = commonMethods.getCurrency(settledCurrencyP);
        // An unknown or missing currency leaves the value already on the surface unchanged.
        if (settledCurrency != null) {
            anFXImpliedVolatilitySurface.setSettledCurrency(settledCurrency);
        }

        String dealtCurrencyP = (String)props.get(DEALT_CURRENCY_KEY);
        Currency dealtCurrency = commonMethods.getCurrency(dealtCurrencyP);
        if (dealtCurrency != null) {
            anFXImpliedVolatilitySurface.setDealtCurrency(dealtCurrency);
        }
        
        setVolatilityCorrectionPoints(anFXImpliedVolatilitySurface, props);
        
        return anFXImpliedVolatilitySurface;
    }    
    
    /**
     * Creates a series of VolatilityCorrectionPoints from the given properties
     * and adds them to the surface.
     * 
     * @param aSurface the surface to which the points are added.
     * @param props the HashMap of properties from which the volatility correction
     * points are to be created.
     * 
     */
    public void setVolatilityCorrectionPoints(FXImpliedVolatilitySurface aSurface,
                                              HashMap props)
        {
        //VolatilityCorrectionPoints
        Iterator correctionTenors = commonMethods.createIteratorOnListOfStrings(
                props.get(CORRECTION_TENORS_KEY));
        // The three lists are read in step by position. The strike and volatility lists must be at
        // least as long as the tenor list, or next() throws.
        Iterator strikeCorrections = commonMethods.createIteratorOnListOfStrings(
                props.get(STRIKE_CORRECTIONS_KEY));
        Iterator volatilityCorrections = commonMethods.createIteratorOnListOfStrings(
                props.get(VOLATILITY_CORRECTIONS_KEY));
        String tenor, strikeCorrection, volatilityCorrection;
        DatePeriod  tenorPeriod;
        double doubleStrikeCorrection, doubleVolatilityCorrection;
        VolatilityCorrectionPoint volCorPoint;

        while (correctionTenors.hasNext()) {
            // Tenors are uppercased before parsing, so "1m" and "1M" give the same period.
            tenor = ((String)correctionTenors.next()).toUpperCase();
            strikeCorrection = (String)strikeCorrections.next();
            volatilityCorrection = (String)volatilityCorrections.next();

            tenorPeriod = stringToDatePeriod(tenor);
            // A value that is not a number throws NumberFormatException. It is not caught here, so
            // it reaches the caller of loadVolatilitySurface.
            doubleStrikeCorrection = Double.valueOf(strikeCorrection);
            doubleVolatilityCorrection = Double.valueOf(volatilityCorrection);
            volCorPoint = VolatilityFactory.newVolatilityCorrectionPoint(
                    tenorPeriod,
                    doubleStrikeCorrection,
                    doubleVolatilityCorrection,
                    aSurface);
            aSurface.add(volCorPoint);
        }

    } //setVolatilityCorrectionPoints()	    
    
}
