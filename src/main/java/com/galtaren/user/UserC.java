/*
 * Models one user: profile references, work groups and user groups, legal agreements, password
 * digest and history, login timestamps, account flags and encrypted personal fields. Lazily loaded
 * references sit in EclipseLink ValueHolders, and derived state (collection wrappers, decrypted
 * values, permission and role lists and maps, default entity and role) is cached in transient
 * fields; resetTransients drops these caches and initTransients fills them. Permissions and roles
 * are flattened on first query from user groups to their roles to each role's permissions, and
 * hasPermission, hasRole and isAdmin read those results. setPassword encrypts the password,
 * appends the digest to a space-separated history capped by a configured length, and stamps who
 * changed it and when; the verify methods check the account status first and then validate against
 * the digest. When encFields is true the answer, long name, SSN and DOB pass through CryptC on
 * write and read.
 */
package com.galtaren.user;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNullArgumentException;
import com.galtaren.exception.IdcNullResultException;
import com.galtaren.finance.counterparty.CounterpartyGroup;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.UserCounterpartyGroup;
import com.galtaren.finance.counterparty.UserCounterpartyGroupC;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.util.LogUtil;
import com.galtaren.security.CryptC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.workgroup.WorkGroup;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/** Base functionality for {@link User} object for use in any layer. 
 * <p>For properties not transient (non-derived), see {@link User}.</p>
 */
@ClassSerializer (name = "usr")
public class UserC extends NamedEntityC implements User {
  // Each reference is an indirection holder read through getValue(). The constructor creates most
  // of them, but userClassification, primaryWorkGroup, acceptedLegalAgreement and
  // pendingLegalAgreement are created only on their first set, so their getters return null while
  // the holder is still null.
  private ValueHolderInterface contact;
  private ValueHolderInterface userClassification;
  private ValueHolderInterface userGroups;
  private ValueHolderInterface displayPreference;
  private ValueHolderInterface organization;
  private ValueHolderInterface primaryWorkGroup;
  private ValueHolderInterface currentWorkGroups;
  private ValueHolderInterface temporaryWorkGroups;
  private ValueHolderInterface acceptedLegalAgreement;
  private ValueHolderInterface pendingLegalAgreement;
  private ValueHolderInterface digestLastModifiedBy;
  private ValueHolderInterface statusLastModifiedBy;
  private ValueHolderInterface defaultDealingEntity;
  private ValueHolderInterface defaultSEFDealingEntity;
  
  protected ValueHolderInterface  counterpartyGroup;
  
  protected ValueHolderInterface directFXRole;
  
  private Timestamp lastClientLoginTime;
  private Timestamp lastLogin;
  private Timestamp lastLogout;
  private Timestamp lastFailureLogin;
  
  // Filled once from the persistence MBean's reference-data update permission names; isAdmin tests
  // each of the user's permission names against this set.
  private static Collection adminPermissions; // this is a static and shared ojbect.

  private char   accountStatus;         // defaults to 'V' (validated)

  // Encrypted password as produced by CryptC.encrypt; the empty string means no password, which
  // isPasswordSet relies on.
  private String digest;
  // Password digest history joined by single spaces, oldest first, rewritten in full by
  // addOldPassword.
  private String oldDigests;
  private Timestamp digestLastTimeModified;
  
  private String question;
  private String answer;

  private boolean              licenseAccepted;
  // Changed by the instance verifyPassword and reset by setPassword and successful checks;
  // failedLoginAttempts below is changed only through its own setter, increment and reset methods.
  private int                  numberOfFailedAuthorizationAttempts;
  private int                  failedLoginAttempts;
  
  private int connectionMode;
  
  private boolean autoInactivationExempt = false;
  private boolean passwordExpiryExempt = false;
  private boolean maxFailedLoginAttemptsExempt = false;
  
  // whether the password answer, long name, SSN and DOB are stored encrypted
  private boolean encFields = true;
 
  // transients - use whenever possible
  private transient String fullName;
  // Decrypted password answer; null means not yet computed, and getPasswordAnswer fills it on
  // demand.
  private transient String tAnswer;
  // Decrypted long name; null means not yet computed, and getLongName fills it on demand.
  private transient String tLongName;
  // Flattened permissions of all user groups; null until loadPermissions runs and again after
  // resetPermissions.
  private transient ArrayList permissions; 
  // Permission name to permission; when two permissions share a name the one loaded later replaces
  // the earlier entry.
  private transient HashMap permissionMap; 
  // Roles of all user groups; a role reached through two groups appears twice in the list but once
  // in roleMap.
  private transient ArrayList roles;
  private transient HashMap roleMap;
  // Cached result of getDefaultLegalEntity; cleared by setDefaultDealingEntity and
  // resetTransients.
  private transient volatile LegalEntity defaultLegalEntity;
  // Cached result of getDFXRole; cleared by setDirectFXRole and resetTransients.
  private transient volatile UserPermissionClassification dfxRole;
  
  
  // Wrappers built on first access around the holders' collections; setting them to null makes the
  // next getter build a new wrapper around the holder's current value.
  private transient OwnedEntityCollectionC oCurrentWorkGroups;
  private transient OwnedEntityCollectionC oTemporaryWorkGroups;
  private transient OwnedEntityCollectionC oUserGroups;

  private boolean externalAuth = false ;
  private String STPMappingExternalName;
  private String STPMappingExternalFullName;
  private String STPMappingExternalEmailAddress;
  
  private boolean tradingEmailEnabled = false;
  private boolean espTradeRequestEmailEnabled = false;
  private boolean espVerificationEmailEnabled = false;
  private boolean espRejectionEmailEnabled = false;
  
  private boolean rfsTradeRequestEmailEnabled = false;
  private boolean rfsVerificationEmailEnabled = false;
  private boolean rfsRejectionEmailEnabled = false;
  private boolean rfsRequestEmailEnabled = false;
  private boolean rfsReqRejectionEmailEnabled = false;
  private String encryptedDOB;
  private String encryptedSSN;
  // Text form of a DOB before encryption; for example 15 March 1980 is held as "1980-03-15".
  private final String dobDatePattern="yyyy-MM-dd"; 

