package com.galtaren.dbms.loader;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserFactory;
import com.galtaren.user.UserGroup;
import com.galtaren.user.UserPermissionClassification;
import com.galtaren.user.UserRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This is an implementation of a DataLoader tasked to take a file containing
 * UserGroup information and create the corresponding UserGroup object.
 */

public class UserGroupLoaderC extends FileLoaderC implements DataLoader {

	public static final String NAME = "Integral5 User Group Loader";

	public static final String USER_ROLE_KEY = "UserRole";
	public static final String CLSF_KEY = "Classification";
	public static final String ASSOCIATE_ORG_KEY = "AssociateOrg";
	private HashMap roles;
	private Collection<Organization> orgs;
	private HashMap existingUserGroups = new HashMap();
	private HashMap clsfs = new HashMap();

	/**
	 * Default Constructor
	 */
	public UserGroupLoaderC() {
		super(NAME);
	}

	/**
	 * This method takes a file and populates the DBMS with UserGroup objects.
	 * 
	 * @param aFileName
	 *            the file containing data to import into the DBMS
	 * @return true if the import was successful.
	 */
	public boolean load(String aFileName) {
		boolean passed = true;
		this.startTransaction();
		// make sure we have existing groups and classifications loaded no matter what
		passed &= this.loadExistingUserGroups();
		// All lookup maps are filled before the file is read, because loadUserGroup resolves
		// groups, classifications, roles and orgs from them.
		passed &= this.loadUserPermissionClassifications();
		// make sure we have roles loaded no matter what
		passed &= this.loadUserRoles();
		// make sure we have orgs loaded no matter what
		passed &= this.loadOrganizations();
		// load each group from the file
		passed &= this.loadUserGroups4_0(aFileName);
		// end the transaction
		this.endTransaction(passed);
		return (passed);
	}

	protected boolean loadExistingUserGroups() {
		Vector objs = getTransaction().readAllObjects(UserGroup.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			// keyed by namespace short name and group short name
			String key = ne.getNamespace().getShortName() + '_' + ne.getShortName();
			existingUserGroups.put(key, ne);
		}
		return true;
	}

