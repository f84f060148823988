package com.galtaren.dbms.loader;

import com.galtaren.finance.portfolio.Portfolio;
import com.galtaren.finance.portfolio.PortfolioFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * The PortfolioLoaderC loads Portfolio objects and related data into the database from a file.
 */
public class PortfolioLoaderC extends FileLoaderC implements DataLoader {

    public static final String NAME = "Integral5 Portfolio Loader";

    /**
     * PortfolioLoaderC default constructor.
     */
    public PortfolioLoaderC() {
        super(NAME);
    }

    /**
     * Loads the Portfolio objects from the given file to the database.
     * 
     * @param aFileName java.lang.String input file path and name.
     * @return boolean true if loaded else false.
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        passed &= loadPortfolios4_0(aFileName);
        endTransaction(passed);
        return passed;
    }

    /**
     * Loads a single Portfolio and registers it with the transaction.
     * 
     * @param props java.util.HashMap the beans attribute map.
     * @return java.lang.Object the newly created object.
     */
    public Object loadPortfolio(HashMap props) {

        // Get attribute values
        Portfolio pf = null;
        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String description = (String) props.get("Description");

        try {

            // Create and register the Entity
            if (shortName != null) {
                // Every entry with a ShortName creates a new portfolio; nothing checks for
                // existing ones, so loading a file twice gives duplicates.
                pf = PortfolioFactory.newPortfolio();
                pf = (Portfolio) getTransaction().registerObject(pf);
                // Names and description are applied from props here; the locals read above are
                // used only for the error message.
                setNamedEntityAttributes(pf, props);
            }

        } catch (Exception e) {
            logError("Error processing Portfolio " + shortName, e);
            pf = null;
        }

        return pf;
    }

    /**
     * Loads portfolios from file into database.
     * <p>
     * Each entry of the file is passed by name to {@code loadPortfolio(HashMap)}.
     * 
     * @param aFileName java.lang.String input data file name.
     * @return boolean true if loaded else false.
     */
    public boolean loadPortfolios4_0(String aFileName) {
        // loadPortfolio is named as a string, so renaming it breaks loading without a compile
        // error.
        return loadNewObjects("Portfolios", aFileName, "loadPortfolio");
    }

    /**
     * main - accepts the program arguments outlined in {@link FileLoaderC#setOptions}.
     * 
     * @param args java.lang.String[]
     */
    public static void main(String[] args) {
        PortfolioLoaderC loader = new PortfolioLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading portfolios", e);
        }
    }

}
