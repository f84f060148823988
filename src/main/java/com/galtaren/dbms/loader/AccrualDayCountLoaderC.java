package com.galtaren.dbms.loader;

import com.galtaren.finance.accrualDayCount.AccrualDayCountC;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.io.MissingComponentException;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class is responsible for creating accrual day count entities based on
 * flat file input.
 *
 */
public class AccrualDayCountLoaderC extends FileLoaderC implements DataLoader {
    /**
     * Loader Name
     */
    public static final String NAME = "Integral5 Accrual Day Count Loader";
    /**
     * Key for accrual day count class name
     */
    public static final String CLASS_NAME_KEY = "ClassName";
    /**
     * Key for day count short name
     */
    public static final String DAYCOUNT_KEY = "DayCount";
    /**
     * Key for DaysInYear
     */
    public static final String DAYSINYEAR_KEY = "DaysInYear";
    private HashMap dayCountMap;

    /**
     * Creates a new AccrualDayCountLoaderC object.
     */
    public AccrualDayCountLoaderC() {
        super(NAME);
    }

    /**
     * Creates accrual day count objects based on input in aFile.
     *
     * @param aFileName name of the flat file to process
     *
     * @return true if successful, false otherwise.
     */
    @Override
    public boolean load(String aFileName) {
        // Uses non-short-circuit &= so the file is still processed even if an earlier step reports
        // failure; the transaction then commits only when every step passed.
        boolean passed = true;

        startTransaction();

        // Day counts must be cached before the file is read, because each row resolves its
        // DayCount by short name from this map.
        passed &= loadDayCounts();
        passed &= loadAccrualDayCount4_0(aFileName);

        endTransaction(passed);

        return passed;
    }

    /**
     * Factory method for creating accrual day count calculators.
     *
     * @param props a HashMap containing parsed values from the input file.
     *
     * @return an AccrualDayCount instance if successful, else null.
     */
    public Object loadAccrualDayCount(HashMap props) {
        // Returns null on any failure, including a missing or unknown class name, since every
        // exception is logged and swallowed below.
        AccrualDayCountC accrDayCnt = null;
        String className = (String) props.get(CLASS_NAME_KEY);
        String shortName = (String) props.get("ShortName");
        String dayCount = (String) props.get(DAYCOUNT_KEY);
        String daysInYear = (String) props.get(DAYSINYEAR_KEY);
        try {
            // The ClassName column must name a concrete AccrualDayCountC subclass with a public
            // no-argument constructor. A null name throws here and the row yields null.
            Class c = Class.forName(className);
            accrDayCnt = (AccrualDayCountC) c.newInstance();
            if (accrDayCnt != null) {
                // The object is registered before validation, so a row rejected below has already
                // been registered in the transaction, even though null is returned.
                accrDayCnt = (AccrualDayCountC) getTransaction().registerObject(accrDayCnt);
                setNamedEntityAttributes(accrDayCnt, props);
                
                if (dayCount == null) {
                    accrDayCnt = null;
                    throw new MissingComponentException("DayCount information", shortName);
                }
                // The lookup is by exact short name against the day counts read at the start of
                // the load. Day counts created later in the same run are not visible.
                DayCount dayCnt = (DayCount) dayCountMap.get(dayCount);
               
                if (dayCnt == null) {
                    accrDayCnt = null;
                    throw new MissingComponentException("DayCount information", shortName);
                }
                accrDayCnt.setDayCountCalculator(dayCnt);

                // Only this exact class name needs DaysInYear. For other classes the column is
                // ignored.
                if (className.equals("com.galtaren.finance.accrualDayCount.FixedYearAccrualDayCountC")) {
                    if (daysInYear == null) {
                        accrDayCnt = null;
                        throw new MissingComponentException("Number of days in a year", shortName);
                    }
                    // A non-numeric value throws NumberFormatException, which is caught below, and
                    // the row yields null.
                    accrDayCnt.setNumberOfDaysInYear(Integer.parseInt(daysInYear));
                }
            }
        } catch (Exception e) {
            logError("Error processing AccrualDayCount " + shortName, e);
            accrDayCnt = null;
        }

        return accrDayCnt;
    }

    /**
     * Load accrual day counts from an input file.
     *
     * @param aFileName name of the file to process
     *
     * @return true if successful, false otherwise.
     */
    public boolean loadAccrualDayCount4_0(String aFileName) {
        return loadNewObjects("AccrualDayCount", aFileName, "loadAccrualDayCount");
    }

    /**
     * Replaces the cache on every call, so entries from a previous load do not carry over.
     */
    protected boolean loadDayCounts() {
        dayCountMap = new HashMap();

        Vector objs = getTransaction().readAllObjects(DayCount.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            dayCountMap.put(ne.getShortName(), ne);
        }

        return true;
    }

    /**
     * Main.  Creates accrual day count entities based on input.
     *
     * @param args command line options
     */
    public static void main(String[] args) {
        AccrualDayCountLoaderC loader = new AccrualDayCountLoaderC();

        try {
            loader.setOptions(args);
            loader.run();

        } catch (Exception e) {
            loader.logError("Error loading accrual day count data", e);
        }
    }
}
