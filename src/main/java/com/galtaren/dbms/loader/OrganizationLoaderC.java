/*
 * Creates or updates organizations from file records, including their workflow state, rule set,
 * address, role flags, region, group and ids in external systems. load opens one transaction and
 * fills four lookup maps, keyed by short name, for external systems, organizations, rule sets and
 * workflow states. It then passes the file to loadNewObjects with the name of loadOrganization,
 * which reads all four maps for each record. The maps must be filled before the file step, since
 * they stay null until then. The second constructor takes a loader name in place of the default
 * one.
 */
package com.galtaren.dbms.loader;

import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.RuleSet;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.user.UserFactory;
import com.galtaren.workflow.ChangeSet;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Loads Organizations from a specified file.
 *
 */
public class OrganizationLoaderC extends FileLoaderC implements DataLoader {
    public static final String NAME = "Integral5 Organization Loader";
    public static final String RULE_SET_KEY = "RuleSetName";
    public static final String COUNTRY_KEY = "Country";
    public static final String EXT_SYS_KEY = "ExtSystem";
    public static final String EXT_SYS_ID_KEY = "ExtSystemIdName";
    public static final String ADDRLINE1_KEY = "AddressLine1";
    public static final String ADDRLINE2_KEY = "AddressLine2";
    public static final String ADDRLINE3_KEY = "AddressLine3";
    public static final String ADDRLINE4_KEY = "AddressLine4";
    public static final String POSTALCODE_KEY = "PostalCode";
    public static final String IS_ECN_ORG = "Is_ECN";
    public static final String IS_BROKER_ORG = "Is_Broker";
    public static final String IS_PRIME_BROKER_ORG = "Is_PrimeBroker";
    public static final String IS_EXTERNAL_PROVIDER_ORG = "Is_ExternalProvider";
    public static final String REGION = "Region";
    public static final String ORG_GROUP = "OrgGroup";
    public static final String DEFAULT_COUNTRY = "US";

    /**
     * Stored organizations keyed by short name; loadOrganization updates the matching entry
     * instead of creating a new organization.
     */
    protected HashMap orgs;
    protected HashMap ruleSets;
    /**
     * Workflow states keyed by short name; only the Approved entry is read, when a new
     * organization is created.
     */
    protected HashMap states;
    /**
     * External systems keyed by short name, used to resolve the system names in ExtSystem values.
     */
    private HashMap extSystems;

    public OrganizationLoaderC() {
        super(NAME);
    }

    public OrganizationLoaderC(String name) {
        super(name);
    }

    /**
     * Loads data from a file.
     *
     * @param aFileName the file to load data from
     */
    public boolean load(String aFileName) {
        boolean passed = true;

        startTransaction();

        // The four map loaders' results are not folded into passed, so only the file step decides
        // what endTransaction receives.
        loadExternalSystems();
        loadOrganizations();
        loadRuleSets();
        loadStates();
        passed &= loadOrganizations4_0(aFileName);

        endTransaction(passed);

        return passed;
    }


