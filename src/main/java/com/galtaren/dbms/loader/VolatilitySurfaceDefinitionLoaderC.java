/*
 * Builds or updates volatility surface definitions from property maps read out of a load file, all
 * inside one transaction. load opens the transaction and lets a subclass fill the short-name cache
 * of existing definitions and read the file. It then ends the transaction with the combined
 * result. The per-record entry point first fills lookup maps of day counts, interpolators,
 * correction calculators, classifications, builders and instruments from the transaction. It then
 * reuses the cached definition or registers a new one, and copies the resolved references and
 * tenors onto it. Subclasses supply the concrete definition type and the file reading.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.volatility.VolatilityCorrectionCalculator;
import com.galtaren.finance.volatility.VolatilityFactory;
import com.galtaren.finance.volatility.VolatilitySurfaceBuilder;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinition;
import com.galtaren.finance.volatility.VolatilitySurfaceInterpolator;
import com.galtaren.finance.volatility.VolatilityTenor;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Abstract root loader class that implements the general principles of loading
 * volatility surface definitions
 */
public abstract class VolatilitySurfaceDefinitionLoaderC extends FileLoaderC {

    /**
     * Property names looked up in each record's map: TENORS_KEY holds a list of period strings and
     * DAY_COUNT_KEY holds a day count short name.
     */
    public static final String TENORS_KEY = "Tenors";
    public static final String DAY_COUNT_KEY = "DayCount";

    /**
     * Each of these holds a short name that loadVolatilitySurfaceDefinition resolves through the
     * matching lookup map.
     */
    public static final String CLASSIFICATION_KEY = "Classification";
    public static final String INTERPOLATOR_KEY = "Interpolation";
    public static final String SURFACE_BUILDER_KEY = "Builder";
    public static final String CORRECTION_CALCULATOR_KEY = "Correction";

    /**
     * HashMap of existing volatility definition surfaces, keyed on short name
     */
    protected HashMap existingVolatilitySurfaceDefinitions;
    /**
     * Lookup maps from short name to entity, rebuilt from the transaction by the load* methods.
     * They stay null until loadDependentObjects runs, so populating a record before that fails. A
     * duplicate short name keeps the last object read.
     */
    protected HashMap volatilityCorrectionCalculators;
    protected HashMap volatilitySurfaceInterpolators;
    protected HashMap volatilitySurfaceBuilders;
    protected HashMap instruments;
    protected HashMap interestRateIndexClassifications;
    protected HashMap dayCounts;

    public VolatilitySurfaceDefinitionLoaderC(String name) {
        super(name);
        // Only the definition cache is created here; the lookup maps wait for
        // loadDependentObjects.
        existingVolatilitySurfaceDefinitions = new HashMap();
    }

