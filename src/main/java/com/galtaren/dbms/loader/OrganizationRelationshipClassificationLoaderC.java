/*
 * Loads organization relationship classifications from a file into the persistence layer inside
 * one transaction. load first caches every stored classification by short name in clsfs. It then
 * hands the file to loadNewObjects, passing the name of the per-record method
 * loadOrganizationRelationshipClassification. Each record either updates the cached classification
 * with the same short name or registers a new one and adds it to the cache, so later records in
 * the same file can name earlier ones as their parent.
 */
package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.OrganizationRelationshipClassification;
import com.galtaren.user.OrganizationRelationshipClassificationC;

import java.util.HashMap;
import java.util.Vector;

/**
 * Container loader for the classifications that apply to 
 * an organization relationship.
 */
public class OrganizationRelationshipClassificationLoaderC extends FileLoaderC
        implements DataLoader {

    public static final String NAME = "Integral5 OrganizationRelationship Classification Loader";
    
    /**
     * Maps short name to classification. It is filled from the database before any record is read
     * and grows with each newly registered record, so it must exist before the file step because
     * the per-record method reads it without a null check.
     */
    private HashMap clsfs;
    private HashMap ccys; 
    
    public OrganizationRelationshipClassificationLoaderC() {
        super(NAME);
    }
    
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        
        // The & operator does not short-circuit, so the file is still processed after a failed
        // cache step and endTransaction receives the combined result.
        passed &= loadOrganizationRelationshipClassifications();

        passed &= loadOrganizationRelationshipClassifications4_0(aFileName);
        
        endTransaction(passed);
        return passed;
    }
        
    public Object loadOrganizationRelationshipClassification(HashMap props) {
        OrganizationRelationshipClassification clsf = null;
        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String description = (String) props.get("Description");
            
        String parent = (String) props.get("Parent");
        
        try { 

            if (shortName != null) {
                // Reusing a cached entry makes a record update an existing classification rather
                // than duplicate it. A short name repeated within one file updates the object
                // created by the earlier row.
                if (clsfs.containsKey(shortName)) {
                    clsf = (OrganizationRelationshipClassification) clsfs.get(shortName);
                }
                else {
                    clsf = new OrganizationRelationshipClassificationC();
                    clsf.setShortName(shortName);
                    // The copy returned by the transaction, not the new instance, is cached and
                    // edited, so later changes apply to the registered object.
                    clsf = (OrganizationRelationshipClassification) getTransaction().registerObject(clsf);
                    clsfs.put(shortName, clsf);
                }
                
                setNamedEntityAttributes(clsf,props);
                
                if (parent != null) {
                    // Parents resolve only through the cache, so a parent must already be stored
                    // or appear earlier in the file. An unknown parent name leaves the parent
                    // unset without an error.
                    OrganizationRelationshipClassification parentE = (OrganizationRelationshipClassification) clsfs.get(parent);    
                    if (parentE != null) {
                        clsf.setParent(parentE);
                    }
                }
            }
        }   
        catch (Exception e) {
            logError("Error processing OrganizationRelationshipClassification "+shortName,e); 
            // A failed record is logged and reported as null. A record with no ShortName also
            // yields null, but without a log entry.
            clsf=null;
        }
        return clsf;
    }
    
    protected boolean loadOrganizationRelationshipClassifications() {
        clsfs = new HashMap();
        Vector objs = getTransaction().readAllObjects(OrganizationRelationshipClassification.class);
        for (int i=0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            clsfs.put(ne.getShortName(), ne);
        }
        return true;
    }

    public boolean loadOrganizationRelationshipClassifications4_0(String aFileName) {
        return loadNewObjects("Organization Relationship Classifications", aFileName, 
        "loadOrganizationRelationshipClassification");
    }
    
    public static void main(String[] args) {
        // Reads options from the command-line arguments and runs the loader; any exception is
        // logged rather than thrown out of main.
        OrganizationRelationshipClassificationLoaderC loader = new OrganizationRelationshipClassificationLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading trade classifications", e);
        }
    }
	
}
