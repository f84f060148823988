/*
 * Loads or updates users from a file inside one transaction. load first reads every user, user
 * group, user classification, market data set, business center, organization, workflow state and
 * external system into maps keyed by trimmed short name. It then has loadNewObjects drive loadUser
 * over the file's records. loadUser creates a user for a new short name, or registers the stored
 * one, and links the classification, groups, organization, time zone and external-system ids whose
 * names it can resolve against those maps. Names that match nothing are skipped rather than
 * treated as errors.
 */
package com.galtaren.dbms.loader;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.DisplayPreference;
import com.galtaren.user.DisplayPreferenceC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserClassification;
import com.galtaren.user.UserFactory;
import com.galtaren.user.UserGroup;
import com.galtaren.workflow.ChangeSet;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class UserLoaderC extends FileLoaderC implements DataLoader {
    public static final String NAME = "Integral5 User Loader";
    public static final String PASSWORD_KEY = "Password";
    public static final String USER_GROUP_KEY = "UserGroup";
    public static final String USER_CLSF_KEY = "UserClassification";
    public static final String MDS_KEY = "DefaultMDS";
    public static final String FILTER_KEY = "DefaultFilter";
    public static final String BIZ_CENTER_KEY = "DefaultBizCenter";
    public static final String ORGANIZATION_KEY = "Organization";
    public static final String TIMEZONE_KEY = "TimeZone";
    public static final String EXT_SYS_KEY = "ExtSystem";
    public static final String EXT_SYS_ID_KEY = "ExtSystemIdName";

    /**
     * Lookup caches filled by the load* methods before the file pass, each keyed by trimmed short
     * name. loadUser expects them all to be set.
     */
    private HashMap groups;
    private HashMap clsfs;
    /**
     * Also updated by loadUser, so a short name that appears again later in the file reaches the
     * same registered user.
     */
    private HashMap users;
    private HashMap mdss;
    private HashMap bizCenters;
    private HashMap orgs;
    private HashMap states;
    private HashMap extSystems;

    public UserLoaderC() {
        super(NAME);
    }

    /**
     * Every step runs even after a failure, because &= does not short-circuit. All caches are
     * filled before loadUsers4_0 reads the file, and the combined flag goes to endTransaction.
     */
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        passed &= loadUsers();
        passed &= loadUserGroups();
        passed &= loadUserClassifications();
        passed &= loadMarketDataSets();
        passed &= loadBusinessCenters();
        passed &= loadOrganizations();
        passed &= loadStates();
        passed &= loadExternalSystems();
        passed &= loadUsers4_0(aFileName);
        endTransaction(passed);
        return (passed);
    }

    /**
     * Clears and refills the map keyed by trimmed short name, as the other load* methods do, and
     * always returns true.
     */
    protected boolean loadBusinessCenters() {
        this.bizCenters = new HashMap();
        Vector objs = getTransaction().readAllObjects(BusinessCenter.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.bizCenters.put(ne.getShortName().trim(), ne);
        }
        return true;
    }

    protected boolean loadMarketDataSets() {
        this.mdss = new HashMap();
        Vector objs = getTransaction().readAllObjects(MarketDataSet.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.mdss.put(ne.getShortName().trim(), ne);
        }
        return true;
    }

    protected boolean loadStates() {
        this.states = new HashMap();
        Vector objs = getTransaction().readAllObjects(State.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.states.put(ne.getShortName().trim(), ne);
        }
        return true;
    }

    protected boolean loadExternalSystems() {
        this.extSystems = new HashMap();
        Vector objs = getTransaction().readAllObjects(ExternalSystem.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.extSystems.put(ne.getShortName().trim(), ne);
        }
        return true;
    }

    protected boolean loadOrganizations() {
        this.orgs = new HashMap();
        Vector objs = getTransaction().readAllObjects(Organization.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.orgs.put(ne.getShortName().trim(), ne);
        }
        return true;
    }

    public Object loadUser(HashMap props) {
        User user = null;
        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String description = (String) props.get("Description");
        String password = (String) props.get(PASSWORD_KEY);
        Object group = props.get(USER_GROUP_KEY);
        String clsf = (String) props.get(USER_CLSF_KEY);
        String mds = (String) props.get(MDS_KEY);
        String bizCenter = (String) props.get(BIZ_CENTER_KEY);
        String filter = (String) props.get(FILTER_KEY);
        String org = (String) props.get(ORGANIZATION_KEY);
        String timezone = (String) props.get(TIMEZONE_KEY);
        Object extSys = props.get(EXT_SYS_KEY);
        Object extSysId = props.get(EXT_SYS_ID_KEY);

        try {
            if (shortName != null) {
                // Looks up the record's ShortName as given, while cache keys were trimmed, so a
                // name with surrounding spaces is treated as a new user.
                user = (User) this.users.get(shortName);
                if (user == null) {
                    user = UserFactory.newUser(shortName);
                    user = (User) getTransaction().registerObject(user);

                    // A new user gets a registered display preference, which the time-zone step
                    // below writes to. It also gets a workflow state map set to Approved when that
                    // state exists, with a fresh change set.
                    DisplayPreference userPref = new DisplayPreferenceC();
                    userPref = (DisplayPreference) getTransaction().registerObject(userPref);
                    user.setDisplayPreference(userPref);

                    WorkflowStateMap wfsmap = WorkflowFactory.newWorkflowStateMap();
                    State state = (State) this.states.get("Approved");
                    if (null != state) {
                        wfsmap.setState(state);
                    }
                    ChangeSet cs = WorkflowFactory.newChangeSet();
                    wfsmap.setChangeSet(cs);
                    user.setWorkflowStateMap(wfsmap);
                } else {
                    // A stored user is registered through registerExistingObject, and the returned
                    // object is the one changed from here on.
                    user = (User) getTransaction().registerExistingObject(user);
                }
                // Stored back so later records with this name reach the registered copy instead of
                // the stored one.
                this.users.put(shortName, user);
                setNamedEntityAttributes(user, props);

                // A missing Password leaves the current password unchanged.
                if (password != null) {
                    user.setPassword(password);
                }

                // A missing or unknown classification name gets null from the map and leaves the
                // current classification.
                UserClassification clsfE = (UserClassification) this.clsfs.get(clsf);
                if (clsfE != null) {
                    user.setUserClassification(clsfE);
                }

                // Short names of the groups the user already has, collected once before any group
                // is added here; used to skip adding them again.
                Set keySet = getUserGroupSet(user);
                // UserGroup may be a list of names or a single name; any other type is ignored.
                // Empty names, names the user already holds and names with no cached group are
                // skipped.
                if (group != null) {
                    if (group instanceof ArrayList) {
                        ArrayList ps = (ArrayList) group;
                        for (int i = 0; i < ps.size(); i++) {
                            String key = (String) ps.get(i);
                            if (key.length() > 0 && !keySet.contains(key)) {
                                UserGroup groupE = (UserGroup) this.groups.get(key);
                                if (groupE != null) {
                                    user.addUserGroup(groupE);
                                }
                            }
                        }
                    } else if (group instanceof String) {
                        String key = (String) group;
                        if (key.length() > 0 && !keySet.contains(key)) {
                            UserGroup groupE = (UserGroup) this.groups.get(key);
                            if (groupE != null) {
                                user.addUserGroup(groupE);
                            }
                        }
                    }
                }

                // The organization is set only when the name matches a cached organization;
                // otherwise the current one stays.
                Organization orgE = (Organization) this.orgs.get(org);
                if (orgE != null) {
                    user.setOrganization(orgE);
                }

                // Writes to the user's display preference, which new users received above.
                if (timezone != null) {
                    user.getDisplayPreference().setTimeZoneID(timezone);
                }

                // ExtSystem and ExtSystemIdName must both be lists or both be strings; a mix of
                // the two adds nothing.
                if (extSys != null && extSysId != null) {
                    if (extSys instanceof ArrayList && extSysId instanceof ArrayList) {
                        ArrayList extSysList = (ArrayList) extSys;
                        ArrayList extSysIdNameList = (ArrayList) extSysId;

                        // The two lists are read by the same index. ExtSystem [A, B] with names
                        // [x, y] adds ids A/x and B/y. A shorter name list makes get throw, which
                        // the catch below turns into a logged error and a null result.
                        for (int i = 0; i < extSysList.size(); i++) {
                        	String key1 = (String) extSysList.get(i);
                            String key2 = (String) extSysIdNameList.get(i);
                            
                            if (key1.length() > 0) {
                            	ExternalSystem extSys1 = (ExternalSystem) this.extSystems.get(key1);
                                if (extSys1 != null) {
                                	// Each match creates a new registered id that is owned by the
                                	// user and placed in the user's namespace.
                                	ExternalSystemId extId = UserFactory.newExternalSystemId();
                                    extId = (ExternalSystemId) getTransaction().registerObject(extId);
                                    extId.setExternalSystem(extSys1);
                                    extId.setName(key2);
                                    extId.setOwner(user);
                                    extId.setNamespace(user.getNamespace());
                                    user.addExternalSystemId(extId);
                                }
                            }
                        }
                    } else if (extSys instanceof String && extSysId instanceof String) {
                    	String key1 = (String) extSys;
                        String key2 = (String) extSysId;
                        
                        if (key1.length() > 0) {
                        	ExternalSystem extSys1 = (ExternalSystem) this.extSystems.get(key1);
                            if (extSys1 != null) {
                            	ExternalSystemId extId = UserFactory.newExternalSystemId();
                                extId = (ExternalSystemId) getTransaction().registerObject(extId);
                                extId.setExternalSystem(extSys1);
                                extId.setName(key2);
                                extId.setOwner(user);
                                extId.setNamespace(user.getNamespace());
                                user.addExternalSystemId(extId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure for this record is logged and yields null for it; the method does not
            // throw.
            logError("Error processing UserLoader " + shortName, e);
            user = null;
        }

        return (user);
    }

	/**
	 * Returns an empty set when the user's group collection is null or empty.
	 */
	private Set getUserGroupSet(User user) {
		Set keySet = new HashSet();
		Collection groupCollection = user.getUserGroups();
		if (groupCollection != null && groupCollection.size() > 0){
			for(Iterator i = groupCollection.iterator(); i.hasNext();) {
				keySet.add(((UserGroup)i.next()).getShortName());
			}
		}
		return keySet;
	}

    protected boolean loadUserClassifications() {
        this.clsfs = new HashMap();
        Vector objs = getTransaction().readAllObjects(UserClassification.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.clsfs.put(ne.getShortName().trim(), ne);
        }
        return true;
    }

    protected boolean loadUserGroups() {
        this.groups = new HashMap();
        Vector objs = getTransaction().readAllObjects(UserGroup.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.groups.put(ne.getShortName().trim(), ne);
        }
        return true;
    }

    /**
     * Read first in load so that loadUser can tell new users from stored ones.
     */
    protected boolean loadUsers() {
        this.users = new HashMap();
        Vector objs = getTransaction().readAllObjects(User.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.users.put(ne.getShortName().trim(), ne);
        }
        return true;
    }

    public boolean loadUsers4_0(String aFileName) {
        // Passes the label, the file name and the name of the per-record method, loadUser, to the
        // inherited loadNewObjects.
        return (loadNewObjects("Users", aFileName, "loadUser"));
    }

    public static void main(String[] args) {
        UserLoaderC loader = new UserLoaderC();
        try {
            loader.setOptions(args);
            // When started from the command line, turns off embedded running before run.
            loader.setRunEmbedded(false);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading users", e);
        }
    }
}