    /**
     * Loads an organization.
     * @param props a HashMap from which the organization will be loaded.
     * @return the organization loaded or null if any error encountered.
     */
    public Object loadOrganization(HashMap props) {
        Organization orgn = null;
        String shortName = (String)props.get("ShortName");
        String longName = (String)props.get("LongName");
        String description = (String)props.get("Description");
        String jspRuleSetName = (String)props.get(RULE_SET_KEY);
        String addr1 = (String)props.get(ADDRLINE1_KEY);
        String addr2 = (String)props.get(ADDRLINE2_KEY);
        String addr3 = (String)props.get(ADDRLINE3_KEY);
        String addr4 = (String)props.get(ADDRLINE4_KEY);
        String postalCode = (String)props.get(POSTALCODE_KEY);
        String country = (String)props.get(COUNTRY_KEY);
        // These two values are kept as Object because a record may give either single strings or
        // parallel lists.
        Object extSys = props.get(EXT_SYS_KEY);
        Object extSysId = props.get(EXT_SYS_ID_KEY);
        String isECN = (String)props.get(IS_ECN_ORG);
        String isBroker = (String)props.get(IS_BROKER_ORG);
        String isPrimeBroker = (String)props.get(IS_PRIME_BROKER_ORG);
        String isExternalProvider = (String)props.get(IS_EXTERNAL_PROVIDER_ORG);
        String region = (String)props.get(REGION);
        String orgGroup = (String)props.get(ORG_GROUP);

        try {
            if (shortName != null) {
                orgn = (Organization)orgs.get(shortName);
                // Only a new organization gets a workflow state map; it holds a fresh change set
                // and the Approved state when that state exists, and an existing organization
                // keeps its current map.
                if (orgn == null) {
                    orgn = UserFactory.newOrganization();
                    WorkflowStateMap wfsmap = WorkflowFactory.newWorkflowStateMap();
                    com.galtaren.workflow.State state = (com.galtaren.workflow.State)states.get("Approved");
                    if(null != state) 
                        wfsmap.setState(state);
                    ChangeSet cs = WorkflowFactory.newChangeSet();
                    wfsmap.setChangeSet(cs);
                    orgn.setWorkflowStateMap(wfsmap);
                    // explicitly set the download flags to their current values
                    orgn.setDownloadEnabledForSwap(orgn.isDownloadEnabledForSwap());
                	  orgn.setDownloadEnabledForSpot(orgn.isDownloadEnabledForSpot());
    					orgn.setDownloadEnabledForOutright(orgn.isDownloadEnabledForOutright());
    					orgn.setDownloadEnabledForNDF(orgn.isDownloadEnabledForNDF());
                }
                // registerObject returns the object to edit; every later change goes to that
                // returned object, not to the one found or created above.
                orgn = (Organization)getTransaction().registerObject(orgn);
                setNamedEntityAttributes(orgn, props);
                // A rule set name that matches no stored rule set is ignored and leaves the
                // current rule set unchanged.
                if(jspRuleSetName != null) {
                    Object ruleSet = (RuleSet)ruleSets.get(jspRuleSetName);
                    if(ruleSet != null) {
                        orgn.setRuleSet((RuleSet)ruleSet);
                    }
                }
                if(addr1 != null) {
                    orgn.setAddressLine1(addr1);
                }
                if(addr2 != null) {
                    orgn.setAddressLine2(addr2);
                }
                if(addr3 != null) {
                    orgn.setAddressLine3(addr3);
                }
                if(addr4 != null) {
                    orgn.setAddressLine4(addr4);
                }
                if(postalCode != null) {
                    orgn.setPostalCode(postalCode);
                }
                if(country != null) {
                    orgn.setCountry(country);
                }
                // Flags parse with Boolean.parseBoolean, so TRUE or true gives true and any other
                // text, such as yes or 1, gives false; an absent key leaves the flag unchanged.
                if(isECN != null)
                    orgn.setECN(Boolean.parseBoolean(isECN));

                if(isBroker != null)
                    orgn.setBroker(Boolean.parseBoolean(isBroker));
               
                if(isExternalProvider != null)
                    orgn.setExternalProvider(Boolean.parseBoolean(isExternalProvider));

                if(isPrimeBroker != null)
                    orgn.setPrimeBroker(Boolean.parseBoolean(isPrimeBroker));

                // An empty region is skipped; text that is not an integer, such as EU, throws
                // NumberFormatException, which the catch below turns into a null result for the
                // whole record.
                if(region != null && !"".equals(region))
                    orgn.setRegion(Integer.parseInt(region));

                if(orgGroup != null)
                    orgn.setOrganizationGroup(orgGroup);

                // External ids are processed only when both keys are present and both are lists or
                // both are strings; a mix of a string and a list does nothing.
                if(extSys != null && extSysId != null) {

                    if(extSys instanceof ArrayList && extSysId instanceof ArrayList) {
                        ArrayList extSysList = (ArrayList) extSys;
                        ArrayList extSysIdNameList = (ArrayList) extSysId;

                        // The lists pair by index: system names ExtA and ExtB with id names 100
                        // and 200 give ExtA to 100 and ExtB to 200. An id list shorter than the
                        // system list throws IndexOutOfBoundsException and fails the record; extra
                        // id names are ignored.
                        for(int i = 0 ; i < extSysList.size() ; i++) {

                            String key1 = (String) extSysList.get(i);
                            String key2 = (String) extSysIdNameList.get(i);
                            // Blank or unknown system names are skipped. The organization's id for
                            // a system is reused, so reloading an organization updates it.
                            if(key1.length()>0) {
                                ExternalSystem extSys1 = (ExternalSystem)extSystems.get(key1);
                                if(extSys1 != null) {
                                    ExternalSystemId extId = orgn.getExternalSystemId(key1);
                                    if(extId == null)
                                        extId = UserFactory.newOrganizationExternalSystemId();
                                    extId = (ExternalSystemId) getTransaction().registerObject(extId);
                                    extId.setExternalSystem(extSys1);
                                    extId.setName(key2);
                                    extId.setOwner(orgn);
                                    // The id takes the organization's namespace as it stands after
                                    // setNamedEntityAttributes has run above.
                                    extId.setNamespace(orgn.getNamespace());
                                    orgn.addExternalSystemId(extId);

                                }
                            }
                        }

                    }

                    else if(extSys instanceof String && extSysId instanceof String) {

                        // Same handling as one list entry, for a record that supplies a single
                        // system name and id name.
                        String key1 = (String) extSys;
                        String key2 = (String) extSysId;
                        if(key1.length()>0) {
                            ExternalSystem extSys1 = (ExternalSystem)extSystems.get(key1);
                            if(extSys1 != null) {
                                ExternalSystemId extId = orgn.getExternalSystemId(key1);
                                if(extId == null)
                                    extId = UserFactory.newOrganizationExternalSystemId();
                                extId = (ExternalSystemId) getTransaction().registerObject(extId);
                                extId.setExternalSystem(extSys1);
                                extId.setName(key2);
                                extId.setOwner(orgn);
                                extId.setNamespace(orgn.getNamespace());
                                orgn.addExternalSystemId(extId);

                            }
                        }

                    }
                }

            }
        } catch(Exception e) {
            // The message carries no short name, and the record yields null; a record with no
            // ShortName also yields null without logging.
            logError("OrganizationLoaderC: error loading organization", e);
            orgn = null;
        }
        return orgn;
    }

