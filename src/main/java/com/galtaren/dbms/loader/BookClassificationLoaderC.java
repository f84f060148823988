package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.BookClassification;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * This class is responsible for creating book classification entities based on
 * flat file input.
 *
 */
public class BookClassificationLoaderC extends FileLoaderC implements DataLoader {
    /**
     * Loader Name
     */
    public static final String NAME = "Integral5 Book Classification Loader";

    /**
     * Creates a new BookClassificationLoaderC object.
     */
    public BookClassificationLoaderC() {
        super(NAME);
    }

    /**
     * Creates book classification objects based on input in aFile.
     *
     * @param aFileName name of the flat file to process
     *
     * @return true if successful, false otherwise.
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;
        // Runs the file load in a single transaction that is committed only if it passed.
        startTransaction();
        passed &= loadBookClassifications4_0(aFileName);
        endTransaction(passed);

        return passed;
    }

    /**
     * Factory method for creating book classification entities.
     *
     * @param props a HashMap containing parsed values from the input file.
     *
     * @return an BookClassification instance if successful, else null.
     */
    public Object loadBookClassification(HashMap props) {
        // Returns null on failure. The exception text is logged without a stack trace.
        BookClassification clsf = null;

        try {
            clsf = CounterpartyFactory.newBookClassification();
            clsf = (BookClassification) getTransaction().registerObject(clsf);
            // Short name and other named-entity fields come straight from the row's properties.
            setNamedEntityAttributes(clsf, props);
        } catch (Exception e) {
            log(e.toString());
            clsf = null;
        }

        return clsf;
    }

    /**
     * Load book classifications from an input file.
     *
     * @param aFileName name of the file to process
     *
     * @return true if successful, false otherwise.
     */
    public boolean loadBookClassifications4_0(String aFileName) {
    	return loadNewObjects("Book Classifications", aFileName, "loadBookClassification");
    }

    /**
     * Main.  Creates book classification entities based on input.
     *
     * @param args command line options
     */
    public static void main(String[] args) {
    	BookClassificationLoaderC loader = new BookClassificationLoaderC();

        try {
            loader.setOptions(args);
            loader.run();

        } catch (Exception e) {
            loader.logError("Error loading book classification data", e);
        }
    }
}
