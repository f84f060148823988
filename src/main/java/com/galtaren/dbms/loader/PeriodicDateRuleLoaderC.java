package com.galtaren.dbms.loader;

import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.PeriodicDateRule;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;

import java.util.HashMap;

/**
 * The PeriodicDateRuleLoaderC loads periodic date rule objects and related data into the database from a file.
 */
public class PeriodicDateRuleLoaderC extends FileLoaderC implements DataLoader {

    public static final String NAME = "Integral5 Periodic Date Rule Loader";

    // I/O keys
    public static final String TERM_KEY = "Term";
    public static final String END_OF_MONTH_KEY = "EndOfMonth";

    /**
     * PeriodicDateRuleLoaderC default constructor.
     */
    public PeriodicDateRuleLoaderC() {
        super(NAME);
    }

    /**
     * Loads the periodic date rule objects from the given file to the database.
     * 
     * @param aFileName java.lang.String input file path and name.
     * @return boolean true if loaded else false.
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        passed &= loadPeriodicDateRules4_0(aFileName);
        endTransaction(passed);
        return passed;
    }

    /**
     * Loads a single PeriodicDateRule and registers it with the transaction.
     * 
     * @param props java.util.HashMap the beans attribute map.
     * @return java.lang.Object the newly created object.
     */
    public Object loadPeriodicDateRule(HashMap props) {

        // Get attribute values
        PeriodicDateRule pdr = null;
        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String description = (String) props.get("Description");
        String term = (String) props.get(TERM_KEY);
        String endOfMonth = (String) props.get(END_OF_MONTH_KEY);

        try {
            if (shortName != null && shortName.length() > 0) {
                int years = 0;
                int months = 0;
                int days = 0;
                // The term is parsed as optional y, m and d parts in that order, each number
                // before its letter; "1y6m" gives 1 year, 6 months, 0 days. A letter out of order
                // leaves a non-numeric prefix, and the parse error drops the entry.
                int pos = term.indexOf('y');
                if (pos >= 0) {
                    // A null Term throws at indexOf and the entry is logged and skipped.
                    years = new Integer(term.substring(0, pos));
                    term = term.substring(pos + 1);
                }
                pos = term.indexOf('m');
                if (pos >= 0) {
                    months = new Integer(term.substring(0, pos));
                    term = term.substring(pos + 1);
                }
                pos = term.indexOf('d');
                if (pos >= 0) {
                    days = new Integer(term.substring(0, pos));
                }
                // A term with none of y, m or d gives a zero period rather than an error.
                DatePeriod dp = DateTimeFactory.newDatePeriod(years, months, days);

                // Create and register the PeriodicDateRule
                pdr = DateGenerationFactory.newPeriodicDateRule(dp);
                // Only the exact text "Yes" sets end of month; any other value clears it, and a
                // missing value throws and skips the entry.
                if (endOfMonth.equals("Yes")) {
                    pdr.setEndOfMonth(true);
                } else {
                    pdr.setEndOfMonth(false);
                }
                pdr = (PeriodicDateRule) getTransaction().registerObject(pdr);
                setNamedEntityAttributes(pdr, props);
            }

        } catch (Exception e) {
            logError("Error processing PeriodicDateRule " + shortName, e);
            pdr = null;
        }

        return pdr;
    }

    /**
     * Loads periodic date rules from file into database.
     * <p>
     * Each entry of the file is passed by name to {@code loadPeriodicDateRule(HashMap)}.
     * 
     * @param aFileName java.lang.String input data file name.
     * @return boolean true if loaded else false.
     */
    public boolean loadPeriodicDateRules4_0(String aFileName) {
        // loadPeriodicDateRule is named as a string, so its name and HashMap signature must stay
        // as they are.
        return loadNewObjects("Periodic Date Rules", aFileName, "loadPeriodicDateRule");
    }

    /**
     * main - accepts the program arguments outlined in {@link FileLoaderC#setOptions}.
     * 
     * @param args java.lang.String[]
     */
    public static void main(String[] args) {
        PeriodicDateRuleLoaderC loader = new PeriodicDateRuleLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading periodic date rules", e);
        }
    }

}
