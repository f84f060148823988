package com.galtaren.dbms.loader;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.workgroup.WorkGroup;
import com.galtaren.workgroup.WorkGroupC;
import com.galtaren.workgroup.WorkGroupClassification;
import com.galtaren.workgroup.WorkGroupFactory;

import java.util.HashMap;
import java.util.Vector;

/**
 * The WorkGroupLoaderC class is a utility used to populate the
 * tables with values for Workgroups. See FileLoaderC class for details
 * on the command line arguments used to execute this class.
 *
 * @stereotype objectloader
 */
public class WorkGroupLoaderC extends FileLoaderC implements DataLoader
{
    public static final String NAME = "Integral5Workgroup Loader";
    public static final String ORGANIZATION = "Organization";
    public static final String BUS_CENTER_KEY = "BusinessCenter";
    public static final String CLSF_KEY = "Classification";

    private HashMap workgroups;
    private HashMap organizations;
    private HashMap clsfs;
    private HashMap busCenters;

    /**
     * Class constructor.
     */
    public WorkGroupLoaderC()
    {
        super(NAME);
    }

    /**
     * Overrides inherited method.  Responsible for loading all workgroup
	 * relationships found in the specified file.
     * @return boolean
     */
    @Override
    public boolean load(String aFileName) {
    	boolean passed = true;
    	startTransaction();
		// Non-short-circuit & makes every cache load run even after an earlier one fails, and the
		// workgroup cache is filled before the file so loadWorkGroup can find existing rows by
		// short name.
		passed = passed & loadWorkGroups();
		passed = passed & loadOrganizations();
		passed = passed & loadBusinessCenter();
		passed = passed & loadClassifications();

		// The file is read only after the four lookup maps exist, since each row resolves its
		// organization, business center and classification from them.
		passed = passed & loadWorkGroups4_0(aFileName);
		// One transaction spans all steps; its outcome follows the combined result, so one failed
		// step decides the whole run.
		endTransaction(passed);
		return passed;
    }

    /**
     * Caches organizations by short name; a later entity with the same short name replaces an
     * earlier one in the map.
     */
    protected boolean loadOrganizations() {
        organizations = new HashMap();
        Vector objs = getTransaction().readAllObjects(Organization.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            organizations.put(ne.getShortName(), ne);
        }
        return true;
    }

    protected boolean loadBusinessCenter() {
        busCenters = new HashMap();
        Vector objs = getTransaction().readAllObjects(BusinessCenter.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            busCenters.put(ne.getShortName(), ne);
        }
        return true;
    }

    protected boolean loadClassifications() {
        clsfs = new HashMap();
        Vector objs = getTransaction().readAllObjects(WorkGroupClassification.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            clsfs.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Caches existing workgroups by short name so rows in the file update them instead of creating
     * duplicates.
     */
    protected boolean loadWorkGroups() {
        workgroups = new HashMap();
        Vector objs = getTransaction().readAllObjects(WorkGroup.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            workgroups.put(ne.getShortName(), ne);
        }
        return true;
    }

    public boolean loadWorkGroups4_0(String aFileName) {
    	// Calls loadWorkGroup by name once for each "WorkGroup" entry in the file.
    	return loadNewObjects("WorkGroup", aFileName, "loadWorkGroup");
    }

    /**
     * Method which will find or create the workgroup object identified
     * by the properties passed in
     *
     * @param props The properties for the workgroups to load in
     */
    public Object loadWorkGroup(HashMap props)
    {
    	WorkGroup workGroup = null;
    	String shortName = (String) props.get("ShortName");
    	String organizationName;
    	String businessCenterName;
    	String classificationName;
    	organizationName = (String) props.get(ORGANIZATION);
    	businessCenterName = (String) props.get(BUS_CENTER_KEY);
    	classificationName = (String) props.get(CLSF_KEY);
    	try {
    		// A row without a ShortName is skipped and yields null.
    		if(shortName != null) {
        		// existing workgroup
        		workGroup = (WorkGroup) workgroups.get(shortName);
                if (workGroup == null) {
            	    // create new workgroup
                    workGroup = WorkGroupFactory.newWorkGroup();
                }
                // The registered copy is the one to modify, so edits are tracked by the
                // transaction.
                workGroup = (WorkGroup) getTransaction().registerObject(workGroup);

                // set the attributes of the workgroup
                setNamedEntityAttributes(workGroup, props);
                // Storing the registered copy means a later row with the same short name edits
                // this object again, not a fresh one.
                workgroups.put(shortName, workGroup);

                // set the organization
                Organization organization = (Organization) organizations.get(organizationName);
                // An unknown or absent organization name leaves the current organization unchanged
                // instead of clearing it.
                if (organization != null) {
                    workGroup.setOrganization(organization);
                }

                // set the bus center for this workgroup
                BusinessCenter businessCenter = (BusinessCenter) busCenters.get(businessCenterName);
                if (businessCenter != null) {
                    workGroup.setBusinessCenter(businessCenter);
                }

                // set the classification for this workgroup
                WorkGroupClassification classification = (WorkGroupClassification) clsfs.get(classificationName);
                if (classification != null) {
                    ((WorkGroupC) workGroup).setWorkGroupClassification(classification);
                }
        	}
    	}
    	catch (Exception e) {
            // Any failure is logged and turned into a null result for this row only; the other
            // rows still load.
            logError("Error processing workgroup " + shortName, e);
            workGroup = null;
        }
    	return workGroup;
    }

    /**
     * Executes this class to load workgroups.
     */
    public static void main(String[] args)
    {
        WorkGroupLoaderC aLoader = new WorkGroupLoaderC();
        try {
            aLoader.setOptions(args);
            aLoader.run();
        }
        catch (Exception e) {
            aLoader.logError("Error loading workgroups", e);
        }
    }
}
