package com.galtaren.dbms.loader;

import com.galtaren.finance.capFloorVolatility.CapFloorVolatilityFactory;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurfaceDefinition;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinition;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.time.DatePeriod;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loads CapFloorVolatilitySurfaceDefinitions from a file
 *
 */
public class CapFloorVolatilityDefinitionLoaderC extends VolatilitySurfaceDefinitionLoaderC implements DataLoader {

    public static final String NAME = "Integral5 Cap/Floor Volatility Definition Set Loader";

    /** InterestRateOptionCalculators by trimmed, upper-cased shortname */
    private HashMap interestRateOptionCalculators;

    public static final String CURRENCY_KEY = "Currency";
    public static final String TERM_KEY = "Term";
    public static final String TYPE_KEY = "CapFloorType";


    /**
     * Constructor
     */
    public CapFloorVolatilityDefinitionLoaderC() {

        super(NAME);

    }

    /**
     * 'get' method to return the surfaceDefinition for this class of loader
     * @return the surfaceDefinition for this class of loader, a CapFloorVolatilityDefinition
     */
    protected VolatilitySurfaceDefinition getNewVolatilitySurfaceDefinition() {
        return CapFloorVolatilityFactory.newCapFloorVolatilitySurfaceDefinition();
    }

    /**
     * Loads required dependent objects:  Instrument, InterestRateOptionCalculator
     * @return true, if successfully loaded
     */
    protected boolean loadDependentObjects() {

        // Any exception is logged, but passed is not cleared, so an exception can still leave the
        // result true.
        boolean passed = true;

        try {

            // The dependents are loaded once per loader; the flag is set only when every step
            // passed, so a failed attempt is retried on the next call.
            if (!dependentsAreLoaded) {
                passed &= super.loadDependentObjects();
                // The superclass dependents, which fill instruments, are loaded first, before the
                // calculators used for the cap/floor type.
                passed &= loadInterestRateOptionCalculator();
                dependentsAreLoaded = passed;
            }

        }
        catch(Exception e) {
            logError("Error loading dependent objects for cap/floor volatility definitions",e);
        }

      return passed;

    }

    /**
     * Loads the existing CapFloorVolatilitySurfaceDefinitions
     * @return true
     */
    public boolean loadExistingVolatilitySurfaceDefinitions() {

        Vector objs = getTransaction().readAllObjects(CapFloorVolatilitySurfaceDefinition.class);

        for (int i=0; i<objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            // Uses exact short names, unlike the calculator map, which is keyed in normalized
            // form.
            existingVolatilitySurfaceDefinitions.put(ne.getShortName(),ne);
        }

        return true;

    }

    /**
    * Loads InterestRateOptionCalculators
    */
    private boolean loadInterestRateOptionCalculator() {

        interestRateOptionCalculators = new HashMap();

        Vector objs = getTransaction().readAllObjects(InterestRateOptionCalculator.class);

        for (int i=0; i<objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            // The key is trimmed and upper-cased so that CapFloorType values such as " cap " and
            // "CAP" both match; a null short name would throw here.
            interestRateOptionCalculators.put(ne.getShortName().trim().toUpperCase(),ne);
        }

        return true;

    }

    /**
     * Loads CapFloorVolatilityDefinitions from a file into the database
     * @param aFileName The name of the file containing the CapFloorVolatilityDefinitions
     * @return true, if successfully loaded
     */
    public boolean loadVolatilityDefinition4_0(String aFileName) {
        return loadNewObjects("Cap/Floor Volatility Surface Definitions",aFileName,"loadVolatilitySurfaceDefinition");
    }

    /**
     * 'Implemented' method of superclass to perform loading of a single AbstractVolatilitySurfaceDefinition
     * from it's properties expressed as a HashMap
     * @param props the properties of the volatility definition
     * @return the loaded cap/floor volatility surface definition
     */
    protected Object loadVolatilitySurfaceDefinition(VolatilitySurfaceDefinition aVolSurfaceDefintion, HashMap props) throws Exception {

        //let superclass do generic stuff
        super.loadVolatilitySurfaceDefinition(aVolSurfaceDefintion,props);

        //cast to proper definition type
        CapFloorVolatilitySurfaceDefinition capFloorVolatilitySurfaceDefinition = (CapFloorVolatilitySurfaceDefinition) aVolSurfaceDefintion;

        //get & set instrument
        String instrumentP = (String) props.get(CURRENCY_KEY);
        // The Currency column is looked up as an instrument short name; when nothing matches, the
        // instrument is left unchanged.
        Instrument instrument = (Instrument) instruments.get(instrumentP);
        if (instrument != null) {
            capFloorVolatilitySurfaceDefinition.setInstrument(instrument);
        }

        //get & set term
        String termP = (String) props.get(TERM_KEY);
        // A term that cannot be converted gives null, and the existing term is kept.
        DatePeriod term = stringToDatePeriod(termP);
        if (term != null) {
            capFloorVolatilitySurfaceDefinition.setTerm(term);
        }

        //get & set type
        String capFloorTypeP = ((String) props.get(TYPE_KEY)).trim().toUpperCase();
        // The lookup is normalized the same way as the map keys; an unknown type leaves the
        // existing one in place.
        InterestRateOptionCalculator interestRateOptionCalculator = (InterestRateOptionCalculator) interestRateOptionCalculators.get(capFloorTypeP);
        if (interestRateOptionCalculator != null) {
            capFloorVolatilitySurfaceDefinition.setCapFloorType(interestRateOptionCalculator);
        }

        return capFloorVolatilitySurfaceDefinition;

    }

    /**
     * Stand alone method for invocation
     */
    public static void main(String[] args) {

        CapFloorVolatilityDefinitionLoaderC loader = new CapFloorVolatilityDefinitionLoaderC();

        try {

            loader.setOptions(args);

            loader.run();

        }
        catch(Exception e) {
            loader.logError("Error loading cap/floor volatility definitions",e);
        }

    }

}