	/**
	 * @return true on success
	 */
	protected boolean loadUserPermissionClassifications() {
		Vector objs = getTransaction().readAllObjects(UserPermissionClassification.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			clsfs.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * This method creates the object from the contents of props and returns it.
	 * 
	 * @param props
	 *            a map of the property values to use when creating the object
	 * @return the new object.
	 */
	public Object loadUserGroup(HashMap props) {
		UserGroup userGroup = null;
		String shortName = (String) props.get("ShortName");
		String namespace = (String) props.get("Namespace");
		Object role = props.get(USER_ROLE_KEY);
		Object clsfValue = props.get(CLSF_KEY);
		String associateOrg = (String) props.get(ASSOCIATE_ORG_KEY);

		// Classification may be a single string, a list or missing. Any other value produces no
		// group and returns null.
		if (clsfValue == null || clsfValue instanceof String) {
			String clsf = (String) clsfValue;
			// Only a value of "Y", in any case, links the group to every organization that was
			// loaded.
			boolean associatePermGroupToOrgs = (associateOrg != null && ("Y".equalsIgnoreCase(associateOrg)))
					? true
					: false;
			try {
				if (shortName != null) {
					// default to use MAIN when namespace is empty.
					if (namespace == null || namespace.equals(""))
						namespace = "MAIN";
					// This must use the same key form as loadExistingUserGroups, or existing
					// groups are not found and duplicates are created.
					String key1 = namespace + '_' + shortName;
					// if it's in the map then grab that instance from the map
					// instead of creating it from scratch
					if (existingUserGroups.containsKey(key1)) {
						userGroup = (UserGroup) existingUserGroups.get(key1);
						userGroup = (UserGroup) getTransaction().registerObject(userGroup);
					} else {
						userGroup = UserFactory.newUserGroup(shortName);
						userGroup = (UserGroup) getTransaction().registerObject(userGroup);
						// Adding the new group here means a later row with the same key in this
						// file reuses it instead of creating a second one.
						existingUserGroups.put(key1, userGroup);
					}
					// Usergroups can have no initial classification.
					if (clsf != null && clsf.length() > 0) {
						// lookup the classification object and set it to the usergroup
						UserPermissionClassification userPermClsf = (UserPermissionClassification) this.clsfs.get(clsf);
						if (userPermClsf != null) {
							userGroup.setClassification(userPermClsf);
						}
					}
					// set the roles...
					if (role != null) {
						if (role instanceof ArrayList) {
							ArrayList ps = (ArrayList) role;
							for (int i = 0; i < ps.size(); i++) {
								String key = (String) ps.get(i);
								// With a list of roles, every element must be a String, otherwise
								// the cast throws and the row is logged as an error. Empty names
								// are skipped.
								if (key.length() > 0) {
									UserRole role1 = (UserRole) roles.get(key);
									// The contains check stops a role that is listed twice, or
									// already held, from being added again.
									if ((role1 != null) && !(userGroup.getUserRoles().contains(role1)))
										userGroup.addUserRole(role1);
								}
							}
						} else if (role instanceof String) {
							String key = (String) role;
							if (key.length() > 0) {
								UserRole role1 = (UserRole) roles.get(key);
								if ((role1 != null) && !(userGroup.getUserRoles().contains(role1)))
									userGroup.addUserRole(role1);
							}
						}

					}
					setNamedEntityAttributes(userGroup, props);
				}
				// associate this permission group to all organizations in the
				// database.
				if (associatePermGroupToOrgs) {
					Iterator itr = orgs.iterator();
					while (itr.hasNext()) {
						Organization org = (Organization) itr.next();
						associateUserGroupToOrg(userGroup, org);
					}
				}
			} catch (Exception e) {
				logError("Error processing UserGroup " + shortName, e);
				userGroup = null;
			}
		} else if (clsfValue instanceof List) {
			// In the list case, the same group is looked up and updated once per entry. Because
			// each entry calls setClassification, the last classification that can be resolved is
			// the one that stays. Roles and org links are applied again on each pass, but the
			// contains checks prevent duplicates.
			List xClsf = (List) clsfValue;
			for (Iterator iterator = xClsf.iterator(); iterator.hasNext();) {
				String clsf = (String) iterator.next();
				
				boolean associatePermGroupToOrgs = (associateOrg != null && ("Y".equalsIgnoreCase(associateOrg)))
						? true
						: false;
				try {
					if (shortName != null) {
						// default to use MAIN when namespace is empty.
						if (namespace == null || namespace.equals(""))
							namespace = "MAIN";
						String key1 = namespace + '_' + shortName;
						// if it's in the map then grab that instance from the map
						// instead of creating it from scratch
						if (existingUserGroups.containsKey(key1)) {
							userGroup = (UserGroup) existingUserGroups.get(key1);
							userGroup = (UserGroup) getTransaction().registerObject(userGroup);
						} else {
							userGroup = UserFactory.newUserGroup(shortName);
							userGroup = (UserGroup) getTransaction().registerObject(userGroup);
							existingUserGroups.put(key1, userGroup);
						}
						// Usergroups can have no initial classification.
						if (clsf != null && clsf.length() > 0) {
							// lookup the classification object and set it to the usergroup
							UserPermissionClassification userPermClsf = (UserPermissionClassification) this.clsfs.get(clsf);
							if (userPermClsf != null) {
								userGroup.setClassification(userPermClsf);
							}
						}
						// set the roles...
						if (role != null) {
							if (role instanceof ArrayList) {
								ArrayList ps = (ArrayList) role;
								for (int i = 0; i < ps.size(); i++) {
									String key = (String) ps.get(i);
									if (key.length() > 0) {
										UserRole role1 = (UserRole) roles.get(key);
										if ((role1 != null) && !(userGroup.getUserRoles().contains(role1)))
											userGroup.addUserRole(role1);
									}
								}
							} else if (role instanceof String) {
								String key = (String) role;
								if (key.length() > 0) {
									UserRole role1 = (UserRole) roles.get(key);
									if ((role1 != null) && !(userGroup.getUserRoles().contains(role1)))
										userGroup.addUserRole(role1);
								}
							}

						}
						setNamedEntityAttributes(userGroup, props);
					}
					// associate this permission group to all organizations in the
					// database.
					if (associatePermGroupToOrgs) {
						Iterator itr = orgs.iterator();
						while (itr.hasNext()) {
							Organization org = (Organization) itr.next();
							associateUserGroupToOrg(userGroup, org);
						}
					}
				} catch (Exception e) {
					logError("Error processing UserGroup " + shortName, e);
					userGroup = null;
				}

			}

		}

		return (userGroup);
	}

	/**
	 * Loads the user groups from the given file.
	 * 
	 * @param aFileName
	 * @return true on success
	 */
	public boolean loadUserGroups4_0(String aFileName) {
		return (this.loadNewObjects("User Groups", aFileName, "loadUserGroup"));
	}

	/**
	 * @return true on success
	 */
	protected boolean loadUserRoles() {
		roles = new HashMap();
		Vector objs = getTransaction().readAllObjects(UserRole.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			roles.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * @return true on success
	 */
	protected boolean loadOrganizations() {
		orgs = new HashSet();
		Vector<Organization> objs = getTransaction().readAllObjects(OrganizationC.class);
		for (int i = 0; i < objs.size(); i++) {
			Organization org = objs.elementAt(i);
			orgs.add(org);
		}
		return true;
	}

	/**
	 * This method associates a permission group with an org.
	 * 
	 * @param ug
	 * @param org
	 */
	protected void associateUserGroupToOrg(UserGroup ug, Organization org) {
		try {
			// The org is registered first so that its custom field changes belong to the current
			// transaction.
			Organization registeredOrg = (Organization) this.getTransaction().registerObject(org);
			CustomField cf = registeredOrg.getCustomField("DirectFX_AllowablePermissionGroups");
			if (cf != null) {
				ArrayList allowablePermGroups = (ArrayList) cf.getValue();
				if (allowablePermGroups != null) {
					// The list stores group short names, so a name that is already present is not
					// added a second time.
					if (!allowablePermGroups.contains(ug.getShortName())) {
						CustomField registeredCf = (CustomField) this.getTransaction().registerObject(cf);
						allowablePermGroups.add(ug.getShortName());
						registeredCf.setValue(allowablePermGroups);
						registeredOrg.update();
						log.info("UGL.associateUserGroupToOrg : Associating usergroup=" + ug + " to org=" + org);
					} else {
						log.info("UGL.associateUserGroupToOrg : usergroup=" + ug + " is already associated to org=" + org);
					}
				} else {
					log.warn("UGL.associateUserGroupToOrg : allowable permission group custom field value is null for org=" + org
							+ " Creating it.");
					// The field exists but has no value, so it is given a new list that starts
					// with this group.
					CustomField registeredCf = (CustomField) this.getTransaction().registerObject(cf);
					allowablePermGroups = new ArrayList();
					allowablePermGroups.add(ug.getShortName());
					registeredCf.setValue(allowablePermGroups);
					registeredOrg.update();
					log.info("UGL.associateUserGroupToOrg : Associating usergroup=" + ug + " to org=" + org);
				}
			} else {
				log.warn("UGL.associateUserGroupToOrg : allowable permission group custom field is null for org=" + org
						+ " Creating new custom field.");
				// No field exists yet, so a new one is created, given its key and owner, and put
				// into the org's custom field map so that update() persists it.
				cf = UserFactory.newOrganizationCustomField();
				//It's not attached to the registered object... because it didn't exist.  Later on, add this
				//custom field back to the org once the perm group has been added.
				CustomField registeredCf = (CustomField) this.getTransaction().registerObject(cf);
				ArrayList allowablePermGroups = new ArrayList();
				allowablePermGroups.add(ug.getShortName());
				registeredCf.setKey("DirectFX_AllowablePermissionGroups");
				registeredCf.setValue(allowablePermGroups);
				registeredCf.setOwner(registeredOrg);
				registeredOrg.getCustomFields().put("DirectFX_AllowablePermissionGroups", registeredCf);
				registeredOrg.update();
				log.info("UGL.associateUserGroupToOrg : Associating usergroup=" + ug + " to org=" + org);
			}
		} catch (Exception e) {
			// A failure here is only logged and does not fail the row or the load.
			log.error("UGL.associateUserGroupToOrg : Exception associating the usergroup=" + ug + " to org=" + org, e);
		}
	}

	/**
	 * This method is invoked from the command line.
	 * 
	 * @param args
	 *            an array of arguments passed directly to the DataLoader
	 */
	public static void main(String[] args) {
		UserGroupLoaderC loader = new UserGroupLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading user groups", e);
		}
	}
}
