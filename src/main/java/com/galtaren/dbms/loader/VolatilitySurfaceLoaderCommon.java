/*
 * Defines what a per-surface loading strategy needs from its owning file loader. That covers
 * property-name constants for each record and lookups of definitions, market data sets and
 * currencies by short name. It also covers the surface cache keyed by identity key, effective-date
 * parsing, the transaction and error reporting. VolatilitySurfaceLoaderC implements it and passes
 * itself to the strategy it creates.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.volatility.ImpliedVolatilitySurface;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinition;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.MissingComponentException;
import com.galtaren.time.IdcDateTime;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The VolatilitySurfaceLoaderCommon interface decouples the loading of a volatility surface from
 * the loader of the original source, for instance Cap/Floor, Swaption, Barrier Option.
 */
public interface VolatilitySurfaceLoaderCommon {

    /**
     * Keys into each record's property map: MDS_KEY names a market data set by short name, and
     * SURFACE_DEFINITION_KEY names a surface definition.
     */
    public static final String MDS_KEY = "MDS";
    
    public static final String EFF_DATE_KEY = "Eff Date";
    public static final String TIME_REF_KEY = "Time Ref";
    public static final String TIME_REF_DEFAULT = "00h00EST";
    
    /**
     * Two parallel lists, tenor strings and their volatility values, which are paired by position.
     */
    public static final String VOLATILITY_TENOR_POINTS_KEY = "VolatilityTenorPoints";
    public static final String VOLATILITY_VALUES_KEY = "VolatilityValues";
    
    public static final String SURFACE_DEFINITION_KEY = "SurfaceDefinition";

    
    /**
     * Turns a property value that holds a list into an iterator over its strings.
     */
    public Iterator createIteratorOnListOfStrings(Object listValue); 
    
    public void doError(String msg, Throwable aThrowable);
    
    public Currency getCurrency(String id);
        
    public IdcDateTime getEffectiveDate();
    
    public IdcDateTime getEffectiveDate(HashMap props);
    
    public ImpliedVolatilitySurface getExistingVolatilitySurface(String id);
    
    public String getIdentityKey(String shortName, IdcDateTime effectiveDate, String mdsName);
    
    public MarketDataSet getMarketDataSet(String mds);
    
    public UnitOfWork getTransaction();
   
    public VolatilitySurfaceDefinition getVolatilitySurfaceDefinition(String volatilitySurfaceDefinitionP);
    
    public void putExistingVolatilitySurface(String id, ImpliedVolatilitySurface v);
    
    public boolean setNamedEntityAttributes(NamedEntity entity, HashMap props) throws MissingComponentException;
}
