/*
 * Creates or updates external systems from a file within one persistence transaction. load caches
 * existing external systems, then namespaces and classifications, before passing the file to
 * loadNewObjects with loadExternalSystem as the record method. Each record finds or creates its
 * system under a namespace_shortName key and registers it. The registered copy is stored back in
 * the cache, so a later record with the same key reuses it. The method then sets the system's
 * named attributes, destinations, classification and invisible flag.
 */
package com.galtaren.dbms.loader;

import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemClassification;
import com.galtaren.persistence.ExternalSystemFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * Implementation of DataLoader which can load external systems
 *
 */

public class ExternalSystemLoaderC extends FileLoaderC implements DataLoader
    {
    public static final String NAME = "Integral5 External System Loader";
    public static final String OBJECT_NAME = "External Systems";
    public static final String METHOD_NAME = "loadExternalSystem";

    public static final String ISIN_SHORT_NAME = "ISIN";
    public static final String CUSIP_SHORT_NAME = "CUSIP";

    // keys for attributes
    public static final String ENTITY_TYPE_KEY = "EntityType";
    public static final String IN_DEST_KEY = "InDestination";
    public static final String OUT_DEST_KEY = "OutDestination";
    public static final String CLSF_KEY = "Classification";
    public static final String ISINVISIABLE_KEY = "Invisible";

    /**
     * Keyed as namespace short name, underscore, then system short name, both when loaded from the
     * database and when records are processed.
     */
    private HashMap externalSystems;
    private HashMap types;
    /**
     * Classifications are keyed by short name only, without a namespace.
     */
    private HashMap clsfs;

    public ExternalSystemLoaderC() {
        super(NAME);
    }

    public boolean load(String aFileName)
        {
        boolean passed = true;
        // start the persistence transaction
        startTransaction();
        // load the following objects
        passed &= loadExternalSystems();
        passed &= loadNamespaces();
        passed &= loadClassifications();
        passed &= loadExternalSystems(aFileName);
        // end the persistence transaction
        endTransaction(passed);
        return passed;
        }


    /**
     * A missing or unknown namespace is only logged as a warning, and the cache key is still built
     * from the record's Namespace value. A record without ShortName leaves extSys null, so the
     * later setter calls throw and the catch returns null.
     */
    public Object loadExternalSystem(HashMap props)
        {
        // retrieve required information
        ExternalSystem extSys = null;
        String shortName = (String)props.get("ShortName");
        String entityType = (String)props.get(ENTITY_TYPE_KEY);
        String inDest = (String)props.get(IN_DEST_KEY);
        String outDest = (String)props.get(OUT_DEST_KEY);
        String clsf = (String)props.get(CLSF_KEY);
        String isInvisibleStr = (String)props.get(ISINVISIABLE_KEY);
        try
            {
            if (shortName != null) 
                {
                // retrieve the namespace
                String ns = "MAIN";
                try {
                    ns = (String)props.get("Namespace");
                    if (ns == null)
                        log.warn("ESL.loadExternalSystem : namespace is not specified.");
                    else {
                        Namespace nsObject = (Namespace)namespaces.get(ns);
                        if (nsObject == null)
                            log.warn("ESL.loadExternalSystem : namespace specified does not exist. ns=" + ns);
                        }
                    }
                catch (Exception e)
                    {
                    log.error("ESL.loadExternalSystem : Exception while retrieving the namespace=" + ns, e);
                    }
                // get the external system
                extSys = (ExternalSystem)externalSystems.get(ns + '_' + shortName);
                // A miss creates a new system; either way, the registered copy is used from here
                // on.
                if (extSys == null)
                    {
                    extSys = ExternalSystemFactory.newExternalSystem(shortName);
                    extSys = (ExternalSystem)getTransaction().registerObject(extSys);
                    }
                else extSys = (ExternalSystem)getTransaction().registerObject(extSys);
                // add the external system into the map
                externalSystems.put(ns + '_' + shortName, extSys);
                // set properties
                setNamedEntityAttributes(extSys, props);
                }

            // Empty or missing destinations leave the current values untouched.
            if (inDest != null && inDest.length() > 0)
                extSys.setInDestination(inDest);
            if (outDest != null && outDest.length() > 0)
                extSys.setOutDestination(outDest);
            // An absent or unknown classification is skipped, which keeps any classification
            // already set.
            ExternalSystemClassification clsfE = (ExternalSystemClassification)clsfs.get(clsf);
            if (clsfE != null) extSys.setClassification(clsfE);

            // Boolean.valueOf yields true only for true in any letter case, so a missing or
            // different value stores false. The custom field is written for every record that gets
            // this far.
            boolean isInvisible = Boolean.valueOf(isInvisibleStr);
            extSys.putCustomField("DirectFX_InvisibleMode", isInvisible);
            }
        catch (Exception e)
            {
            // error in processing
            logError("Error processing ExternalSystem " + shortName, e);
            extSys = null;
            }
        return extSys;
        }

    // ---------------- Loadable entities methods ----------------
    protected boolean loadExternalSystems()
        {
        // An external system whose namespace can't be read is logged and stored under MAIN. A
        // later entry with the same key replaces an earlier one, and the method returns true in
        // all cases.
        externalSystems = new HashMap();
        // load the required objects
        Vector objs = getTransaction().readAllObjects(ExternalSystem.class);
        for (int i = 0; i < objs.size(); i++)
            {
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            String ns = "MAIN";
            try {
                ns = ne.getNamespace().getShortName();
                }
            catch (Exception e)
                {
                log.error("ESL.loadExternalSystems : Exception while getting the namespace of ext sys=" + ne, e);
                }
            externalSystems.put(ns + '_' + ne.getShortName(), ne);
            }
        return true;
        }

    protected boolean loadClassifications()
        {
        // Replaces any previous cache and returns true even when there are no classifications.
        clsfs = new HashMap();
        // load the required objects
        Vector objs = getTransaction().readAllObjects(ExternalSystemClassification.class);
        for (int i = 0; i < objs.size(); i++)
            {
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            clsfs.put(ne.getShortName(), ne);
            }
        return true;
        }

	/**
	 * Names loadExternalSystem as the method the inherited loadNewObjects uses for this file.
	 */
	public boolean loadExternalSystems(String aFileName)
	    {
	    return loadNewObjects(OBJECT_NAME, aFileName, METHOD_NAME);
	    }

    /**
     * Parses the command-line options and runs the load; any exception is logged, not rethrown.
     */
    public static void main(String[] args) {
        ExternalSystemLoaderC loader = new ExternalSystemLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading external systems", e );
        }
    }


}
