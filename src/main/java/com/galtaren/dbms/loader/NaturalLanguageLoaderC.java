/*
 * Loads natural language records from a file into new persistent objects inside one transaction.
 * load opens the transaction, passes the file to loadNewObjects along with the name of
 * loadNaturalLanguage, and closes the transaction with the combined result.
 */
package com.galtaren.dbms.loader;

import com.galtaren.naturalLanguage.NaturalLanguage;
import com.galtaren.naturalLanguage.NaturalLanguageFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * Loads natural languages from a specified file.
 *
 */
public class NaturalLanguageLoaderC extends FileLoaderC implements DataLoader {
    public static final String NAME = "Integral5 Natural Language Loader";

    public NaturalLanguageLoaderC() {
        super(NAME);
    }

    /**
     * Loads data from a file
     *
     * @param aFileName the file to load data from
     */
    public boolean load(String aFileName) {
        boolean passed = true;

        startTransaction();
        passed &= loadNaturalLanguages4_0(aFileName);
        endTransaction(passed);

        return passed;
    }

    public Object loadNaturalLanguage(HashMap props) {
        NaturalLanguage clsf = null;
        String shortName = (String)props.get("ShortName");

        try {
            if (shortName != null) {
                // No lookup of existing languages is made, so every record with a ShortName
                // produces a new object, registered with the transaction before its named
                // attributes are set.
                clsf = NaturalLanguageFactory.newNaturalLanguage();
                clsf = (NaturalLanguage) getTransaction().registerObject(clsf);
                setNamedEntityAttributes(clsf, props);
            }
        }
        catch (Exception e) {
            // Errors are logged with the short name and the record yields null, as does a record
            // lacking ShortName.
            logError("Error processing NaturalLanguage " + shortName, e);
            clsf = null;
        }

        return clsf;
    }

    public boolean loadNaturalLanguages4_0(String aFileName) {
        return loadNewObjects("natural languages", aFileName, "loadNaturalLanguage");
    }

    public static void main(String[] args) {
        NaturalLanguageLoaderC loader = new NaturalLanguageLoaderC();

        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading natural languages", e);
        }
    }
}