  public UserC() {
    super();
    contact = new ValueHolder();
    // Current work groups start as a set, while temporary and user groups start as lists.
    currentWorkGroups = new ValueHolder(new HashSet());
	displayPreference = new ValueHolder();
	organization = new ValueHolder();
	defaultDealingEntity = new ValueHolder();
	defaultSEFDealingEntity= new ValueHolder();
	temporaryWorkGroups = new ValueHolder(new ArrayList());
    userGroups = new ValueHolder(new ArrayList());
    counterpartyGroup = new ValueHolder();
    directFXRole = new ValueHolder();
    this.dfxRole = null;
    
    accountStatus = 'V';
    // An empty digest keeps isPasswordSet false and lets it call length() without a null check.
    digest = "";
    
    oldDigests = "";
    
    // A new user's password modification time is its creation time.
    digestLastTimeModified = new Timestamp(new Date().getTime());
        
    numberOfFailedAuthorizationAttempts = 0;
    failedLoginAttempts = 0;
    
    
    // set modifiedBy 
    statusLastModifiedBy = new ValueHolder();
    digestLastModifiedBy = new ValueHolder();
    
    this.tAnswer = null;
    this.tLongName = null;
  }
  
  protected UserC(String userName) {
    this();
    setName(userName);
  }

  // Drops every derived cache so the next access rebuilds it from the persistent fields and
  // holders.
  public void resetTransients() {
    super.resetTransients();
    oCurrentWorkGroups = null;
    oTemporaryWorkGroups = null;
    oUserGroups = null;
    resetPermissions();
    defaultLegalEntity = null;
    this.dfxRole = null;
    this.tAnswer = null;
    this.tLongName = null;
  }

  // Only the lists are nulled; the maps are replaced at the start of the next load, which
  // hasPermission and hasRole trigger before reading them.
  public void resetPermissions() {
    this.permissions = null;
    this.roles = null;
  }

  public UserContact getContact() {
    return (UserContact) contact.getValue();
  }

  public void setContact(UserContact contact) {
    this.contact.setValue(contact);
  }

  public WorkGroup getPrimaryWorkGroup() {
    // Null until setPrimaryWorkGroup has created the holder.
    return primaryWorkGroup != null 
          ? (WorkGroup) primaryWorkGroup.getValue() : null;
  }
  
  // Returns the same wrapper on every call until resetTransients or clearCurrentWorkGroups
  // discards it.
  public Collection getCurrentWorkGroups() {
	if (oCurrentWorkGroups == null) {
	  oCurrentWorkGroups = 
 	    new OwnedEntityCollectionC(this, (Collection) currentWorkGroups.getValue(), false);	
	}
    return oCurrentWorkGroups;
  }

  public Collection getTemporaryWorkGroups() {
	if (oTemporaryWorkGroups == null) {
	  oTemporaryWorkGroups = 
	    new OwnedEntityCollectionC(this, (Collection) temporaryWorkGroups.getValue(), false);	
	}
    return oTemporaryWorkGroups;
  }
  
  public CounterpartyGroup getCounterpartyGroup() {
	return (CounterpartyGroup) counterpartyGroup.getValue();
  }
  
  // The counterparty group takes precedence; the custom field "DirectFX_AssociatedLegalEntities"
  // is read only when it is null.
  public Collection<LegalEntity> getAssociatedLegalEntities() {
	      CounterpartyGroup cpyGrp = getCounterpartyGroup();
	      if ((null == cpyGrp)) {
	        cpyGrp = (CounterpartyGroup) this.getCustomFieldValue("DirectFX_AssociatedLegalEntities");
	      }
		  // When neither source yields a group a new empty list is returned instead of null.
		  return null != cpyGrp ? cpyGrp.getCounterparties() : new ArrayList<LegalEntity>();
	}

  public void setCounterpartyGroup(CounterpartyGroup cptyGroup ) {
	this.counterpartyGroup.setValue(cptyGroup);
  }
  
  // Current work groups minus temporary ones, in a new set that callers may change without
  // affecting the user; for example current {A, B, C} with temporary {B} gives {A, C}.
  public Collection getPermanentWorkGroups() {
    Collection permanentWorkGroups = new HashSet(getCurrentWorkGroups());
    permanentWorkGroups.removeAll(getTemporaryWorkGroups());
    return permanentWorkGroups;
  }
  
  // Creates the holder on first use. The group is then added straight to the current work groups,
  // so unlike addCurrentWorkGroup the group's addUser is not called.
  public void setPrimaryWorkGroup(WorkGroup aWrkGrp) {
    if (primaryWorkGroup == null) {
    	primaryWorkGroup = new ValueHolder();
    }
    primaryWorkGroup.setValue(aWrkGrp);
    getCurrentWorkGroups().add(aWrkGrp);
  }
  
  // Brings the current work groups to exactly the given collection while keeping each group's user
  // list in step; null counts as empty and so removes every group.
  public void setCurrentWorkGroups(Collection wrkGrps) {
    Collection wrkGrpColl = getCurrentWorkGroups();
    // Passing the wrapper itself is a no-op, which also avoids changing a collection while reading
    // from it.
    if (wrkGrps == wrkGrpColl) {
    	return;
    }
    if (wrkGrps == null) {
    	wrkGrps = new ArrayList();
    }
    
    ArrayList al = new ArrayList(wrkGrpColl.size());
    al.addAll(wrkGrpColl); // iterate over a copy, since removal modifies the current work groups
    Iterator it = al.iterator();
    while (it.hasNext()) {
      // Elements are cast to UserCounterpartyGroupC, so any other element type raises
      // ClassCastException.
      UserCounterpartyGroupC wrkGrp = (UserCounterpartyGroupC) it.next();
      if (!wrkGrps.contains(wrkGrp)) {
        removeCurrentWorkGroup(wrkGrp);
      }
    }
    // For example current {A, B} and new {B, C}: A was removed above (A.removeUser), C is added
    // here (C.addUser), and B is skipped by the contains check in addCurrentWorkGroup.
    it = wrkGrps.iterator();
    while (it.hasNext()) {
      addCurrentWorkGroup((UserCounterpartyGroupC) it.next());
    }
  }

  // Keeps both sides linked: the group joins the user's current work groups and the user joins the
  // group; null and already present groups are ignored, so addUser is never repeated.
  public void addCurrentWorkGroup(UserCounterpartyGroup wrkGrp) {
    if (wrkGrp != null) {
      if (!getCurrentWorkGroups().contains(wrkGrp)) {
        getCurrentWorkGroups().add(wrkGrp);
        wrkGrp.addUser(this);
      }
    }
  }

  public void removeCurrentWorkGroup(UserCounterpartyGroup wrkGrp) {
    if (wrkGrp != null) {
      getCurrentWorkGroups().remove(wrkGrp);
      // Called even when the group was not among the current work groups.
      wrkGrp.removeUser(this);
    }
  }
  
  // Replaces the contents of the temporary work groups; null leaves them empty. Neither the
  // current work groups nor the groups' user lists are touched.
  public void setTemporaryWorkGroups(Collection wrkGrps) {
	getTemporaryWorkGroups().clear();
	if (wrkGrps != null) {
      getTemporaryWorkGroups().addAll(wrkGrps);
	}
  }
  
