package com.galtaren.dbms.loader;

import com.galtaren.businessCenter.BusinessCenterClassification;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * This class is responsible for creating business center classification
 * entities based on flat file input.
 *
 */
public class BusinessCenterClassificationLoaderC extends FileLoaderC implements DataLoader {
    /**
     * Loader Name
     */
    public static final String NAME = "Integral5 Business Center Classification Loader";

    /**
     * Creates a new BusinessCenterClassificationLoaderC object.
     */
    public BusinessCenterClassificationLoaderC() {
        super(NAME);
    }

    /**
     * Creates business center classification objects based on input in aFile.
     *
     * @param aFileName name of the flat file to process
     *
     * @return true if successful, false otherwise.
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;
        // Single transaction, committed only if the file load passed.
        startTransaction();
        passed &= loadBusinessCenterClassifications4_0(aFileName);
        endTransaction(passed);

        return passed;
    }

    /**
     * Factory method for creating business center classification entities.
     *
     * @param props a HashMap containing parsed values from the input file.
     *
     * @return an BusinessCenterClassification instance if successful, else null.
     */
    public Object loadBusinessCenterClassification(HashMap props) {
        // Returns null on failure. Only the exception text is logged.
        BusinessCenterClassification clsf = null;

        try {
            clsf = BusinessCenterFactory.newBusinessCenterClassification();
            clsf = (BusinessCenterClassification) getTransaction().registerObject(clsf);
            // All fields come from the row through the generic named-entity setter. There are no
            // lookups of other entities.
            setNamedEntityAttributes(clsf, props);
        } catch (Exception e) {
            log(e.toString());
            clsf = null;
        }

        return clsf;
    }

    /**
     * Load business center classifications from an input file.
     *
     * @param aFileName name of the file to process
     *
     * @return true if successful, false otherwise.
     */
    public boolean loadBusinessCenterClassifications4_0(String aFileName) {
    	return loadNewObjects("Business Center Classifications", aFileName, "loadBusinessCenterClassification");
    }

    /**
     * Main.  Creates business center classification entities based on input.
     *
     * @param args command line options
     */
    public static void main(String[] args) {
    	BusinessCenterClassificationLoaderC loader = new BusinessCenterClassificationLoaderC();

        try {
            loader.setOptions(args);
            loader.run();

        } catch (Exception e) {
            loader.logError("Error loading business center classification", e);
        }
    }
}