    /**
     * Each map helper reads all stored objects of one class through the transaction and rebuilds
     * its map; a later object with a duplicate short name replaces the earlier one. All of them
     * return true.
     */
    protected boolean loadExternalSystems() {
        extSystems = new HashMap();
        Vector objs = getTransaction().readAllObjects(ExternalSystem.class);
        for(int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            extSystems.put(ne.getShortName(), ne);
        }

        return true;
    }

    protected boolean loadRuleSets() {
        ruleSets = new HashMap();
        Vector objs = getTransaction().readAllObjects(RuleSet.class);
        for(int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            ruleSets.put(ne.getShortName(), ne);
        }

        return true;
    }

    /**
     * Holds the states that loadOrganization searches for Approved; if no state has that short
     * name, new organizations get no state.
     */
    protected boolean loadStates() {
        states = new HashMap();
        Vector objs = getTransaction().readAllObjects(com.galtaren.workflow.State.class);
        for(int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            states.put(ne.getShortName(), ne);
        }

        return true;
    }

    protected boolean loadOrganizations() {
        orgs = new HashMap();
        Vector objs = getTransaction().readAllObjects(Organization.class);
        for(int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity)objs.elementAt(i);
            orgs.put(ne.getShortName(), ne);
        }

        return true;
    }
 
    /**
     * Loads organizations from a file.
     * @param aFileName file name from which the organizations will be loaded.
     * @return whether the organizations were loaded without errors.
     */
    public boolean loadOrganizations4_0(String aFileName) {
        // Passes the label, the file name and the name of loadOrganization to the inherited
        // loadNewObjects; its result is the value load hands to endTransaction.
        return loadNewObjects("Organizations", aFileName, "loadOrganization");
    }

    public static void main(String[] args) {
        OrganizationLoaderC loader = new OrganizationLoaderC();

        try {
            // Options come from the command-line arguments before run; an exception from either is
            // logged, not rethrown.
            loader.setOptions(args);
            loader.run();
        } catch(Exception e) {
            loader.logError("Error loading organizations", e);
        }
    }
}
