/*
 * Loads implied volatility surfaces from a file within one transaction and acts as the shared
 * context for a per-record strategy object. load fills lookup maps of surface definitions and
 * market data sets and installs the strategy bound to this loader. It then lets a subclass fill
 * the cache of existing surfaces and read the file, and ends the transaction with the combined
 * result. Each record is handed to the strategy, which calls back through the
 * VolatilitySurfaceLoaderCommon methods for lookups, identity keys, registration and error
 * reporting.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.volatility.ImpliedVolatilitySurface;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinition;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Abstract root loader class that implements the general principles of loading
 * volatility surfaces
 */
public abstract class VolatilitySurfaceLoaderC extends FileLoaderC implements VolatilitySurfaceLoaderCommon {

    /**
     * HashMap of volatility surface definitions, keyed on short name
     */
    protected HashMap volatilitySurfaceDefinitions;
    /**
     * Cache of surfaces keyed by the identity key from getIdentityKey rather than by short name
     * alone, so one name can have a surface per effective date and market data set.
     */
    protected HashMap existingVolatilitySurfaces;
    //key= shortname, value= currency
    protected HashMap currencies;
    //key= shortname, value= Market Data Set
    protected HashMap mdss;
 
    //strategy that loads the individual surfaces
    protected VolatilitySurfaceLoaderMethodC loaderMethod = null;
    

    public VolatilitySurfaceLoaderC(String name) {
        super(name);
        existingVolatilitySurfaces = new HashMap();
    }

    public void doError(String msg, Throwable aThrowable) {
        this.logError(msg, aThrowable);
    }

    /**
     * @return com.galtaren.finance.currency.Currency
     * @param id java.lang.String
     */
    public Currency getCurrency(String id) {
        return (Currency) currencies.get(id);
    }

    /**
     * The no-argument form returns null; the dated value comes from the props overload.
     */
    public IdcDateTime getEffectiveDate() {
        return null;
    }

    
    
    /**
     * Parses "Eff Date" and sets the zone named by "Time Ref", falling back to "EST". Without a
     * date, the factory's no-argument result is returned and no zone is set. TimeZone.getTimeZone
     * maps an unknown ID to GMT rather than failing. A throw from the factory is swallowed and
     * leaves null, which callers treat as no date.
     */
    public IdcDateTime getEffectiveDate(HashMap props) {
        String effDate = (String) props.get("Eff Date");
        String timeRef = (String) props.get("Time Ref");
        IdcDateTime d = null;
        if (timeRef == null) {
            timeRef = "EST";
        }
        TimeZone tz = TimeZone.getTimeZone(timeRef);
        try {
            if (effDate == null) {
                d = DateTimeFactory.newDateTime();
            } else {
                d = DateTimeFactory.newDateTime(effDate);
                d.setTimeZone(tz);
            }
        } catch (Throwable t) {
        }
        return d;
    }

    public ImpliedVolatilitySurface getExistingVolatilitySurface(String id) {
        return (ImpliedVolatilitySurface) existingVolatilitySurfaces.get(id);
    }

    /**
     * An element without a market data set makes the getMarketDataSet() chain throw, which leaves
     * the name empty in the key.
     */
    protected String getIdentityKey(MarketDataElement mde) {
        String shortName = mde.getShortName();
        String mdsName = "";
        try {
            mdsName = mde.getMarketDataSet().getShortName();
        } catch (Exception e) {
            // this happens if there is no MDS set for the element
        }
        return getIdentityKey(shortName, mde.getEffDateTime(), mdsName);
    }

    /**
     * Joins the three parts with underscores and writes null as empty: short name "ABC" with no
     * date and no set gives "ABC__".
     */
    public String getIdentityKey(String shortName, IdcDateTime effectiveDate, String mdsName) {
        return (shortName == null ? "" : shortName) + '_' + (effectiveDate == null ? "" : effectiveDate.toString()) + '_' + (mdsName == null ? "" : mdsName);
    }

    public MarketDataSet getMarketDataSet(String mds) {
        return (MarketDataSet) mdss.get(mds);
    }

    public abstract ImpliedVolatilitySurface getNewImpliedVolatilitySurface();

    protected abstract Class getSurfaceDefinitionClass();

    public VolatilitySurfaceDefinition getVolatilitySurfaceDefinition(String volatilitySurfaceDefinitionP) {
        return (VolatilitySurfaceDefinition) volatilitySurfaceDefinitions.get(volatilitySurfaceDefinitionP);
    }

    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        // Dependents load first because that step installs loaderMethod, which
        // loadVolatilitySurface needs.
        passed &= loadDependentObjects();
        passed &= loadExistingVolatilitySurfaces();
        passed &= loadVolatilitySurface4_0(aFileName);
        endTransaction(passed);
        return passed;
    }

    /*
     * Load dependent Objects
     */
    protected boolean loadDependentObjects() {
        boolean passed = true;
        if (!dependentsAreLoaded) {
            passed &= super.loadDependentObjects();
            passed &= loadVolatilitySurfaceDefinitions();
            passed &= loadMDS();
            //default loader method
            loaderMethod = new CapFloorSurfaceLoaderMethodC(this);
            // Set only when every step passed, so a failure repeats the whole block, including a
            // fresh strategy instance, on the next call.
            dependentsAreLoaded = passed;
        }
        return passed;
    }

    protected abstract boolean loadExistingVolatilitySurfaces();

    protected boolean loadMDS() {
        mdss = new HashMap();
        Vector objs = getTransaction().readAllObjects(MarketDataSet.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            mdss.put(ne.getShortName(), ne);
        }
        return true;
    }

    public Object loadVolatilitySurface(HashMap props) {
        // loaderMethod is null until loadDependentObjects has run, so this must come after it.
        return loaderMethod.loadVolatilitySurface(props);
    }

    public abstract boolean loadVolatilitySurface4_0(String aFileName);

    protected boolean loadVolatilitySurfaceDefinitions() {
        volatilitySurfaceDefinitions = new HashMap();
        // The subclass's getSurfaceDefinitionClass decides which definition type is read, so the
        // map holds only that kind, keyed by short name.
        Vector defs = getTransaction().readAllObjects(getSurfaceDefinitionClass());
        for (int i = 0; i < defs.size(); i++) {
            NamedEntity ne = (NamedEntity) defs.elementAt(i);
            volatilitySurfaceDefinitions.put(ne.getShortName(), ne);
        }
        return true;
    }

    public void putExistingVolatilitySurface(String id, ImpliedVolatilitySurface v) {
        existingVolatilitySurfaces.put(id, v);
    }

}
