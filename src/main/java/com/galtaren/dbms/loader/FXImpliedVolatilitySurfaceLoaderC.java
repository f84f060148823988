/*
 * FX variant of the volatility surface loader. loadDependentObjects runs the inherited dependency
 * loading, caches currencies by short name and creates the FXImpliedVolatilitySurfaceLoaderMethodC
 * that does the FX-specific work. Creating a new surface and loading one from record properties
 * both delegate to that object, so loadDependentObjects must set loaderMethod before either is
 * called. Existing FX surfaces are cached under their identity key.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fxVolatility.FXImpliedVolatilitySurface;
import com.galtaren.finance.fxVolatility.FXVolatilitySurfaceDefinition;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.volatility.ImpliedVolatilitySurface;
import com.galtaren.persistence.NamedEntity;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loader which can persist
 * an com.galtaren.finance.fxVolatility.FXImpliedVolatilitySurface into the database.
 * 
 */

public class FXImpliedVolatilitySurfaceLoaderC extends VolatilitySurfaceLoaderC
    {
    public static final String NAME = "Integral5 FX Implied Volatility Surface Loader";

    // keys for attributes
    public static final String SETTLED_CURRENCY_KEY = "SettledCurrency";    
    public static final String CORRECTION_TENORS_KEY = "CorrectionTenors";
    public static final String STRIKE_CORRECTIONS_KEY = "StrikeCorrections";
    public static final String VOLATILITY_CORRECTIONS_KEY = "VolatilityCorrections";
    public static final String DEALT_CURRENCY_KEY = "DealtCurrency";

    public FXImpliedVolatilitySurfaceLoaderC() 
        {
        super(NAME);
        }
    
    /**
     * Delegates to loaderMethod, which creates an FXImpliedVolatilitySurface through
     * FXVolatilityFactory.
     */
    public ImpliedVolatilitySurface getNewImpliedVolatilitySurface() {
        return loaderMethod.getNewImpliedVolatilitySurface(); 
    }       
    
    protected Class getSurfaceDefinitionClass() {
        return FXVolatilitySurfaceDefinition.class; 
    }        

    // ---------------- Cache Method ----------------
    private boolean loadCurrencies()
        {
        currencies = new HashMap();
        // load the required objects
        Vector objs = getTransaction().readAllObjects(Currency.class);
        for (int i = 0; i < objs.size(); i++)
            {
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            currencies.put(ne.getShortName(), ne);
            }
        return true;
        }

    // ---------------- Cache Method ----------------
    protected boolean loadDependentObjects() {
        boolean passed = true;
        // The flag makes the loading happen once. It is set only from the combined result, so a
        // later call retries after a failure, and once loading succeeds the method returns true
        // without reloading.
        if (!dependentsAreLoaded) {
            passed &= super.loadDependentObjects();
            passed &= loadCurrencies();
            loaderMethod = new FXImpliedVolatilitySurfaceLoaderMethodC(this);
            dependentsAreLoaded = passed;
        }            
        return passed;
    }
    
    /**
     * Loads all existing FX implied volatility surfaces. 
     * 
     * @return true if the loading was successful, false otherwise.
     * 
     */
    protected boolean loadExistingVolatilitySurfaces()
        {
    	
        // Surfaces that share an identity key overwrite each other, with the last one read kept;
        // the method returns true in all cases.
        Vector objs = getTransaction().readAllObjects(FXImpliedVolatilitySurface.class);
        for (int i = 0; i < objs.size(); i++)
            {
            MarketDataElement mde = (MarketDataElement)objs.elementAt(i);
            existingVolatilitySurfaces.put(getIdentityKey(mde), mde);
            }
        return true;
        }    

    /**
     * The method object first applies the shared surface loading, then sets the settled and dealt
     * currencies when they are found. It also adds one correction point per tenor, pairing the
     * tenor, strike and volatility correction lists by position.
     */
    public Object loadVolatilitySurface(ImpliedVolatilitySurface aSurface, HashMap props) throws Exception {
        return loaderMethod.loadVolatilitySurface( aSurface, props );
    }
    
    /**
     * Names loadVolatilitySurface as the method the inherited loadNewObjects uses for this file.
     */
    public boolean loadVolatilitySurface4_0(String aFileName)
        {
        return loadNewObjects("FX Implied Volatility Surface", aFileName, "loadVolatilitySurface");
        }
    
    /**
     * Parses the command-line options and runs the load; any exception is logged, not rethrown.
     */
    public static void main(String[] args) {
        FXImpliedVolatilitySurfaceLoaderC loader = new FXImpliedVolatilitySurfaceLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading FX implied volatility surfaces", e );
        }
    }
}
