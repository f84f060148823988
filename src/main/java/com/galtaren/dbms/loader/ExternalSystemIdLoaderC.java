/*
 * Attaches external system identifiers to existing entities from a file within one persistence
 * transaction. load caches namespaces and all external systems, then passes the file to the
 * inherited loadNewObjects, naming loadExternalSystemIds as the record method. For a record, the
 * owner is found by class name, namespace and short name. Each external system name is paired with
 * a value and passed to processExternalSystem, which resolves the system in the record's namespace
 * or else in MAIN. It then either updates an existing identifier for that system or creates,
 * registers and links a new one.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.UserFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Implementation of DataLoader which can load persist the external system IDs
 * for different entities.
 * 
 */

public class ExternalSystemIdLoaderC extends FileLoaderC implements DataLoader
    {
    public static final String NAME = "Integral5 External System Loader";
    public static final String OBJECT_NAME = "External System IDs";
    public static final String METHOD_NAME = "loadExternalSystemIds";
    // keys for attributes
    public static final String CLASS_NAME_KEY = "ClassName";
    public static final String EXTSYS_SHORT_NAME_KEY = "ExternalSystem";
    public static final String ID_VALUE_KEY = "Value";

    /**
     * Keyed as namespace short name, underscore, then external system short name, so system X in
     * MAIN is stored under MAIN_X. The map is filled by loadExternalSystems and read by
     * processExternalSystem.
     */
    private HashMap externalSystems;

    public ExternalSystemIdLoaderC() 
        {
        super(NAME);
        }

    /**
     * Namespaces and external systems are loaded first because record processing reads both
     * caches. Since &= does not short-circuit, every step still runs after a failure, and the
     * combined result goes to endTransaction.
     */
    public boolean load(String aFileName)
        {
        boolean passed = true;
        // start the persistence transaction
        startTransaction();
        // load the following objects
        passed &= loadNamespaces();
        passed &= loadExternalSystems();
        passed &= loadExternalSystemIds(aFileName);

        // end the persistence transaction
        endTransaction(passed);
        return passed;
        }


    /**
     * Returns the identifier from the last pair processed, or null when the owner isn't found, the
     * last pair fails, or anything throws. ExternalSystem and Value are either single strings or
     * lists matched by index: [A, B] with [1, 2] gives A=1 and B=2. A Value list shorter than the
     * name list throws and ends in the catch.
     */
    public Object loadExternalSystemIds(HashMap props)
        {
        // retrieve required information
        ExternalSystemId extSysId = null;
        Entity owner = null;
        Namespace ns = null;
        String nsName = (String)props.get("Namespace");
        String shortName = (String)props.get("ShortName");
        String className = (String)props.get(CLASS_NAME_KEY);
        Object extSysNames = props.get(EXTSYS_SHORT_NAME_KEY);
        Object idValues = props.get(ID_VALUE_KEY);

        try
            {
            // get the namespace
            ns = (Namespace)namespaces.get(nsName);

            // get the owner object
            Class cl = Class.forName(className);
            // An unknown or missing ClassName makes Class.forName throw before this line, so the
            // record ends in the catch with null.
            owner = getEntity(ns, cl, shortName);
            if (owner == null)
                 {
                 logError("ESIL.loadExternalSystemIds : Can't find entity:" +
                          shortName + " in the namespace=" + ns);
                 return null;
                 }

            // process ExternalSystemIds
            if (extSysNames != null)
                {
                // With a list, each pair is processed in turn, and only the last result is kept as
                // the return value.
                if (extSysNames instanceof ArrayList)
                    {
                    ArrayList exts = (ArrayList)extSysNames;
                    for (int i = 0; i < exts.size(); i++)
                        {
                        extSysId = processExternalSystem(ns, owner, cl, (String)exts.get(i), (String)((ArrayList)idValues).get(i));
                        }
                    }
                else if (extSysNames instanceof String)
                    extSysId = processExternalSystem(ns, owner, cl, (String)extSysNames, (String)idValues);
                }
            }
        catch (Exception e)
            {        // error in processing
            logError("Error loading ExternalSystemId for entity: " + shortName, e);
            extSysId = null;
            }
        return extSysId;
        }

    /**
     * Returns the updated existing identifier, a newly created one, or null. Null comes back when
     * the external system can't be found in either namespace or when no identifier type exists for
     * the owner's class.
     */
    protected ExternalSystemId processExternalSystem(Namespace ns, Entity owner, Class cl,
                                     String extSysName, String idValue)
        {
        ExternalSystem extSys = null;
        ExternalSystemId extSysId = null;
        // look up the specified ExternalSystem first in the input namespace
        // then look up in the main namespace if required
        extSys = (ExternalSystem)externalSystems.get(ns.getShortName() + '_' + extSysName);
        // On a miss, the method logs it and falls back to the MAIN namespace: name X in namespace
        // N tries N_X, then MAIN_X.
        if (extSys == null)
            {
            log("Can't find ExternalSystem :" + extSysName + " for entity:" + 
                ((NamedEntity)owner).getShortName() + " in namespace=" + ns);
            extSys = (ExternalSystem)externalSystems.get("MAIN_" + extSysName);
            if (extSys == null)
                {
                logError("Can't find ExternalSystem :" + extSysName + " for entity:" + 
                    ((NamedEntity)owner).getShortName() + " in MAIN namespace.");
                return null;
                }
            }
        // Later edits go to the object returned by registerObject, not the one read from the
        // cache.
        owner = (Entity)getTransaction().registerObject(owner);
        // if the ExternalSystemId exists for this ExternalSystem, update the name
        ExternalSystemId oldExtSysId = owner.getExternalSystemId(extSysName);
        // An existing identifier is looked up by external system name, and only its value changes;
        // its namespace, system and owner stay as they were. Reloading the same file therefore
        // updates identifiers instead of adding duplicates.
        if (oldExtSysId != null)
            {
            oldExtSysId = (ExternalSystemId)getTransaction().registerObject(oldExtSysId);
            oldExtSysId.setName(idValue);
            return oldExtSysId;
            }
        // create an ExternalSystemId
        extSysId = createExternalSystemId(cl);
        // Null here means the owner's class is none of User, Organization or Counterparty, or
        // those classes could not be loaded.
        if (extSysId == null)
            {
            logError("ESIL.processExternalSystem : Can't create new ExternalSystemId for class:" + cl);
            return null;
            }
        // register the ExternalSystemId
        extSysId = (ExternalSystemId)getTransaction().registerObject(extSysId);
        // set its namespace
        extSysId.setNamespace(ns);
        // set its ExternalSystem
        extSys = (ExternalSystem)getTransaction().registerObject(extSys);
        // Both sides of the link are set: the identifier gets its owner, and the owner's
        // collection gets the identifier.
        extSysId.setExternalSystem(extSys);
        // set its name
        extSysId.setName(idValue);
        // set its owner
        extSysId.setOwner(owner);
        // add the ExternalSystemId to the entity
        owner.addExternalSystemId(extSysId);
        // return the ExternalSystemId
        return extSysId;
        }

    /**
     * Reads every object of the class on each call and returns the first whose namespace isSameAs
     * ns and whose short name matches exactly, case included. Returns null if there is no match.
     */
    protected Entity getEntity(Namespace ns, Class cl, String entityName)
        {
        Vector objs = getTransaction().readAllObjects(cl);
        for (int i = 0; i < objs.size(); i++)
            {
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            if (ne.getNamespace().isSameAs(ns) && ne.getShortName().equals(entityName))
                return ne;
            }
        return null;
        }

    /**
     * Checks User, then Organization, then Counterparty with isAssignableFrom, so subclasses match
     * and the first match chooses the factory. Any other class, or a failure to load these
     * classes, returns null.
     */
    protected ExternalSystemId createExternalSystemId(Class cl)
        {
        ExternalSystemId newExtSysId = null;
    
        try {
            Class userCl = Class.forName("com.galtaren.user.User");
            Class orgCl = Class.forName("com.galtaren.user.Organization");
            Class cptyCl = Class.forName("com.galtaren.finance.counterparty.Counterparty");
            
            if(userCl.isAssignableFrom(cl)) //external system id of a User
                newExtSysId = UserFactory.newExternalSystemId();
            else if(orgCl.isAssignableFrom(cl))    //external system id of an Organization
                newExtSysId = UserFactory.newOrganizationExternalSystemId();
            else if(cptyCl.isAssignableFrom(cl))   //external system id of a Counterparty
                newExtSysId = CounterpartyFactory.newExternalSystemId();
        }
        catch (Exception e)
            {
            logError("createExternalSystemId(): Error processing ExternalSystemId " + cl, e);
            newExtSysId = null;
            }
        return newExtSysId;
        }

    // ---------------- Loadable entities methods ----------------
    protected boolean loadExternalSystems()
        {
        // When an external system's namespace can't be read, the exception is swallowed and the
        // key uses MAIN. An entity with the same key replaces an earlier one, and the method
        // returns true in all cases.
        externalSystems = new HashMap();
        // load the required objects
        Vector objs = getTransaction().readAllObjects(ExternalSystem.class);
        for (int i = 0; i < objs.size(); i++)
            {
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            String ns = "MAIN";
            try {
                ns = ne.getNamespace().getShortName();
            } catch (Exception e) {}
            externalSystems.put(ns + '_' + ne.getShortName(), ne);
            }
        return true;
        }

    /**
     * Names loadExternalSystemIds as the method the inherited loadNewObjects uses for this file.
     */
    public boolean loadExternalSystemIds(String aFileName)
        {
        return loadNewObjects(OBJECT_NAME, aFileName, METHOD_NAME);
        }
        
    /**
     * Parses the command-line options and runs the load; any exception is logged, not rethrown.
     */
    public static void main(String[] args) {
        ExternalSystemIdLoaderC loader = new ExternalSystemIdLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading external systems", e );
        }
    }


    }
