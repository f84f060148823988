/*
 * Inserts or updates classifications from a file inside one transaction, starting from a map of
 * every classification already stored, keyed by short name. Each row is found by short name or
 * created by reflection from its Class entry. It is then registered with the transaction and put
 * back into the map. A later row can therefore name an earlier row as its parent.
 */
package com.galtaren.dbms.loader;

import com.galtaren.classification.Classification;
import com.galtaren.classification.HierarchicalClassification;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * A loader for Classification objects
 */
public class ClassificationLoaderC extends FileLoaderC implements DataLoader {

    public static final String NAME = "Integral5 Classification Loader";
    public static final String CLSF_CLASS_KEY = "Class";
    public static final String PARENT_KEY = "Parent";
    public static final String TYPE_KEY = "Type";
    public static final String SORT_ORDER_KEY = "SortOrder";

    /**
     * Shared by loadClassifications and loadClassification, and it is null until load has run
     * loadClassifications.
     */
    HashMap classifications;

    /**
     * Constructor
     */
    public ClassificationLoaderC() {

        super(NAME);

    }

    /**
     * 'Load' method invoked by DataLoader
     */
    public boolean load(String aFileName) {

        boolean passed = true;

        //begin transaction
        startTransaction();

        //load existing objects
        loadClassifications();

        //load classifications from file
        passed &= loadClassifications4_0(aFileName);

        //end transaction
        endTransaction(passed);

        return passed;

    }

    /**
     * Loads a classification
     * @param props Properties of the classification
     * @return the classification
     */
    public Object loadClassification(HashMap props) {

        Classification clsf = null;

        String shortName = (String) props.get("ShortName");
        String clsfClassName = (String) props.get(CLSF_CLASS_KEY);
        String parent = (String) props.get(PARENT_KEY);
        String type = (String) props.get(TYPE_KEY);
        String sortOrder = (String) props.get(SORT_ORDER_KEY);

        try {

            if (shortName != null) {

                //get classification object
                clsf = (Classification) classifications.get(shortName);

                if (clsf == null) {

                    Class clz = Class.forName(clsfClassName);
                    clsf = (Classification) clz.newInstance();

                    log("\tinserting " + shortName);

                }
                else {
                    log("\tupdating " + clsf);
                }

                // Both new and existing objects are registered, so later setters change the
                // transaction's copy.
                clsf = (Classification) getTransaction().registerObject(clsf);

                //Add to local map
                classifications.put(shortName,clsf);

                //Set common NamedEntity Attributes
                setNamedEntityAttributes(clsf,props);

                //set parent
                if (parent != null && parent.length() > 0 && clsf instanceof HierarchicalClassification) {

                    // A parent name missing from the map yields null, and setParent receives null.
                    // A parent that is not hierarchical fails the cast below and the row returns
                    // null.
                    Classification parentE = (Classification) classifications.get(parent);

                    HierarchicalClassification hClsf = (HierarchicalClassification) clsf;

                    hClsf.setParent((HierarchicalClassification) parentE);

                }

                //set type
                if (type != null && type.length() > 0) {
                    clsf.setType(type);
                }

                //set sortOrder
                if (sortOrder != null && sortOrder.length() > 0) {
                    // "12" sets 12, but "abc" throws NumberFormatException, so the row returns
                    // null after its earlier attributes were already set on the registered object.
                    clsf.setSortOrder(Integer.parseInt(sortOrder));
                }


            }
            else {
                log("shortname must be specified");
                clsf = null;
            }

        }
        catch(Exception e) {
            // Any failure is logged and turns the row's result into null.
            log(e.toString());
            clsf = null;
        }

        return clsf;

    }

    /**
     * Loads all existing classifications
     * @return true
     */
    protected boolean loadClassifications() {

        classifications = new HashMap();

        Vector objs = getTransaction().readAllObjects(Classification.class);

        for (int i=0; i<objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            classifications.put(ne.getShortName(),ne);
        }

        return true;

    }

    /**
     * Loads classifications from a file
     * @param aFileName The name of the classification file
     * @return true if successfully loaded
     */
    public boolean loadClassifications4_0(String aFileName) {
        return loadNewObjects("Classifications",aFileName,"loadClassification");
    }

   /**
    * Stand alone method for invocation
    */
   public static void main(String[] args) {

       ClassificationLoaderC loader = new ClassificationLoaderC();

       try {

           loader.setOptions(args);

           loader.run();

       }
       catch(Exception e) {
           loader.logError("Error loading  classification data",e);
       }

   }

}