  // Puts a new empty list in the holder and drops the wrapper so the next getCurrentWorkGroups
  // wraps that list; the removed groups are not told through removeUser.
  public void clearCurrentWorkGroups() {
    currentWorkGroups.setValue(new ArrayList());
    oCurrentWorkGroups = null;
  }

  public void clearTemporaryWorkGroups() {
	temporaryWorkGroups.setValue(new ArrayList());
	oTemporaryWorkGroups = null;
  }

  // With encFields on, a null result from CryptC.decrypt returns the stored text unchanged, so
  // values stored in plain form still read back; with encFields off the text is always returned as
  // stored.
  private String getDecryptedField(String field) {
      if (field == null) {
          return null;
      }

      if (encFields) {
          String decryptedField = CryptC.decrypt(field);

          if (decryptedField == null) {
              return field;
          } else {
              return decryptedField;
          }
      } else {
          return field;
      }
  }

  // With encFields on, a null result from CryptC.encrypt means the plain value is stored; with
  // encFields off the value is always stored as given.
  private String getEncryptedField(String field) {
      if (field == null) {
          return null;
      }

      if (encFields) {
          String enryptedField = CryptC.encrypt(field);

          if (enryptedField == null) {
              return field;
          } else {
              return enryptedField;
          }
      } else {
          return field;
      }
  }

  public String getFirstName() {
    return (getContact() != null) ? getContact().getFirstName() : null;
  }

  public IdcDateTime getLastLogin() {
    if (lastLogin == null) {
      return null;
    } else {
      // A new IdcDateTime is built from the Timestamp on each call.
      return DateTimeFactory.newDateTime(lastLogin);
    }
  }

  public IdcDateTime getLastLogout() {
    if (lastLogout == null) {
      return null;
    } else {
      return DateTimeFactory.newDateTime(lastLogout);
    }
  }
  
  public Date getLastLoginDate() {
    // Returns the stored Timestamp itself as a Date.
    return lastLogin;
  }
  
  public Date getLastLogoutDate() {
    return lastLogout;
  }
  
  public Date getLastClientLoginTime(){
      return lastClientLoginTime;
  }
  
  public void setLastClientLoginTime(Date aDate){
      // aDate must be non-null; unlike the other date setters there is no null check.
      lastClientLoginTime = new Timestamp(aDate.getTime() );
  }
    
  
  public Organization getOrganization() {
    return (Organization) organization.getValue();
  }

  public String getTitle() {
    return (getContact() != null) ? getContact().getTitle() : null;
  }

  public UserClassification getUserClassification() {
    // Null while the holder has not been created by setUserClassification.
    return (userClassification != null) 
        ? (UserClassification) userClassification.getValue()
        : null;
  }

  public Collection getUserGroups() {
	if (oUserGroups == null) {
	  oUserGroups = 
	    new OwnedEntityCollectionC(this, (Collection) userGroups.getValue(), false);
	}
    return oUserGroups;
  }

  public Collection getUserPermissions() throws IdcNullResultException {
	// The null check here is unsynchronized; loadPermissions repeats it under its lock so
	// concurrent first calls build the list once.
	if (permissions == null) {	
	  long t0 = System.currentTimeMillis();
	  loadPermissions(); // todo: are getXXX methods synchronized?
	  // Build time is logged only when the LogUtil switch is on, naming the user by fully
	  // qualified name, or by short name when that is null.
	  if (LogUtil.getSwitch()) {
          log.info(new StringBuilder(200)
                    .append("U.getUserPermissions : ")
                    .append("DB_QUERY").append(" building user permissions time taken=")
                    .append(System.currentTimeMillis()-t0)
                    .append(" for user=")
                    .append(fullyQualifiedName!=null?fullyQualifiedName:shortName).toString());
		  }    
	}
    return permissions;
  }
  
  /**
   * returns the loaded permissions keyed by permission name; empty if the permissions are not loaded yet
   */ 
  public Map<String,UserPermission> getUserPermissionsMap() {
	return (permissionMap == null) ? new HashMap<String,UserPermission>() : permissionMap;  
  }

  // Walks user groups, then their roles, then each role's permissions, appending every permission
  // to the list and keying it by name in the map.
  private synchronized void loadPermissions() {
	if (permissions != null) {
	  // permissions is guaranteed to contain non repeating permissions 
	  // in terms how they are defined in roles and user groups
	  // (they should not be repeated in a user group)
	  return;
	}
	
	ArrayList newPermissions = new ArrayList();
	permissionMap = new HashMap();

    Iterator userGroups = getUserGroups().iterator();
    UserGroup group;
    while (userGroups.hasNext()) {
      group = (UserGroup) userGroups.next();
      try {
        Iterator userRolesIterator = group.getUserRoles().iterator();
        UserRole role;
        while (userRolesIterator.hasNext()) {
          role = (UserRole) userRolesIterator.next();
          Iterator perms = role.getUserPermissions().iterator();
          UserPermission perm;
          while (perms.hasNext()) {
            perm = (UserPermission) perms.next();
            newPermissions.add(perm);
            permissionMap.put(perm.getName(), perm);
          }
        }
      }
      catch (Exception e) {
        log.error("Error getting user permissions", e);
      }
    }
    
    // Assigned only after the walk, so permissions stays null until the whole list is built.
    permissions = newPermissions;
    return;
  }
    
  
  public DisplayPreference getDisplayPreference() {
    return (DisplayPreference) displayPreference.getValue();
  }

  public void setDisplayPreference(DisplayPreference aDisplayPreference) {
   displayPreference.setValue(aDisplayPreference);
  }

  public Collection getUserRoles() throws IdcNullResultException {
    if (roles == null) {
      loadRoles(); // todo: are getXXX methods synchronized?
    }
    return roles;
  }

  // Same walk as loadPermissions, stopping at roles; a failing group is logged and the rest still
  // load.
  private synchronized void loadRoles() {
    if (roles != null) {
      // roles are already loaded
      return;
    }
    
    ArrayList userRoles = new ArrayList();
    roleMap = new HashMap();
    Iterator userGroups = getUserGroups().iterator();
    UserGroup group;
    while (userGroups.hasNext()) {
      group = (UserGroup) userGroups.next();
      try {
        Iterator userRolesIterator = group.getUserRoles().iterator();
        UserRole role;
        while (userRolesIterator.hasNext()) {
          role = (UserRole) userRolesIterator.next();
          userRoles.add(role);
          roleMap.put(role.getName(), role);
        }
      }
      catch (Exception e) {
        log.error("Error getting user roles", e);
      }
    }
    roles = userRoles;
    return;
  }
  
