/*
 * Loads quote classifications from a file inside one transaction. load first caches every existing
 * classification by short name, then loadNewObjects passes each record to loadQuoteClassification.
 * That method reuses the cached classification or creates and registers a new one, applies the
 * record's named-entity attributes and links it to a parent found in the same cache. A parent can
 * therefore be linked only if it already exists in the database or appears earlier in the file.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dealing.QuoteClassification;
import com.galtaren.finance.dealing.QuoteClassificationC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * A concrete class responsible for loading reference quote classifications.
 */
public class QuoteClassificationLoaderC extends FileLoaderC implements DataLoader {

    public static final String NAME = "Integral5 Quote Classification Loader";

    /**
     * Short name to classification; filled by loadQuoteClassifications and extended as new
     * classifications are created.
     */
    private HashMap clsfs;
    private HashMap ccys;
    public QuoteClassificationLoaderC() {
        super(NAME);
    }

    /**
     * Load all reference quote classifications.
     *
     * @param aFileName  file to process
     *
     * @return true if successful
     *
     */
    public boolean load(String aFileName) {

        boolean passed = true;
        startTransaction();
        // Must run before the file records so that the clsfs cache exists when
        // loadQuoteClassification reads it.
        passed &= loadQuoteClassifications();
        passed &= loadQuoteClassifications4_0(aFileName);
        // All records are committed or rolled back together; passed is false if either step
        // failed.
        endTransaction(passed);
        return passed;
    }

    /**
     * Load a quote classification from a hash map
     *
     * @param props A list of properties for the classification
     *
     * @return The quote classification
     *
     */
    public Object loadQuoteClassification(HashMap props) {

        QuoteClassification clsf = null;
        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String description = (String) props.get("Description");
        String parent = (String) props.get("Parent");

        try {

            if (shortName != null) {
                // A repeated short name updates the same object rather than creating a second
                // classification.
                if (clsfs.containsKey(shortName)) {
                    clsf = (QuoteClassification) clsfs.get(shortName);
                } else {
                    clsf = new QuoteClassificationC();
                    clsf.setShortName(shortName);
                    clsf = (QuoteClassification) getTransaction().registerObject(clsf);
                    // Adding the new classification to the cache lets later records reuse it or
                    // name it as their parent.
                    clsfs.put(shortName, clsf);
                }
                setNamedEntityAttributes(clsf, props);
                if (parent != null) {
                    QuoteClassification parentE = (QuoteClassification) clsfs.get(parent);
                    // An unknown parent name is ignored, leaving the classification's current
                    // parent unchanged.
                    if (parentE != null) {
                        clsf.setParent(parentE);
                    }
                }
            }
        }

        catch (Exception e) {
            logError("Error processing QuoteClassification " + shortName, e);
            // A record that throws is logged and yields null.
            clsf = null;
        }

        return clsf;
    }


    /**
     * Load reference quote classifications.
     *
     * @return true if successful
     *
     */
    protected boolean loadQuoteClassifications() {

        // The cache is rebuilt on each call from the objects the transaction can read.
        clsfs = new HashMap();
        Vector objs = getTransaction().readAllObjects(QuoteClassification.class);

        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            clsfs.put(ne.getShortName(), ne);
        }
        return true;
    }

    public boolean loadQuoteClassifications4_0(String aFileName) {
        return (loadNewObjects("Quote Classifications", aFileName, "loadQuoteClassification"));
    }


    public static void main(String[] args) {
        QuoteClassificationLoaderC loader = new QuoteClassificationLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading trade classifications", e);
        }
    }
}
