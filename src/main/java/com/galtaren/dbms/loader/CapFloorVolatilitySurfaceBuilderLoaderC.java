package com.galtaren.dbms.loader;

import com.galtaren.finance.capFloorVolatility.CapFloorVolatilityFactory;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurfaceBuilderC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loads CapFloorVolatilitySurfaceBuilders into the DBMS
 */
public class CapFloorVolatilitySurfaceBuilderLoaderC extends FileLoaderC implements DataLoader {

    public static final String NAME = "Integral5 Cap Floor Volatility Builder Loader";

    /**
     * Filled by loadExistingCapFloorVolatilitySurfaceBuilders and extended with each new builder,
     * so a repeated short name later in the file reuses the same object.
     */
    private HashMap existingCapFloorVolatilitySurfaceBuilders = new HashMap();

    /**
     * Constructor
     */
    public CapFloorVolatilitySurfaceBuilderLoaderC() {

        super(NAME);

    }

    /**
     * 'Load' method invoked by DataLoader
     */
    public boolean load(String aFileName) {

        boolean passed = true;

        //begin transaction
        startTransaction();

        //load existing
        passed &= loadExistingCapFloorVolatilitySurfaceBuilders();

        //load CapFloorVolatilitySurfaceBuilders 4.0 style
        passed &= loadCapFloorVolatilitySurfaceBuilders4_0(aFileName);


        //end transaction
        endTransaction(passed);

        return passed;

    }

    /**
     * Loads a CapFloorVolatilitySurfaceBuilder from a Hashmap of attributes
     * @param props the Map of properties of the CapFloorVolatilitySurfaceBuilder to load
     * @return the CapFloorVolatilitySurfaceBuilder, or null if unable
     */
    public Object loadCapFloorVolatilitySurfaceBuilder(HashMap props) {

        // LongName and Description are read but not used directly; setNamedEntityAttributes
        // receives the full props.
        CapFloorVolatilitySurfaceBuilderC zcb = null;

        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String description = (String) props.get("Description");

        try {

            // A null ShortName returns null without any log entry.
            if (shortName != null) {

                if (existingCapFloorVolatilitySurfaceBuilders.containsKey(shortName)) {
                    // Existing builders come back from readAllObjects without being registered
                    // here, unlike new ones.
                    zcb = (CapFloorVolatilitySurfaceBuilderC) existingCapFloorVolatilitySurfaceBuilders.get(shortName);
                }
                else {
                    zcb = (CapFloorVolatilitySurfaceBuilderC) CapFloorVolatilityFactory.newCapFloorVolatilitySurfaceBuilder();
                    // A new builder is registered before it goes into the map, so later rows and
                    // attribute setting work on the registered copy.
                    zcb = (CapFloorVolatilitySurfaceBuilderC) getTransaction().registerObject(zcb);
                    existingCapFloorVolatilitySurfaceBuilders.put(shortName,zcb);
                }

                //Set common NamedEntity Attributes
                setNamedEntityAttributes(zcb,props);
                
                
            }

        }
        catch(Exception e) {
            logError("Error processing CapFloorVolatilitySurface " + shortName,e);
            zcb = null;
        }

        return zcb;

    }

    /**
     * Loads new CapFloorVolatilitySurfaceBuilders from a file
     * @param aFileName the fully qualified path to the file containing the CapFloorVolatilitySurfaceBuilders
     * @return true, if successfully loaded
     */
    public boolean loadCapFloorVolatilitySurfaceBuilders4_0(String aFileName) {
        return loadNewObjects("CapFloorVolatilitySurfaceBuilders",aFileName,"loadCapFloorVolatilitySurfaceBuilder");
    }

    /**
     * Loads existing CapFloorVolatilitySurfaceBuilders for later reference
     * @return true, if able to load
     */
    protected boolean loadExistingCapFloorVolatilitySurfaceBuilders() {

        Vector objs = getTransaction().readAllObjects(CapFloorVolatilitySurfaceBuilderC.class);

        for (int i=0; i<objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            existingCapFloorVolatilitySurfaceBuilders.put(ne.getShortName(),ne);
        }

        return true;

    }

   /**
    * Stand alone method for invocation
    */
   public static void main(String[] args) {

       CapFloorVolatilitySurfaceBuilderLoaderC loader = new CapFloorVolatilitySurfaceBuilderLoaderC();

       try {

           loader.setOptions(args);

           loader.run();

       }
       catch(Exception e) {
           loader.logError("Error loading cap/floor volatility surface builders",e);
       }

   }

}