  /* (non-Javadoc)
   * @see com.galtaren.user.User#isAdmin()
   */
  public boolean isAdmin() {
	// Returns true on the first permission whose name is in the admin permission set; loads both
	// the user's permissions and that set on first use.
	Iterator permissions = getUserPermissions().iterator();
	UserPermission permission;
	while (permissions.hasNext()) {
	  permission = (UserPermission) permissions.next();
	  if (getAdminPermissions().contains(permission.getName())) {       
		return true;
	  }
	}
	return false;  
  }
  
  /* (non-Javadoc)
   * @see com.galtaren.user.User#hasPermission(java.lang.String)
   */
  public boolean hasPermission(String permissionName) {
	// A null name returns false without loading the permissions.
	if (permissionName == null) {
	  return false;
	}
	
	// Called for its side effect of building permissionMap before the lookup below.
	getUserPermissions();
	
	if (log.isDebugEnabled()) {
	    log.debug(new StringBuilder(200).append("UserC.hasPermission.DEBUG : user=").append(this)
	                    .append(",permissionMap=").append(permissionMap)
	                    .append(",hasPermission=").append(permissionMap.get(permissionName))
	                    .append(",permissions=").append(permissions!=null?permissions.size():0).toString());
	}
	return permissionMap.get(permissionName) != null;
  }

  public boolean hasRole(String roleName) {
    if (roleName == null) {
      return false;
    }
    // A null name returns false without loading the roles.
    getUserRoles(); // ensure that Map is initialized
    return roleMap.get(roleName) != null;
  }
  
  private Collection getAdminPermissions() {
	if (adminPermissions == null) {
	  loadAdminPermissions();
	}
	return adminPermissions;
  }

  // Builds the admin set from the names returned by the persistence MBean; the check under the
  // lock keeps it to one build.
  private synchronized void loadAdminPermissions() {
	if (adminPermissions != null) {
	  return;  
	}
	adminPermissions = new HashSet();
    String[] permissions = 
      PersistenceFactory.getPersistenceMBean().getPersistenceReferenceDataUpdatePermissions();
    for (int i = 0; i < permissions.length; i++) {
      adminPermissions.add(permissions[i]);
      if (log.isDebugEnabled()) {
        log.debug("UserC: Load admin permission: " + permissions[i]);
      }
    }
    return;
  }
  
  public void setFirstName(String aName) {
    // Without a contact the name is silently not stored.
    if (getContact() != null) {
      getContact().setFirstName(aName);
    }
  }

  public void setLastLogin(IdcDateTime aDateTime) {
    // Converts to a Timestamp through the JDK date; null clears the stored value.
    lastLogin = 
        (aDateTime != null) ? new Timestamp(aDateTime.asJdkDate().getTime()) : null;
  }

  public void setLastLogout(IdcDateTime aDateTime) {
    lastLogout = 
        (aDateTime != null) ? new Timestamp(aDateTime.asJdkDate().getTime()) : null;
  }
  
  
  /**
   * Setter for last login date.
   * 
   * @param aDate Date value for new last login 
   */
  public void setLastLoginDate(Date aDate) {
    lastLogin = (aDate != null) ? new Timestamp(aDate.getTime()) : null;
  }

  /**
   * Setter for last logout date.
   * 
   * @param aDate Date value for new last logout 
   */
  public void setLastLogoutDate(Date aDate) {
    lastLogout = (aDate != null) ? new Timestamp(aDate.getTime()) : null;
  }
  
  public void setOrganization(Organization anOrganization) {
    organization.setValue(anOrganization);
  }

  public void setTitle(String aTitle) {
    if (getContact() != null) {
      getContact().setTitle(aTitle);
    }
  }

  public void setUserClassification(UserClassification aUserClassification) 
      throws IdcIllegalArgumentException {
    // Null is rejected with IdcNullArgumentException; the holder is created on the first accepted
    // value.
    if (aUserClassification == null) {
      throw new IdcNullArgumentException(UserClassification.class);
    }
    if (userClassification == null) {
      userClassification = new ValueHolder();
    }
    userClassification.setValue(aUserClassification);
  }

  // Replaces the contents of the user groups; null leaves them empty. Removed groups are not told
  // through removeUser, and cached permissions and roles stay until resetPermissions.
  public void setUserGroups(Collection newUserGroups) 
      throws UserAdminException, RemoteException {
    getUserGroups().clear();
    if (newUserGroups != null) {
      getUserGroups().addAll(newUserGroups);
    }
  }

  private void clearUserGroups() throws UserAdminException, RemoteException {
    getUserGroups().clear();
  }

  // Null is ignored; only the user's side is updated, whereas removeUserGroup also updates the
  // group.
  public void addUserGroup(UserGroup aUserGroup) {
    if (aUserGroup != null) {
      getUserGroups().add(aUserGroup);
    }
  }

  public void removeUserGroup(UserGroup aUserGroup) {
    if (aUserGroup != null) {
      getUserGroups().remove(aUserGroup);
      aUserGroup.removeUser(this);
    }
  }


  // Linear scan returning the first group whose short name equals the argument; a null name
  // matches nothing and gives null.
  public UserGroup getUserGroup(String name) {
    Iterator it = getUserGroups().iterator();
    while(it.hasNext()) {
      UserGroup ug = (UserGroup) it.next();
      if (ug.getShortName().equals(name)) {
        return ug;
      }
    }
    return null;
  }

  // Removes the group found by that short name, if any, then adds ug, which need not carry that
  // name; a null ug only removes.
  public void setUserGroup(String name, UserGroup ug) {
    UserGroup oldgrp = getUserGroup(name);
    if (oldgrp != null) {
      getUserGroups().remove(oldgrp);
    }
    if (ug != null) {
      getUserGroups().add(ug);
    }
  }
  
  public String toString() {
    return "User " + getShortName();
  }
  

  /**
   * Dynamic users set their short name directly; other users go through the base class
   * @see com.galtaren.persistence.NamedEntity#setShortName(java.lang.String)
   */
  public void setShortName(String aName) {
    // A name change invalidates the cached full name.
    this.fullName = null;
	// For dynamic users (classification equal to DYNAMIC_USER_CLSF) the name and the derived
	// caches fullyQualifiedName and toString are set here; all others go to the base class.
	if ( (getUserClassification() != null) && 
		  UserUtilC.DYNAMIC_USER_CLSF.equals(getUserClassification()))
	{
          this.shortName = aName;  		
         this.fullyQualifiedName = null; 
         this.toString = null; 
	} else {
          super.setShortName(aName);		
	} 
  }
  