    /**
     * Supplies a blank instance of the concrete definition type; it is called only for short names
     * not already in the cache.
     */
    protected abstract VolatilitySurfaceDefinition getNewVolatilitySurfaceDefinition();

    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        // The &= operator on booleans does not short-circuit, so the file is still read after a
        // failed cache load, and the transaction is ended with the combined flag.
        passed &= loadExistingVolatilitySurfaceDefinitions();
        passed &= loadVolatilityDefinition4_0(aFileName);
        endTransaction(passed);
        return passed;
    }

    protected boolean loadDayCounts() {
        dayCounts = new HashMap();
        Vector objs = getTransaction().readAllObjects(DayCount.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            dayCounts.put(ne.getShortName(), ne);
        }
        return true;
    }


      /*
       * Load dependent Objects
       */
	protected boolean loadDependentObjects() {
	    boolean passed = true;
	    try {
	        // The inherited dependentsAreLoaded flag makes this block run once per loader. It is
	        // set only when every step passed, so a failed or interrupted run is repeated on the
	        // next record.
	        if (!dependentsAreLoaded) {
	            passed &= super.loadDependentObjects();
	            passed &= loadDayCounts();
	            passed &= loadVolatilitySurfaceInterpolators();
	            passed &= loadVolatilityCorrectionCalculators();
	            passed &= loadInterestRateIndexClassifications();
	            passed &= loadVolatilitySurfaceBuilders();
	            passed &= loadInstruments();
	            dependentsAreLoaded = passed;
	        }
	    }
	    catch (Exception e) {
	        // An exception from any step, such as the ClassNotFoundException that
	        // loadVolatilitySurfaceBuilders declares, lands here and skips the remaining steps.
	        logError("Error loading dependent objects for cap/floor volatility definitions", e);
	    }
	    return passed;
	 }

	
    /**
     * Called by load before the file is read, within the same transaction.
     */
    public abstract boolean loadExistingVolatilitySurfaceDefinitions();


    protected boolean loadInstruments() {
        instruments = new HashMap();
        Vector objs = getTransaction().readAllObjects(Instrument.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            instruments.put(ne.getShortName(), ne);
        }
        return true;
    }
    
    protected boolean loadInterestRateIndexClassifications() {
        interestRateIndexClassifications = new HashMap();
        Vector objs = getTransaction().readAllObjects(InterestRateIndexClassification.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            interestRateIndexClassifications.put(ne.getShortName(), ne);
        }
        return true;
    }

    protected boolean loadVolatilityCorrectionCalculators() {
        volatilityCorrectionCalculators = new HashMap();
        Vector objs = getTransaction().readAllObjects(VolatilityCorrectionCalculator.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            volatilityCorrectionCalculators.put(ne.getShortName(), ne);
        }
        return true;
    }
    
    /**
     * Reads the named file; its result is combined into the flag that ends the transaction.
     */
    public abstract boolean loadVolatilityDefinition4_0(String aFileName);

    protected boolean loadVolatilitySurfaceBuilders() throws ClassNotFoundException {
        volatilitySurfaceBuilders = new HashMap();
        // The builder type is resolved by name with Class.forName, which is why this method alone
        // declares ClassNotFoundException.
        Vector objs = getTransaction().readAllObjects(Class.forName("com.galtaren.finance.volatility.VolatilitySurfaceBuilder"));
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            volatilitySurfaceBuilders.put(ne.getShortName(), ne);
        }
        return true;
    }


    /**
     * Copies one record's properties onto the given definition. Each reference is set only when
     * its short name resolves in its lookup map, so a missing or unknown name leaves the
     * definition's current value untouched. The default tenors, by contrast, are replaced on every
     * call by the list built from TENORS_KEY.
     */
    protected Object loadVolatilitySurfaceDefinition(
            VolatilitySurfaceDefinition aVolSurfaceDefintion,
            HashMap props) throws Exception {

    	    setNamedEntityAttributes(aVolSurfaceDefintion, props);
        
        String dayCountP = (String) props.get(DAY_COUNT_KEY);
        DayCount dayCount = (DayCount) dayCounts.get(dayCountP);
        if (dayCount != null) {
            aVolSurfaceDefintion.setDayCount(dayCount);
        }
        
        String interpolationP = (String) props.get(INTERPOLATOR_KEY);
        VolatilitySurfaceInterpolator interpolator =  (VolatilitySurfaceInterpolator) volatilitySurfaceInterpolators.get(interpolationP);
        if (interpolator != null) {
            aVolSurfaceDefintion.setInterpolator(interpolator);
        }
                 
        String correctionP = (String) props.get(CORRECTION_CALCULATOR_KEY);
        VolatilityCorrectionCalculator correction =  (VolatilityCorrectionCalculator) volatilityCorrectionCalculators.get(correctionP);
        if (correction != null) {
            aVolSurfaceDefintion.setVolatilityCorrectionCalculator(correction);
        }

        String builderP = (String) props.get(SURFACE_BUILDER_KEY);
        VolatilitySurfaceBuilder builder =  (VolatilitySurfaceBuilder) volatilitySurfaceBuilders.get(builderP);
        if (builder != null) {
            aVolSurfaceDefintion.setVolatilitySurfaceBuilder(builder);
        }
                 
        String classificationP = (String) props.get(CLASSIFICATION_KEY);
        InterestRateIndexClassification classification =  (InterestRateIndexClassification) interestRateIndexClassifications.get(classificationP);
        if (classification != null) {
            aVolSurfaceDefintion.setInterestRateIndexClassification(classification);
        }

        Iterator tenors = createIteratorOnListOfStrings(props.get(TENORS_KEY));

        ArrayList volatilityTenors = new ArrayList();

        while (tenors.hasNext()) {
            // Upper-casing lets lower-case input such as "3m" parse as three months.
            String tenor = ((String) tenors.next()).toUpperCase();
            DatePeriod datePeriod = stringToDatePeriod(tenor);
            VolatilityTenor volatilityTenor = VolatilityFactory.newVolatilityTenor(datePeriod, aVolSurfaceDefintion);
            // Each tenor receives the same record's properties as its definition.
            setEntityAttributes(volatilityTenor, props);
            volatilityTenors.add(volatilityTenor);
        }
        aVolSurfaceDefintion.setDefaultTenors(volatilityTenors);
        return aVolSurfaceDefintion;
    }

    /**
     * Per-record entry point: returns the populated definition, or null when dependents failed to
     * load, when ShortName is missing, or when any step threw.
     */
    public Object loadVolatilitySurfaceDefinition(HashMap props) {
        VolatilitySurfaceDefinition volDefinitionSurface = null;
        if (loadDependentObjects()) {
		    try {

			        String shortName = (String) props.get("ShortName");
				if (shortName != null ) {
					// A known short name reuses the cached, already registered definition, so
					// later records with the same name update one object.
					if (existingVolatilitySurfaceDefinitions.containsKey(shortName)) {
						volDefinitionSurface = (VolatilitySurfaceDefinition) (existingVolatilitySurfaceDefinitions.get(shortName));
					}
					else {
						// new entity
						volDefinitionSurface = getNewVolatilitySurfaceDefinition();
						
						//Register the entity, so it exists in this session
						volDefinitionSurface = (VolatilitySurfaceDefinition) getTransaction().registerObject(volDefinitionSurface);
						
						//put the newly definition entity in the cache
						existingVolatilitySurfaceDefinitions.put(shortName, volDefinitionSurface);
					}
					// Both branches reach here with the object the transaction tracks: for a new
					// name, that is the one returned by registerObject, which is also the one put
					// in the cache.
					loadVolatilitySurfaceDefinition(volDefinitionSurface, props);
				}
		    } catch (Exception e) {
		        // Only the exception text is logged, and the record yields null.
		        log(e.toString());
		        volDefinitionSurface = null;
		    }
        }
        return volDefinitionSurface;
    }

    protected boolean loadVolatilitySurfaceInterpolators() {
        volatilitySurfaceInterpolators = new HashMap();
        Vector objs = getTransaction().readAllObjects(VolatilitySurfaceInterpolator.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            volatilitySurfaceInterpolators.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Treats the last character as the unit and everything before it as an integer: "10Y" gives 10
     * years, "6M" gives 6 months and "30D" gives 30 days. A unit other than Y, M or D, or a lone
     * unit letter such as "M", gives null. A non-numeric prefix throws NumberFormatException, and
     * an empty string throws from substring.
     */
    protected DatePeriod stringToDatePeriod(String s) {
        String intString = s.substring(0, s.length() - 1);
        int value = 0;
        DatePeriod datePeriod = null;
        if ((intString != null) && !(intString.equals(""))) {
            value = Integer.parseInt(intString);
            if (s.toUpperCase().endsWith("Y")) {
                datePeriod = DateTimeFactory.newDatePeriod(value, 0, 0);
            } else if (s.toUpperCase().endsWith("M")) {
                datePeriod = DateTimeFactory.newDatePeriod(0, value, 0);
            } else if (s.toUpperCase().endsWith("D")) {
                datePeriod = DateTimeFactory.newDatePeriod(0, 0, value);
            }
        }
        return datePeriod;
    }

}
