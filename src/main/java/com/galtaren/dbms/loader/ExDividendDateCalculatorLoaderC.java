/*
 * Loads ex-dividend date calculators from a file into the database within one persistence
 * transaction. load first caches every holiday calendar and roll convention by short name, then
 * passes the file to the inherited loadNewObjects, naming loadExDividend as the record method.
 * loadExDividend builds and registers a calculator and, for any calculator other than NONE, gives
 * it a business calendar assembled from those caches. The caches must be filled before any record
 * is processed, and load's call order ensures this.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.ExDividendDateCalculator;
import com.galtaren.finance.dateGeneration.ExDividendDateCalculatorC;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Implementation of com.galtaren.system.io.DataLoader which can persist
 * an com.galtaren.finance.dateGeneration.ExDividendDateCalculator into the
 * database.
 *
 */

public class ExDividendDateCalculatorLoaderC extends FileLoaderC implements DataLoader
    {
    public static final String NAME = "Integral5 ExDividend Date Calculator Loader";
    public static final String HOLCAL1_KEY = "HolCal1";
    public static final String LAG_KEY = "Lag";
    public static final String LAGTYPE_KEY = "LagType";
    public static final String ROLLCONVENTION_KEY = "RollConvention";

    // maps of entities by short name
    private HashMap holCalMap;
    /**
     * Both maps are rebuilt by their load methods and only read in loadExDividend; a later entity
     * with the same short name replaces an earlier one.
     */
    private HashMap rolConMap;

    public ExDividendDateCalculatorLoaderC()
        {
        super(NAME);
        }

    /**
     * The &= operator does not short-circuit, so all three steps run even after one fails, and
     * endTransaction receives false if any of them returned false.
     */
    public boolean load(String aFileName)
        {
        boolean passed = true;
        // start the persistence transaction
        startTransaction();
        // load the following objects
        passed &= loadHolidayCalendars();
        passed &= loadRollConvention();
        passed &= loadExdividendDateCalculator4_0(aFileName);
        // end the persistence transaction
        endTransaction(passed);
        return passed;
        }

    /**
     * Returns null when ShortName is missing, is not UKGILT7, UKGILT10 or NONE, or when processing
     * throws. The names are compared ignoring case, so ukgilt7 also matches. Otherwise it returns
     * the registered calculator, which has a business calendar only if all the calendar inputs
     * resolve.
     */
    public Object loadExDividend(HashMap props)
        {
        // retrieve required information
        ExDividendDateCalculator exd = null;
        String shortName = (String)props.get("ShortName");
        String longName = (String)props.get("LongName");
        String description = (String)props.get("Description");
        String holcal1 = (String)props.get(HOLCAL1_KEY);
        String lag = (String)props.get(LAG_KEY);
        String lagType = (String)props.get(LAGTYPE_KEY);
        String rolCon = (String)props.get(ROLLCONVENTION_KEY);
        try
            {
            if (shortName == null) return exd;
            
            
            if (shortName.equalsIgnoreCase("UKGILT7") || 
            		shortName.equalsIgnoreCase("UKGILT10")) {
                    exd = DateGenerationFactory.newBusinessCalendarExDividendDateCalculator();                
            }
            else if (shortName.equalsIgnoreCase("NONE"))
                {
                exd = DateGenerationFactory.newExDividendDateCalculatorNone();
                }
            // Any other short name returns here, before anything is registered.
            if (exd == null) return exd;
            // set properties
            exd = (ExDividendDateCalculatorC)getTransaction().registerObject(exd);
            setNamedEntityAttributes(exd, props);

            if (!shortName.equalsIgnoreCase("NONE"))
                {
                // A record lacking any of these four values keeps a calculator with only its
                // named-entity attributes set.
                if (holcal1 == null || rolCon == null || lag == null || lagType == null)
                    return exd;

                HolidayCalendar tradeHolE = (HolidayCalendar)holCalMap.get(holcal1);
                RollConvention tradeRollE = (RollConvention)rolConMap.get(rolCon);
                // Lookups use the exact short names cached by loadHolidayCalendars and
                // loadRollConvention, so an unknown name also leaves the calculator without a
                // business calendar.
                if (tradeHolE == null || tradeRollE == null) return exd;

                BusinessCalendar bcal = BusinessCalendarFactory.newBusinessCalendar();
                List cals = new ArrayList(1);
                cals.add(tradeHolE);
                bcal.setHolidayCalendars(cals);
                bcal.setRollConvention(tradeRollE);
                // A lag of 2 gives a lag of 2, while a non-numeric lag such as 2D makes new
                // Integer throw NumberFormatException, which the catch below turns into a null
                // result. The lag type is 0 only for Business, ignoring case, and 1 for any other
                // value.
                bcal.setLag(new Integer(lag));
                // lag type: 0 for business days, 1 otherwise
                if (lagType.equalsIgnoreCase("Business"))
                    bcal.setLagType(0);
                else
                    bcal.setLagType(1);
                ((ExDividendDateCalculatorC)exd).setBusinessCalendar(bcal);

                }
            else
                {
                BusinessCalendar bcal = BusinessCalendarFactory.newBusinessCalendar();
                }
            }
        catch (Exception e)
            {
            // error in processing
            logError("Error processing ExDividendDateCalculator " + shortName, e);
            exd = null;
            }
        return exd;
        }

    /**
     * Passes the record type name, the file and the name of loadExDividend to the inherited
     * loadNewObjects.
     */
    public boolean loadExdividendDateCalculator4_0(String aFileName)
        {
        return loadNewObjects("ExDividendDateCalculator", aFileName, "loadExDividend");
        }

    // ---------------- Cache Method ----------------
    protected boolean loadHolidayCalendars()
        {
        // Replaces any previous cache; it returns true even when no calendars exist.
        holCalMap = new HashMap();
        // load the required objects
        Vector objs = getTransaction().readAllObjects(HolidayCalendar.class);
        for (int i = 0; i < objs.size(); i++)
            {
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            holCalMap.put(ne.getShortName(), ne);
            }
        return true;
        }

    protected boolean loadRollConvention()
        {
        rolConMap = new HashMap();
        // load the required objects
        Vector objs = getTransaction().readAllObjects(RollConvention.class);
        for (int i = 0; i < objs.size(); i++)
            {
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            rolConMap.put(ne.getShortName(), ne);
            }
        return true;
        }
    
    /**
     * setOptions reads the command-line arguments and run performs the load; any exception is
     * logged, not rethrown.
     */
    public static void main(String[] args) {
        ExDividendDateCalculatorLoaderC loader = new ExDividendDateCalculatorLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading ex-dividend date calculators", e );
        }
    }
}