  /**
   * User's Namespace is mutable
   * @see com.galtaren.persistence.Entity#setNamespace(com.galtaren.persistence.Namespace)
   */
  public void setNamespace(Namespace aNamespace) {
    // The full name includes the namespace, so its cache is cleared first.
    this.fullName = null;
    super.setNamespace(aNamespace);
  }
  
  
  public String getFullName() {
    if (this.fullName == null) {
      StringBuilder buf = new StringBuilder(70).append(getShortName());
      buf.append('@');
      Namespace ns = getNamespace();
      if (ns == null) {
        buf.append("MAIN");
      }
      else {
        Namespace nsMain = ns.getNamespace();
        buf.append(nsMain.getShortName()).append('.').append(ns.getShortName());
      }
      this.fullName = buf.toString();
    }
    return this.fullName;
  }

  protected boolean supportsCustomFieldFeature() { return true;}
  // Custom fields of users are created through UserFactory.
  public CustomField newCustomField(String aKey, Object aValue) {
    return UserFactory.newUserCustomField(aKey, aValue);
  }

  /** 
   * Returns the current account status.
   */
  public char getAccountStatus() {
    return accountStatus;
  }

  /** 
   * Sets the account status for this user.
   * @param status
   */
  public void setAccountStatus(char status) {
	accountStatus = status;
  }
  
  // 'V' and 'N' pass and 'D' is logged and rejected; any other status value also returns without
  // throwing.
  private void assertAccountStatus() throws UserAuthenticationException {
    if (accountStatus == 'V') { 
      return;
    }
    if (accountStatus == 'N') {
      // new accounts may log in
      return;
    }
    if (accountStatus == 'D') {
      log.warn("user " + getShortName() + " login attempt failed: account disableddisabled");
      throw new UserAuthenticationException("");
    }
  }
  
  public String getDigest() {
    return digest;
  }

  public void setDigest(String aDigest) {
    // Stores the digest as given, without adding it to the history or updating the modification
    // time and modifier.
    digest = aDigest;
  }
  
  public String getPasswordAnswer() {
	  // With no answer stored the empty string is returned; otherwise the decrypted value is
	  // computed once and cached in tAnswer.
	  if (answer == null) {
		  return "";
	  }
	  
	  if(tAnswer == null)
		  tAnswer = getDecryptedField(answer);
	  
	  return tAnswer;
  }
  
  public void setPasswordAnswer(String anAnswer) 
    throws IdcIllegalArgumentException {
	// Null clears both the stored and cached answer.
	if (anAnswer == null) {		
		answer = anAnswer;
		tAnswer = anAnswer;
	} else {
		// The limit applies after trimming, so 36 characters of text fail even with surrounding
		// spaces removed; the encrypted form is stored and the plain trimmed text is cached.
		anAnswer = anAnswer.trim();
		if (anAnswer.length() > 35) {
			throw new IdcIllegalArgumentException("Challenge answer length limit = 35");
		}
		answer = getEncryptedField(anAnswer);
		tAnswer = anAnswer;
	}
  }
  
  public String getPasswordQuestion() {
	  // Null is reported as the empty string.
	  return question == null ? "" : question;
  }
  
  public void setPasswordQuestion(String aQuestion) 
    throws IdcIllegalArgumentException {
    if (aQuestion == null) {      
        question = aQuestion;
    } else {
        // Questions are stored unencrypted, limited to 255 characters after trimming.
        aQuestion = aQuestion.trim();
        if (aQuestion.length() > 255) {
            throw new IdcIllegalArgumentException("Challenge question length limit = 255");
        }
    	question = aQuestion;
    }
  }  
  
  public IdcDateTime getPasswordLastTimeModified() {   
      // Null only if the field is cleared outside this class, since the constructor and
      // setPassword always set it.
      if (digestLastTimeModified == null) {
	    return null;
      }else {
	    return DateTimeFactory.newDateTime(digestLastTimeModified);
      }
  }
  
  public Date getPasswordLastDateModified() {   
      return digestLastTimeModified;
  }
  
  public boolean isPasswordSet() {
    // digest must be non-null here; only the constructor, setPassword and setDigest assign it.
    if (this.digest.length() == 0) {
      return false;
    } else {
      return true;
    }
  }
  
  public void setPassword(String password) 
    throws InvalidPasswordException {
    // The new digest is added to the history right away, so the history always ends with the
    // current password.
    digest = CryptC.encrypt(password);
    addOldPassword(digest); // add the new password to the history
    digestLastTimeModified = new Timestamp(new Date().getTime());
    // Only this counter is reset; failedLoginAttempts is left as it is.
    numberOfFailedAuthorizationAttempts = 0;
    
    // record the session user (if any) as the one who last modified the password
    User usr = getSessionContextUser();
    if (usr != null) {
  	  // The session user's registered object is preferred over the session copy; with no session
  	  // user nothing is recorded.
  	  setDigestLastModifiedBy(usr.getRegisteredObject()!= null ? (User)usr.getRegisteredObject() : usr);
    }    
  }

  public void verifyMD5Password(String password) 
    throws UserAuthenticationException {
    // A rejected account status throws before any password check.
    assertAccountStatus();

    try {
	  // On success the failure counter is reset; on any exception the clear-text check below is
	  // tried.
	  verifyMD5Password(password, digest);
	  numberOfFailedAuthorizationAttempts = 0;
    } catch (Exception e) {
      // try verifying password clearText
      verifyPassword(password, digest);
    }
  }

  /**
   * verifies clear-text password text against the stored digest
   */
  public void verifyPassword(String password) 
    throws UserAuthenticationException {
    // Status is checked outside the try, so a rejected status is not counted as a failed attempt.
    assertAccountStatus();
 
    try {
      verifyPassword(password, digest);
      numberOfFailedAuthorizationAttempts = 0;
    } catch (Exception e) {
      // Each mismatch increments the counter and logs the running total before throwing with an
      // empty message.
      numberOfFailedAuthorizationAttempts++;
      log.warn("user " + getShortName() + " login attempt failed due to invalid password - " + 
         "total number of failed attempts :" + numberOfFailedAuthorizationAttempts);
      throw new UserAuthenticationException("");
    }
  }

  /** Verifies an MD5 HASH text against supplied encrypted password */ 
  public static void verifyMD5Password(String encryptedMD5Text, String encryptedPassword) 
      throws UserAuthenticationException {
      // A null MD5 text fails without calling CryptC.
      if ((encryptedMD5Text != null) && 
          CryptC.validateMD5(encryptedMD5Text, encryptedPassword)) {
        return;
      }
      throw new UserAuthenticationException("");
  }

