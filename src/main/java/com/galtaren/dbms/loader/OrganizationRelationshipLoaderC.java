/*
 * Loads organization relationships from a file inside one transaction. load first builds two
 * lookup maps from the database, one for relationship classifications and one for organizations,
 * each keyed by short name. It then passes the file to loadNewObjects with the name of the
 * per-record method loadOrganizationRelationship. For each record, that method registers a new
 * relationship and links its owner, classification and related organization by looking up their
 * short names in those maps; a name not found leaves that link unset.
 */
package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationRelationship;
import com.galtaren.user.OrganizationRelationshipC;
import com.galtaren.user.OrganizationRelationshipClassification;

import java.util.HashMap;
import java.util.Vector;

/**
 * Container loader for organization relationships.
 */
public class OrganizationRelationshipLoaderC extends FileLoaderC
implements DataLoader {

    public static final String NAME = "Integral5 OrganizationRelationship Loader";
    
    /**
     * Record keys whose values are short names: the owning organization, the related organization
     * and the relationship classification.
     */
    public static final String OWNER_KEY = "Organization";
    public static final String RELATED_ORGS_KEY = "RelatedOrganization";
    public static final String CLSF_KEY = "Classification";
    
    private HashMap clsfs; 
    private HashMap orgs; 


    public OrganizationRelationshipLoaderC() {
        super(NAME);
    }
    
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        // Both maps must be filled before the file step, since loadOrganizationRelationship reads
        // them without null checks. The & operator keeps every step running and collects one
        // result for endTransaction.
        passed &= loadClassifications();
        passed &= loadOrganizations();

        passed &= loadOrganizationRelationships4_0(aFileName);
        
        endTransaction(passed);
        return passed;
    }
        
    public Object loadOrganizationRelationship(HashMap props) {
        OrganizationRelationship orgRel = null;
        String owner = (String) props.get(OWNER_KEY);
        String clsf = (String) props.get(CLSF_KEY);
        String relatedOrg = (String) props.get(RELATED_ORGS_KEY);

        try { 
            // A record without an Organization value produces no object and returns null. Every
            // record that has one creates a new relationship, so loading the same row twice stores
            // two relationships.
            if (owner != null) {
                orgRel = new OrganizationRelationshipC();
                // Attributes and links are set on the copy registered with the transaction, which
                // is also the object returned to the caller.
                orgRel = (OrganizationRelationship) getTransaction().registerObject(orgRel);
              
                setEntityAttributes(orgRel,props);
                
                Organization ownerE = (Organization) orgs.get(owner);    
                if (ownerE != null) {
                    orgRel.setOwner(ownerE);
                }
                
                // A classification or related-organization name that is absent or not in the map
                // leaves that link unset, while the rest of the relationship is still stored.
                OrganizationRelationshipClassification clsfE = (OrganizationRelationshipClassification) clsfs.get(clsf);
                if (clsfE != null) {
                    orgRel.setClassification(clsfE);
                }
                
                Organization relOrgE = (Organization) orgs.get(relatedOrg);
                if (relOrgE != null) {
                    orgRel.setRelatedOrganization(relOrgE);
                }
            
            } 
        }
        catch (Exception e) {
            logError("Error processing OrganizationRelationship for org" + owner, e);
            // Any exception is logged with the owner name, and the record returns null.
            orgRel=null;
        }
        return orgRel;
    }
    
    protected boolean loadOrganizations() {
        // If two stored organizations share a short name, the one read later replaces the earlier
        // entry, so lookups reach only that one.
        orgs = new HashMap();
        Vector objs = getTransaction().readAllObjects(Organization.class);
        for (int i=0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            orgs.put(ne.getShortName(), ne);
        }
        return true;
    }
    
    protected boolean loadClassifications() {
        clsfs = new HashMap();
        Vector objs = getTransaction().readAllObjects(OrganizationRelationshipClassification.class);
        for (int i=0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            clsfs.put(ne.getShortName(), ne);
        }
        return true;
    }


    public boolean loadOrganizationRelationships4_0(String aFileName) {
        return loadNewObjects("Organization Relationship", aFileName, 
        "loadOrganizationRelationship");
    }

    
    public static void main(String[] args) {
        // Reads options from the command-line arguments and runs the loader; any exception is
        // logged rather than thrown out of main.
        OrganizationRelationshipLoaderC loader = new OrganizationRelationshipLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading trade classifications", e);
        }
    }
	
}
