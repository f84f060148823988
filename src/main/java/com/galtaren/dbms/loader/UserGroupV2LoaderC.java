/*
 * Loads user groups from a file inside one transaction, then grants those groups to organizations
 * and users. load first caches existing user groups, permission classifications, roles and
 * organizations from the transaction. It then has loadNewObjects drive loadUserGroup over the
 * file's records. Each record creates or updates a group and notes, in two shared maps, its
 * organization type and the user classification it belongs to. After the file pass,
 * associateToOrgs and associateToOrgsUser walk every cached organization and read those maps, so
 * they depend on the caches and the file pass running first.
 */
package com.galtaren.dbms.loader;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;
import com.galtaren.user.UserGroup;
import com.galtaren.user.UserPermissionClassification;
import com.galtaren.user.UserRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class UserGroupV2LoaderC extends FileLoaderC implements DataLoader {
    public static final String NAME = "Integral5 User Group Loader Version 2";
    public static final String USER_ROLE_KEY = "UserRole";
    public static final String CLSF_KEY = "Classification";
    public static final String ORG_TYPE_KEY = "OrganizationType";
    public static final String ASSOCIATE_TO_USER_OF_ORG = "AssociateToUser";
    /**
     * Maps role short name to UserRole and is filled by loadUserRoles. loadUserGroup reads it, so
     * it is null until that step has run.
     */
    private HashMap roles;

    /**
     * Organizations read by loadOrganizations; both association passes iterate every entry.
     */
    private Collection<Organization> orgs;
    /**
     * Keyed by namespace short name, an underscore, then group short name, e.g. MAIN_Traders.
     * Holds groups read from the store and groups created by loadUserGroup, so a later record with
     * the same key reuses the registered copy.
     */
    private HashMap<String, UserGroup> existingUserGroups = new HashMap<String, UserGroup>();
    private HashMap clsfs = new HashMap();

    /**
     * Maps organization type from the file to the group short names listed under it.
     * associateUserGroupToOrg reads only the MAIN and FI entries.
     */
    private HashMap<String, Collection<String>> mapAssignToOrg = new HashMap<String, Collection<String>>();
    /**
     * Maps a Classification value from the file to the short names of groups whose records asked
     * for user association. associatedPermissionToUser looks it up by each user's DirectFX role
     * short name.
     */
    private HashMap<String, Collection<String>> mapAssignOrgUser = new HashMap<String, Collection<String>>();

    public UserGroupV2LoaderC() {
        super(NAME);
    }

    /**
     * Every step runs even after an earlier one fails, because &= does not short-circuit; the
     * combined flag goes to endTransaction. Caches must be built before the file pass, and the
     * file pass fills the maps the two association passes read.
     */
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        passed &= loadExistingUserGroups();
        passed &= loadUserPermissionClassifications();
        passed &= loadUserRoles();
        passed &= loadOrganizations();
        passed &= loadUserGroups4_0(aFileName);

        passed &= associateToOrgs();
        passed &= associateToOrgsUser();

        endTransaction(passed);
        return (passed);
    }

    protected boolean loadExistingUserGroups() {
        Vector objs = getTransaction().readAllObjects(UserGroup.class);
        for (int i = 0; i < objs.size(); i++) {
            UserGroup ne = (UserGroup) objs.elementAt(i);
            // A group TRADERS in namespace MAIN is stored under MAIN_TRADERS, the same form
            // loadUserGroup builds from a record.
            String key = ne.getNamespace().getShortName() + '_' + ne.getShortName();
            this.existingUserGroups.put(key, ne);
        }
        return true;
    }

    protected boolean loadUserPermissionClassifications() {
        Vector objs = getTransaction().readAllObjects(UserPermissionClassification.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.clsfs.put(ne.getShortName(), ne);
        }
        return true;
    }


    public Object loadUserGroup(HashMap props) {
        UserGroup userGroup = null;
        String shortName = (String) props.get("ShortName");
        String namespace = (String) props.get("Namespace");
        String role = (String) props.get(USER_ROLE_KEY);
        String clsf = (String) props.get(CLSF_KEY);
        String orgType = (String) props.get(ORG_TYPE_KEY);
        String associateUsers = (String) props.get(ASSOCIATE_TO_USER_OF_ORG);
        // Only Y, in either case, turns on user association; an absent or any other value leaves
        // it off.
        boolean bAssociateUsers = associateUsers != null && "Y".equalsIgnoreCase(associateUsers);

        try {
            // A record without ShortName produces no group and returns null without logging.
            if (shortName != null) {
                // A missing or empty Namespace counts as MAIN, so the key gets the MAIN_ prefix
                // that associatedPermissionToUser looks for.
                if (namespace == null || namespace.equals("")) {
                    namespace = "MAIN";
                }

                String key1 = namespace + '_' + shortName;

                if (this.existingUserGroups.containsKey(key1)) {
                    userGroup = this.existingUserGroups.get(key1);
                    // The object returned by registerObject replaces the cached one and is the one
                    // changed below.
                    userGroup = (UserGroup) getTransaction().registerObject(userGroup);
                } else {
                    userGroup = UserFactory.newUserGroup(shortName);
                    userGroup = (UserGroup) getTransaction().registerObject(userGroup);
                    // Caching the new group means a repeated ShortName in the file updates this
                    // same group instead of creating another.
                    this.existingUserGroups.put(key1, userGroup);
                }

                // -- set user groups association.
                if (null != orgType && orgType.length() > 0) {
                    // Example: a record with OrganizationType FI and ShortName Traders appends
                    // Traders to the FI list. Repeated records append the name again.
                    Collection<String> userGrps = mapAssignToOrg.get(orgType);
                    if (null == userGrps) {
                        userGrps = new ArrayList<String>();
                        mapAssignToOrg.put(orgType, userGrps);
                    }

                    // -- add the usergroup to this organization type.
                    userGrps.add(shortName);

                    // -- associate user groups to users of this classification.
                    if (bAssociateUsers) {
                        // Keyed by the record's Classification. When that is absent the entry goes
                        // under a null key, which HashMap accepts. The list is put back each time,
                        // so a newly created list is kept.
                        Collection<String> userGrpsRole = mapAssignOrgUser.get(clsf);
                        if (null == userGrpsRole) {
                            userGrpsRole = new ArrayList<String>();
                        }

                        userGrpsRole.add(shortName);
                        mapAssignOrgUser.put(clsf, userGrpsRole);
                    }
                } else {
                    // A record without OrganizationType fails here, after the group has already
                    // been registered and cached above. The catch below logs it and the method
                    // returns null.
                    throw new IdcRuntimeException("OrganizationType is mandatory..");
                }

                if (clsf != null && clsf.length() > 0) {
                    // An unknown classification name is ignored, and the group keeps its current
                    // classification.
                    UserPermissionClassification userPermClsf = (UserPermissionClassification) this.clsfs.get(clsf);
                    if (userPermClsf != null) {
                        userGroup.setClassification(userPermClsf);
                    }
                }

                if (role != null && role.length() > 0) {
                    UserRole role1 = (UserRole) this.roles.get(role);
                    // Adds the role only if it is found and not already on the group, so loading
                    // the same file again does not duplicate roles.
                    if (role1 != null && !userGroup.getUserRoles().contains(role1)) {
                        userGroup.addUserRole(role1);
                    }
                }

                // Applied last, after the classification and role, so the generic named-entity
                // attributes from the record are set on the registered group.
                setNamedEntityAttributes(userGroup, props);
            }
        } catch (Exception e) {
            // A failure in one record is logged and yields null for that record; the method itself
            // does not throw.
            logError("Error processing UserGroup " + shortName, e);
            userGroup = null;
        }

        return (userGroup);
    }

    /**
     * Runs associateUserGroupToOrg for every cached organization. One failure makes the result
     * false without stopping the rest.
     */
    public boolean associateToOrgs() {
        boolean isSuccess = true;
        // -- associate to all orgs.
        for (Organization org : orgs) {
            isSuccess &= associateUserGroupToOrg(org);
        }

        return isSuccess;
    }

    /**
     * Runs the user pass for every cached organization. Failures are combined with &=, so later
     * organizations are still processed.
     */
    public boolean associateToOrgsUser() {
        boolean isSuccess = true;
        // -- associate to all orgs.
        for (Organization org : orgs) {
            isSuccess &= associateToOrgsUserUserGroups(org);
        }

        return isSuccess;
    }

    public boolean loadUserGroups4_0(String aFileName) {
        // Passes the label, the file name and the name of the per-record method, loadUserGroup, to
        // the inherited loadNewObjects.
        return (loadNewObjects("User Groups", aFileName, "loadUserGroup"));
    }

    protected boolean loadUserRoles() {
        this.roles = new HashMap();
        Vector objs = getTransaction().readAllObjects(UserRole.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.roles.put(ne.getShortName(), ne);
        }
        return true;
    }

    protected boolean loadOrganizations() {
        this.orgs = new HashSet<Organization>();
        // Reads OrganizationC instances from the transaction and holds them as Organization.
        Vector<Organization> objs = getTransaction().readAllObjects(OrganizationC.class);
        for (int i = 0; i < objs.size(); i++) {
            Organization org = objs.elementAt(i);
            this.orgs.add(org);
        }
        return true;
    }


    // -- the MAIN org gets the "MAIN" org type groups, every other org the "FI" ones.
    protected boolean associateUserGroupToOrg(Organization org) {
        boolean isMAIN = org.getShortName().equals("MAIN");

        Collection<String> userGroups = null;
        if (isMAIN) {
            userGroups = mapAssignToOrg.get("MAIN");
        } else {
            userGroups = mapAssignToOrg.get("FI");
        }

        // No record named this organization type, so nothing changes and the organization counts
        // as a success.
        if (null == userGroups) {
            log.info("UGL.associateUserGroupToOrg : usergroup=" + (isMAIN ? "No Main Org Migration" : "No FI Org migration "));
            return true;
        }

        try {
            Organization registeredOrg = (Organization) getTransaction().registerObject(org);
            // The organization's allowed groups are kept as a list in this custom field. Three
            // cases follow: the list is present, the field exists with a null value, or the field
            // is absent.
            CustomField cf = registeredOrg.getCustomField("DirectFX_AllowablePermissionGroups");

            if (cf != null) {
                ArrayList allowablePermGroups = (ArrayList) cf.getValue();
                if (allowablePermGroups != null) {
                    boolean isUpdated = false;
                    // Only names not yet in the list are appended. For example, list [A] with
                    // groups [A, B] becomes [A, B] and is written back, while list [A, B] with
                    // groups [A] leaves the organization untouched.
                    for (String newUserGroup : userGroups) {
                        if (!allowablePermGroups.contains(newUserGroup)) {
                            allowablePermGroups.add(newUserGroup);
                            log.info("UGL.associateUserGroupToOrg : Associating usergroup=" + newUserGroup + " to org=" + org.getShortName());
                            isUpdated = true;
                        } else {
                            log.info("UGL.associateUserGroupToOrg : usergroup=" + newUserGroup + " is already associated to org=" + org.getShortName());
                        }
                    }

                    if (isUpdated) {
                        // The custom field is registered only when something changed. Its value is
                        // set on the registered copy before the organization is updated.
                        CustomField registeredCf = (CustomField) getTransaction().registerObject(cf);
                        registeredCf.setValue(allowablePermGroups);
                        registeredOrg.update();
                    }
                } else {
                    log.warn("UGL.associateUserGroupToOrg : allowable permission group custom field value is null for org="
                            + org.getShortName() + " Creating it.");
                    CustomField registeredCf = (CustomField) getTransaction().registerObject(cf);
                    allowablePermGroups = new ArrayList();
                    allowablePermGroups.addAll(userGroups);
                    registeredCf.setValue(allowablePermGroups);
                    registeredOrg.update();
                    log.info("UGL.associateUserGroupToOrg : Associating usergroup=" + userGroups + " to org=" + org.getShortName());
                }
            } else {
                log.warn("UGL.associateUserGroupToOrg : allowable permission group custom field is null for org="
                        + org.getShortName() + " Creating new custom field.");
                // Builds the field from scratch: it is given the key, owned by the registered
                // organization and added to that organization's custom-field map before the
                // update.
                cf = UserFactory.newOrganizationCustomField();
                CustomField registeredCf = (CustomField) getTransaction().registerObject(cf);
                ArrayList allowablePermGroups = new ArrayList();
                allowablePermGroups.addAll(userGroups);
                registeredCf.setKey("DirectFX_AllowablePermissionGroups");
                registeredCf.setValue(allowablePermGroups);
                registeredCf.setOwner(registeredOrg);
                registeredOrg.getCustomFields().put("DirectFX_AllowablePermissionGroups", registeredCf);
                registeredOrg.update();
                log.info("UGL.associateUserGroupToOrg : Associating usergroup=" + userGroups + " to org=" + org.getShortName());
            }
            return true;
        } catch (Exception e) {
            log.error("UGL.associateUserGroupToOrg : Exception associating the usergroup="
                    + userGroups + " to org=" + org.getShortName(), e);
            return false;
        }
    }

    protected boolean associateToOrgsUserUserGroups(Organization org) {
        boolean isSuccess = true;

        try {
            // Only users with a DirectFX role are passed on; users without one are skipped.
            for (User user : org.getUsers()) {
                UserPermissionClassification clsf = user.getDirectFXRole();
                if (null != clsf) {
                    isSuccess &= associatedPermissionToUser(user);
                }
            }
            return isSuccess;
        } catch (Exception e) {
            log.error("UGL.associateUserGroupToOrg : Exception associating the usergroup to users of Organization " + org.getShortName(), e);
            return false;
        }
    }

    protected boolean associatedPermissionToUser(User user) {

        // The user's DirectFX role short name selects the groups collected from records that had
        // the same Classification and AssociateToUser set to Y.
        Collection<String> userGroups = mapAssignOrgUser.get(user.getDirectFXRole().getShortName());
        if (null != userGroups) {
            log.info("Migration User "
                    + user.getShortName() + " of Organization " + user.getOrganization().getShortName()
                    + " Role " + user.getDirectFXRole().getShortName());
            for (String userGroupStr : userGroups) {

                // Only groups cached under the MAIN namespace key are used; a group loaded with
                // any other namespace is not found here and is skipped.
                UserGroup userGroup = this.existingUserGroups.get("MAIN_" + userGroupStr);
                if (null != userGroup) {
                    // Groups the user already has, compared with isSameAs, are skipped, so
                    // rerunning does not add the link twice.
                    if (!contains(user.getUserGroups(), userGroup)) {
                        log("\n Association Permission Group " + userGroup + " to User " + user.getFullyQualifiedName());
                        // -- associate permission group.
                        user = (User) getTransaction().registerObject(user);
                        userGroup = (UserGroup) getTransaction().registerObject(userGroup);

                        user.addUserGroup(userGroup);
                        userGroup.addUser(user);
                    }
                }
            }
        }

        // Returns true even when no group applied; failures reach the caller only as exceptions.
        return true;
    }

    /**
     * Linear scan that matches with isSameAs rather than equals.
     */
    private boolean contains(Collection<UserGroup> colGroups, UserGroup userGrp) {
        for (UserGroup grp : colGroups) {
            if (grp.isSameAs(userGrp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Command-line entry: applies options from args, then runs. Any exception is logged instead of
     * propagating.
     */
    public static void main(String[] args) {
        UserGroupV2LoaderC loader = new UserGroupV2LoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading user groups", e);
        }
    }
}