  /** Verifies clear-text variant of password against supplied encrypted password */ 
  public static void verifyPassword(String clearText, String encryptedPassword) 
    throws UserAuthenticationException {
    // A null clear text fails without calling CryptC.
    if ((clearText == null) || 
        !CryptC.validate(clearText, encryptedPassword)) {
      throw new UserAuthenticationException("");
    }  	
  }
  
  /**
  * Append the new password in the history list (old password). If the number of
  * password exceed the "high limit", then remove the oldest password.
  * @param encryptedPassword
  */
  private void addOldPassword(String encryptedPassword) {
    // The while loop drops as many oldest entries as needed, so a smaller configured length trims
    // the history in one call; for example with length 5 and history "a b c d e", adding f removes
    // a and stores "b c d e f".
    List pwds = getOldPasswords();
    while (pwds.size() >= getPasswordHistoryLength()) {
      pwds.remove(0);
    }
    pwds.add(encryptedPassword);
    oldDigests = "";
    for (int i=0; i<pwds.size(); i++) {
      String pwd = (String)pwds.get(i);
      if (i>0) {
	    oldDigests += " ";
      }
      oldDigests += pwd;
    }
  }
  
  
  /**
   * @see com.galtaren.user.User#getOldPasswords()
   */
  public List getOldPasswords() {
    // Parses the space-separated history into a new list, oldest first; a null or empty history
    // gives an empty list.
    List result = new ArrayList();
    if (oldDigests!=null) {	
      StringTokenizer st = new StringTokenizer(oldDigests, " ");
   	  while (st.hasMoreTokens()) {
   	    String pwd = st.nextToken();
   	    result.add(pwd);
   	  }
    }
    return result;
  }

  public int getNumberOfFailedAuthorizationAttempts() {
    return numberOfFailedAuthorizationAttempts;
  }
  
  // -1 means not yet read; the value is read once per class and then shared by all users.
  private static int PASSWORD_HISTORY_LENGTH = -1;
  
  private int getPasswordHistoryLength() {
    if (PASSWORD_HISTORY_LENGTH == -1) {
      String propertyFileName = "com.galtaren.user.User";
	  // Any failure, whether a missing bundle, a missing key or a non-integer value, is logged and
	  // falls back to 5.
	  try {
        ResourceBundle rb = PropertyResourceBundle.getBundle(propertyFileName);
        String s = rb.getString("User.PasswordHistory.Length");
			  PASSWORD_HISTORY_LENGTH = Integer.parseInt(s);
			  log.info("User: setting user password history length to " + PASSWORD_HISTORY_LENGTH);
	   } catch (Throwable e) {
		    log.error("User: error when reading com.galtaren.user.User.properties", e);
		    // when no value is found use 5 has default value
		    PASSWORD_HISTORY_LENGTH = 5;
	   }
    }
    return PASSWORD_HISTORY_LENGTH;
  }

  /* (non-Javadoc)
   * @see com.galtaren.user.User#getAcceptedLegalAgreement()
   */
  public LegalAgreement getAcceptedLegalAgreement() {
    // Null while the holder has not been created by the setter.
    return (acceptedLegalAgreement != null) ? (LegalAgreement) acceptedLegalAgreement.getValue() : null;
  }

  public void setAcceptedLegalAgreement(LegalAgreement aLegalAgreement) {
    // The holder is created on the first set.
    if (acceptedLegalAgreement == null) {
      acceptedLegalAgreement = new ValueHolder();
    }
    acceptedLegalAgreement.setValue(aLegalAgreement); 
  }
  
  public LegalAgreement getPendingLegalAgreement() {
    return (pendingLegalAgreement != null) ? (LegalAgreement) pendingLegalAgreement.getValue() : null;
  }
  
  public void setPendingLegalAgreement(LegalAgreement aLegalAgreement) {
    // The holder is created on the first set.
    if (pendingLegalAgreement == null) {
      pendingLegalAgreement = new ValueHolder();
    }
    pendingLegalAgreement.setValue(aLegalAgreement); 
  }

  public int getConnectionMode() {
    return connectionMode;
  }

  public void setConnectionMode(int aMode) {
    this.connectionMode = aMode;
  }

  /**
   * @return is the user inactivation exempt
   */
  public boolean isAutoInactivationExempt() {
    return autoInactivationExempt;
  }

  /**
   * void setAutoInactivationExempt(java.lang.boolean exempt)
   * @param exempt whether it is exempt
   */
  public void setAutoInactivationExempt(boolean exempt) {
    autoInactivationExempt = exempt;
  }

  /**
   * @return is the user password expiry exempt
   */
  public boolean isPasswordExpiryExempt() {
    return passwordExpiryExempt;
  }

  /**
   * void setPasswordExpiryExempt(java.lang.boolean exempt)
   * @param exempt whether it is exempt
   */
  public void setPasswordExpiryExempt(boolean exempt) {
    passwordExpiryExempt = exempt;
  }

  /**
   * @return is the user exempted for failed login attempts
   */
  public boolean isMaxFailedLoginAttemptsExempt() {
    return maxFailedLoginAttemptsExempt;
  }

  /**
   * @param maxFailedLoginAttemptsExempt
   */
  public void setMaxFailedLoginAttemptsExempt(
      boolean maxFailedLoginAttemptsExempt) {
    this.maxFailedLoginAttemptsExempt = maxFailedLoginAttemptsExempt;
  }

  /**
   * @return is the fields of this object are encrypted in database
   */
  public boolean isEncFields() {
      return encFields;
  }

  /**
   * @param encFields    whether the fields of this object to be encrypted
   *                   in database or not
   */
  public void setEncFields(boolean encFields) {
      this.encFields = encFields;
  }

  public Date getLastFailedLoginDate() {
    return lastFailureLogin;
  }
  
  public void setLastFailedLoginDate(Date aDate) {
      this.lastFailureLogin = (aDate != null) ? new Timestamp(aDate.getTime()) : null;
  }
  
  /**
   * @return  the number of failed login attempts for this user.
   */
  public int getFailedLoginAttempts() {
    // Counter maintained only by the setter, increment and reset methods, separately from
    // numberOfFailedAuthorizationAttempts.
    return failedLoginAttempts;
  }

  /**
   * reset failedLoginAttempts.
   */
  public void resetFailedLoginAttempts() {
    this.failedLoginAttempts = 0;
  }
  
  /**
   * @param _failedLoginAttempts  set the number of failed login attempts for this user.
   */
  public void setFailedLoginAttempts(int _failedLoginAttempts) {
    this.failedLoginAttempts = _failedLoginAttempts;
  }

  /**
   * increases the number of failed login attempts for this user by 
   * one.
   */
  public void incFailedLoginAttempts() {
    this.failedLoginAttempts++;
  }

  /* (non-Javadoc)
   * @see com.galtaren.user.User#getDigestLastModifiedBy()
   */
  public User getDigestLastModifiedBy() {
	return (User) digestLastModifiedBy.getValue();
  }
  
  /* (non-Javadoc)
   * @see com.galtaren.user.User#setDigestLastModifiedBy(com.galtaren.user.User)
   */
  public void setDigestLastModifiedBy(User usr) {
	digestLastModifiedBy.setValue(usr);
  }
  
  /* (non-Javadoc)
   * @see com.galtaren.user.User#getStatusLastModifiedBy()
   */
  public User getStatusLastModifiedBy() {
	return (User) statusLastModifiedBy.getValue();
  }
  
  /* (non-Javadoc)
   * @see com.galtaren.user.User#setStatusLastModifiedBy(com.galtaren.user.User)
   */
  public void setStatusLastModifiedBy(User usr) {
	statusLastModifiedBy.setValue(usr);
  }
  
  /**
   * changes the status for this entity and records the current session user (if any)
   * as the one who last modified the status
   */
  public void setStatus(char aStatus) {
	// The modifier is recorded only after the base class has changed the status.
	super.setStatus(aStatus);
	// A failed session lookup returns null, so the status change still succeeds without recording
	// a modifier.
	User usr = getSessionContextUser();
    if (usr != null) {
      setStatusLastModifiedBy(usr.getRegisteredObject()!= null ? (User)usr.getRegisteredObject() : usr);
    }
  }
  
  /**
   * dynamic users return themselves; others defer to {@link NamedEntityC#getRegisteredObject}
   * @see com.galtaren.persistence.Entity#getRegisteredObject()
   */
  public Entity getRegisteredObject() {
	// Dynamic users are detected with the same classification test used in setShortName.
	if ((getUserClassification() != null) &&
	   UserUtilC.DYNAMIC_USER_CLSF.equals(getUserClassification())) {
      return this;		
	}
	return super.getRegisteredObject();
  }
  
  // Touches each lazy value so it is loaded now rather than on later access.
  public void initTransients() {
    super.initTransients();
    getCustomFields();
    getExternalSystemIds();
    // The empty string is not null, so this call loads the permissions and builds permissionMap.
    hasPermission(""); // ensures map is populated
    getOrganization();
    getDefaultDealingEntity();
    getDefaultSEFDealingEntity();
    getDisplayPreference();
    this.dfxRole = getDirectFXRole();
    this.defaultLegalEntity = getDefaultLegalEntity();
  }
  
  /** @return The default dealing entity for the user */
  public LegalEntity getDefaultDealingEntity(){
	  // Reads the volatile cache once into a local; a null result is not cached, so the lookup
	  // repeats on each call until a value exists.
	  LegalEntity le = defaultLegalEntity;
	  if(le == null ){
		  le = getDefaultLegalEntity();
		  defaultLegalEntity = le;
	  }
	  return le;
  }
  
  // The holder is created if absent, and the cache is cleared so the next getDefaultDealingEntity
  // returns the new entity.
  public void setDefaultDealingEntity(LegalEntity legalEntity){
    if (defaultDealingEntity == null) {
      defaultDealingEntity = new ValueHolder();
    }
    defaultDealingEntity.setValue(legalEntity);
    defaultLegalEntity = null;
  }
  
  /** Returns the current session user (not necessarily the actual user),
   * if any in the current session context */
  private User getSessionContextUser() {
	// Errors are logged and turned into null so callers such as setPassword and setStatus still
	// complete.
	try {
      IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext(); 	
      return ctx != null ? (User) ctx.getUser() : null;
	} catch(Exception e) {
	  log.error("UserC.getSessionContextUser.ERROR : Exception while getting the session user. this=" + this, e);
	  return null;
    }  
  }
  // The holder's entity takes precedence; the custom field "DirectFX_DefaultDealingEntity" is used
  // only when the holder is absent or empty.
  private LegalEntity getDefaultLegalEntity(){
	  return (defaultDealingEntity != null && defaultDealingEntity.getValue() != null) ? 
			  (LegalEntity) defaultDealingEntity.getValue() : (LegalEntity) getCustomFieldValue("DirectFX_DefaultDealingEntity");  
  }

  /**
   * returns the decrypted long name; when longName is null or empty, shortName is returned
   * @see com.galtaren.persistence.NamedEntity#getLongName()
   */
  public String getLongName() {		 
      if ((longName == null) || (longName.length() == 0)) {
        return getShortName();
      }	
     // The decrypted value is cached until setLongName or resetTransients.
     if(tLongName == null)
       tLongName = getDecryptedField(longName);
	 return tLongName;
  }
  
  /**
   * trims the long name and stores it encrypted
   * @see com.galtaren.persistence.NamedEntityC#setLongName(java.lang.String)
   */
  public void setLongName(String aLongName) {
	// Null clears both the stored and cached long name.
	if (aLongName == null)	{
	  longName = aLongName;  
	  tLongName = aLongName;
	} else {
	   // The limit applies after trimming; for example " Jane " is stored encrypted from "Jane"
	   // and cached as "Jane".
	   aLongName = aLongName.trim();
	   if (aLongName.length() > 50) {
		  throw new IdcIllegalArgumentException("Long Name length limit = 50");
	   }
       longName = getEncryptedField(aLongName);
       tLongName = aLongName;
	}	
  }

  public boolean isExternalAuth() {
    return externalAuth;
  }

  public void setExternalAuth(boolean _externalAuth) {
    this.externalAuth = _externalAuth;
  }

  public UserPermissionClassification getDirectFXRole() {
	// A null role is not cached, so the lookup repeats until one is found.
	if(this.dfxRole == null){
	      this.dfxRole = getDFXRole();
	   }
    return this.dfxRole;
  }

  public void setDirectFXRole (UserPermissionClassification clsf) {
    // The holder is created if absent, and the cache is cleared so the next getDirectFXRole reads
    // the new value.
    if (directFXRole == null) {
      directFXRole = new ValueHolder();
    }
    directFXRole.setValue(clsf);
    this.dfxRole = null;
  }
  private UserPermissionClassification getDFXRole() {
      // The holder's value takes precedence; the custom field "DirectFX_Role" is used only when
      // the holder is absent or empty.
      return  (directFXRole != null && directFXRole.getValue() != null) ? 
    		  (UserPermissionClassification) directFXRole.getValue()  
    		  : (UserPermissionClassification) getCustomFieldValue("DirectFX_Role");
  }
  

  public String getSTPMappingExternalName() {
    return STPMappingExternalName;
  }

  public void setSTPMappingExternalName(String externalName) {
    this.STPMappingExternalName = externalName;
  }
  
  public String getSTPMappingExternalEmailAddress() {
    return STPMappingExternalEmailAddress;
  }

  public void setSTPMappingExternalEmailAddress(String emailAddress) {
    this.STPMappingExternalEmailAddress = emailAddress;
  }
  
  public String getSTPMappingExternalFullName() {
	return STPMappingExternalFullName;
  }

  public void setSTPMappingExternalFullName(String externalFullName) {
      this.STPMappingExternalFullName = externalFullName;	
  }
  
  public boolean isTradingEmailEnabled() {
	return tradingEmailEnabled;
  }

  public void setTradingEmailEnabled(boolean trdEmailEnabled ) {
	tradingEmailEnabled = trdEmailEnabled;
  }
 
  public boolean isEspTradeRequestEmailEnabled() {
	return espTradeRequestEmailEnabled;
  }

  public void setEspTradeRequestEmailEnabled(boolean espTradeReqEmailEnabled ) {
      espTradeRequestEmailEnabled = espTradeReqEmailEnabled;
    }
  
  public boolean isEspVerificationEmailEnabled() {
        return espVerificationEmailEnabled;
  }

  public void setEspVerificationEmailEnabled( boolean espVerifEmailEnabled ) {
        espVerificationEmailEnabled = espVerifEmailEnabled;
    }
  
  public boolean isEspRejectionEmailEnabled() {
        return espRejectionEmailEnabled;
  }

  public void setEspRejectionEmailEnabled( boolean espRejectEmailEnabled ) {
        espRejectionEmailEnabled = espRejectEmailEnabled;
  }
  
  public boolean isRfsRequestEmailEnabled() {
        return rfsRequestEmailEnabled;
  }

  public void setRfsRequestEmailEnabled( boolean rfsReqEmailEnabled ) {
        rfsRequestEmailEnabled = rfsReqEmailEnabled;
  }
  
  public boolean isRfsVerificationEmailEnabled() {
        return rfsVerificationEmailEnabled;
  }

  public void setRfsVerificationEmailEnabled( boolean rfsVerifEmailEnabled ) {
        rfsVerificationEmailEnabled = rfsVerifEmailEnabled;
  }

  public boolean isRfsRejectionEmailEnabled() {
        return rfsRejectionEmailEnabled;
  }

  public void setRfsRejectionEmailEnabled( boolean rfsRejectEmailEnabled ) {
        rfsRejectionEmailEnabled = rfsRejectEmailEnabled;
  }

  public boolean isRfsReqRejectionEmailEnabled() {
        return rfsReqRejectionEmailEnabled;
  }

  public void setRfsReqRejectionEmailEnabled( boolean rfsRequestRejectEmailEnabled ) {
        rfsReqRejectionEmailEnabled = rfsRequestRejectEmailEnabled;
  }
  
  public boolean isRfsTradeRequestEmailEnabled() {
        return rfsTradeRequestEmailEnabled;
  }

  public void setRfsTradeRequestEmailEnabled( boolean rfsTradeReqEmailEnabled ) {
        rfsTradeRequestEmailEnabled = rfsTradeReqEmailEnabled;
  }



  public String getSSN() {
	String ssn=null;
	// Null when no SSN is stored, either null or empty.
	if(encryptedSSN != null && !encryptedSSN.isEmpty()) 
	{
		 ssn = getDecryptedField(encryptedSSN);		
	}
    return ssn;
  }

  // Null or empty clears the stored SSN. A value containing '*' is ignored and leaves the stored
  // SSN unchanged, so a masked value from getDisplayedSSN such as "*****6789" never overwrites it.
  public void setSSN(String ssn) {
	  String tempSSN=null;
	  if(ssn != null && !ssn.isEmpty())
	  {
		if(!ssn.contains("*"))
		{  
		 tempSSN = getEncryptedField(ssn);
		 encryptedSSN = tempSSN;
		}
	   }
	  else
	  {
		encryptedSSN = tempSSN;
	  }	
  }

  public Date getDOB() {
	  String dob = null;  
	  Date tempDate = null;
	  // Null or empty stored text gives a null date.
	  if(encryptedDOB != null && !encryptedDOB.isEmpty())
	  {		   
		  dob = getDecryptedField(encryptedDOB);		  
	  }
	  if(dob != null) {
		  SimpleDateFormat dateFormat = new SimpleDateFormat(dobDatePattern);
		  if(dateFormat != null){
			  try {
				// Text that does not match yyyy-MM-dd surfaces as a RuntimeException wrapping the
				// ParseException.
				tempDate = dateFormat.parse(dob);
			  } catch (ParseException e) {
				 throw new RuntimeException(e);
			  }
		  }
	  }
	  
	  return tempDate;
  }

  public void setDOB(Date dob) {
	String tempDate = null;
	if(dob != null)
	{
		// Only the calendar date is kept, in the JVM's default time zone; for example a date of 4
		// July 2001 at 14:30 is stored encrypted from "2001-07-04". Null clears the stored value.
		SimpleDateFormat dateFormat = new SimpleDateFormat(dobDatePattern);
		if(dateFormat != null){
			tempDate= dateFormat.format(dob);
		    tempDate = getEncryptedField(tempDate);
		}
	}
    encryptedDOB = tempDate;
  }
  
  public String getEncryptedSSN(){
	  // Returns the stored form without decryption.
	  return encryptedSSN;
  }
  
  public void  setEncryptedSSN(String encssn){
	  encryptedSSN = encssn;
  }
  
  public String getEncryptedDOB(){
	  // Returns the stored form without decryption.
	  return encryptedDOB;
  }
  
  public void  setEncryptedDOB(String encDob){
	  encryptedDOB = encDob;
  }
  
  public String getDisplayedSSN(){
	  String ssn = getSSN();
	  String hiddenSSN=null;
	  // Only a trimmed SSN of exactly nine characters is masked, keeping the last four; for
	  // example "123456789" becomes "*****6789". Any other length, or no SSN, gives null.
	  if(ssn!=null && ssn.trim().length()==9)
	  {
		  hiddenSSN = ssn.trim().substring(5);
		  hiddenSSN = "*****" + hiddenSSN;
	  }
	  return hiddenSSN;
  }
  
  public LegalEntity getDefaultSEFDealingEntity() {
    
    // Unlike getDefaultDealingEntity there is no custom-field fallback and no cache.
    return  (this.defaultSEFDealingEntity != null && this.defaultSEFDealingEntity.getValue() != null) ?
        (LegalEntity)this.defaultSEFDealingEntity.getValue() : null;
  }
  
  public void setDefaultSEFDealingEntity(LegalEntity legalEntity) {
      this.defaultSEFDealingEntity.setValue(legalEntity);
  }
  
}
