/*
 * Creates user-domain objects and looks up users and namespaces, caching what it finds. Each
 * static newX method calls a protected _newX method on the shared `current` instance, so a
 * subclass assigned to that non-final static field can supply other implementations. _getUser
 * checks the users map first. On a miss or a refresh it resolves the namespace, reads the user
 * from the database or from the cached organization, applies status checks, and caches the hit.
 * _loadUsers and _reInitializeUsers fill the users map from every persisted user; the
 * configuration bean and the password generator are created lazily on first request.
 */
package com.galtaren.user;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.SortedRelationship;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.persistence.util.LogUtil;
import com.galtaren.user.config.UserMBean;
import com.galtaren.util.Factory;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * This factory is responsible for retrieving User objects and its components.
 * New instances are also generated within this class based on subclasses of
 * the User implementations. It is also responsible for caching user
 * hierarchy and components.
 */
public class UserFactory extends Factory {
	/**
	 * Shared instance behind every static method; the instance maps and lazily built helpers below
	 * all belong to it.
	 */
	protected static UserFactory current = new UserFactory();
	/**
	 * Public character limits for user, contact and challenge fields; nothing in this class checks
	 * values against them.
	 */
	public static final int USER_FIRST_NAME_LENGTH_LIMIT = 255;
	public static final int USER_TITLE_LENGTH_LIMIT = 35;
	
	public static final int CONTACT_ADDRESS_LENGTH_LIMIT = 45;
	public static final int CONTACT_EMAIL_ADDRESS_LENGTH_LIMIT = 64;
	public static final int CONTACT_FAX_LENGTH_LIMIT = 20;
	public static final int CONTACT_PHONE_LENGTH_LIMIT = 20;
	
	public static final int CHALLENGE_QUESTION_LENGTH_LIMIT = 255;
	public static final int CHALLENGE_ANSWER_LENGTH_LIMIT = 35;


	/**
	 * Returns a new Contact instance.
	 */
	protected Contact _newContact() {
		return new ContactC();
	}
	protected ContactClassification _newContactClassification() {
		return new ContactClassificationC();
	}
	protected Organization _newOrganization() {
		return new OrganizationC();
	}
	protected OrganizationContact _newOrganizationContact() {
		return new OrganizationContactC();
	}
	protected UserClassification _newUserClassification() {
		return new UserClassificationC();
	}
	protected UserContact _newUserContact() {
		return new UserContactC();
	}
	protected UserGroup _newUserGroup(String userGroupName) {
		return new UserGroupC(userGroupName);
	}
	protected UserPermission _newUserPermission(String userPermissionName) {
		return new UserPermissionC(userPermissionName);
	} 
	protected DisplayPreference _newDisplayPreference() {
		return new DisplayPreferenceC();
	}
	protected UserRole _newUserRole(String userRoleName) {
		return new UserRoleC(userRoleName);
	} 
	/**
	 * Static creators only forward to the protected method on `current`, so an override of the
	 * _new method changes what every caller receives.
	 */
	static public Contact newContact() {
		return current._newContact();
	}
	static public ContactClassification newContactClassification() {
		return current._newContactClassification();
	}
	static public Organization newOrganization() {
		return current._newOrganization();
	}
	static public OrganizationContact newOrganizationContact() {
		return current._newOrganizationContact();
	}
	static public UserClassification newUserClassification() {
		return current._newUserClassification();
	}
	static public UserContact newUserContact() {
		return current._newUserContact();
	}
	static public UserGroup newUserGroup(String userGroupName) {
		return current._newUserGroup(userGroupName);
	}
	static public UserPermission newUserPermission(String userPermissionName) {
		return current._newUserPermission(userPermissionName);
	}
	static public DisplayPreference newDisplayPreference() {
		return current._newDisplayPreference();
	}
	static public UserRole newUserRole(String userRoleName) {
		return current._newUserRole(userRoleName);
	}
	/**
	 * Returns a new user custom field instance.
	 */
	protected CustomField _newUserCustomField() {
		return new UserCustomFieldC();
	}
	static public CustomField newUserCustomField() {
		return current._newUserCustomField();
	}
	protected CustomField _newUserCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return new UserCustomFieldC(aKey, aValue);
	}
	static public CustomField newUserCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return current._newUserCustomField(aKey, aValue);
	}
	protected CustomField _newUserGroupCustomField() {
		return new UserGroupCustomFieldC();
	}
	static public CustomField newUserGroupCustomField() {
		return current._newUserGroupCustomField();
	}
	protected CustomField _newUserGroupCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return new UserGroupCustomFieldC(aKey, aValue);
	}
	static public CustomField newUserGroupCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return current._newUserGroupCustomField(aKey, aValue);
	}
	protected CustomField _newUserPreferenceCustomField() {
		return new UserPreferenceCustomFieldC();
	}
	static public CustomField newUserPreferenceCustomField() {
		return current._newUserPreferenceCustomField();
	}
	protected CustomField _newUserPreferenceCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return new UserPreferenceCustomFieldC(aKey, aValue);
	}
	static public CustomField newUserPreferenceCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return current._newUserPreferenceCustomField(aKey, aValue);
	}

	protected CustomField _newOrganizationCustomField() {
		return new OrganizationCustomFieldC();
	}
	static public CustomField newOrganizationCustomField() {
		return current._newOrganizationCustomField();
	}
	protected CustomField _newOrganizationCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return new OrganizationCustomFieldC(aKey, aValue);
	}
	static public CustomField newOrganizationCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return current._newOrganizationCustomField(aKey, aValue);
	}
	protected User _newUser(String userName) {
		return new UserC(userName);
	}
	static public User newUser(String userName) {
		return current._newUser(userName);
	}
	
	/**
	 * Default lookup: uses the cache when it has the user, reads the database otherwise, and
	 * returns only active users in active organizations.
	 */
	public static User getUser(String userFullName) {
		return current._getUser(userFullName, false, true, false);
	}
	/**
	 * Cache keyed by the name string exactly as callers passed it, plus the full and fully
	 * qualified names added by _loadUser. It is concurrent because lookups read it without
	 * locking, and _reInitializeUsers replaces it wholesale.
	 */
	private Map<String,User> users = new ConcurrentHashMap<String,User>(100);

	public static User getUser(String userFullName, boolean shdRefresh) {
		return current._getUser(userFullName, shdRefresh, true, false);
	}

	public static User getUser(String userFullName, boolean shdRefresh,
			boolean onlyActive) {
		return current._getUser(userFullName, shdRefresh, onlyActive, false);
	}

	public static User getUser(String userFullName, boolean shdRefresh,
			boolean onlyActive, boolean checkCacheOnly) {
		return current._getUser(userFullName, shdRefresh, onlyActive,
				checkCacheOnly);
	}

	/**
	 * Never reads the database: a name missing from the cache yields null.
	 */
	public static User getCachedUser(String userFullName, boolean onlyActive) {
		return current._getUser(userFullName, false, onlyActive, true);
	}

	/**
	 * Returns null for null names, over-long names, unknown namespaces, users not found, and (when
	 * onlyActive) inactive users or organizations. A cache hit without refresh is answered from
	 * the map alone; otherwise the user is read from the database or the cached organization, and
	 * active results are stored back under userFullName.
	 */
	protected User _getUser(String userFullName, boolean shdRefresh,
			boolean onlyActive, boolean checkCacheOnly) {
		// The literal "null@null" is treated like a null name. At debug level a new Exception is
		// logged only so that the caller's stack trace appears in the log.
		if (userFullName == null || "null@null".equals(userFullName)) {
			if (log.isDebugEnabled()) {
				Exception e = new Exception(
						"UserFactory: unable to retrieve null user.");
				log.debug("UserFactory._getUser : unable to retrieve null user="
						+ userFullName, e);
			} else if (log.isInfoEnabled()) {
				log.info("UserFactory._getUser : unable to retrieve null user="
						+ userFullName);
			}
			return null;
		}
		User user = users.get(userFullName);
		// An inactive cached user becomes null here, but its entry is not removed and no database
		// read is tried; with checkCacheOnly false the method still falls through to return this
		// null.
		if (user != null && !shdRefresh) {
			if (onlyActive) {
				if (user.getStatus() != 'A'
						|| user.getOrganization() == null
						|| user.getOrganization().getStatus() != 'A') {
					user = null;
					log.warn("UserFactory: " + userFullName
							+ " user or his organiztion is inactive.");
				}
			}
			if (checkCacheOnly) {
				return user;
			}
		} else {
			// If the method is just checking only the cache and user is not
			// found in the cache then avoid doing a database retrieval.
			if (checkCacheOnly) {
				// Reached on a miss, which returns null, or when a refresh was asked for on a
				// cached user, which returns that cached user without the active checks.
				return user;
			}

			// Extract the namespace and shortname from it.
			int pos = userFullName.indexOf('@');
			String userShortName = null, namespaceStr = null;
			if (pos > 0) {
				userShortName = userFullName.substring(0, pos).trim();
				namespaceStr = userFullName.substring(pos + 1).trim();
			} else {
				userShortName = userFullName.trim();
				namespaceStr = "MAIN";
			}
			
		    // Validate the username and namespace values.
		    if (userShortName.length() > getUserMBean().getUserAuthenticationValidationMaxShortNameLength() || namespaceStr.length() > getUserMBean().getUserAuthenticationValidationMaxNamespaceLength()) {
		      String errorMessage =
		        new StringBuilder(200).append("UserFactory.getUser.ERROR : shortname ")
		                .append("or namespace exceeded maximum length. ")
		                .append("userFullName=")
		                .append(userFullName)
		                .toString();
		      log.error(errorMessage);
		      return null;
		    }
		    
			long t0 = System.currentTimeMillis();
			
			// On failure this returns the current value of user: the cached entry when refreshing
			// a cached user, and null otherwise.
			Namespace ns = getNamespace(namespaceStr);
			if (ns == null) {
				log.error("UserFactory: error retrieving user " + userFullName
						+ " from database due to invalid namespace");
				return user;
			}
			Organization userOrg = null;
			if (namespaceStr != null) {
				// The organization is looked up by the namespace string; when found and database
				// queries are disabled, it supplies the user directly.
				userOrg = ReferenceDataCacheC.getInstance().getOrganization(
						namespaceStr);
			}

			// Query the database when enabled or when the organization is not
			// cached; otherwise look the user up in the organization.
			if (getUserMBean().isUserDatabaseQueryEnabled()
					|| userOrg == null) {
				try {
					ExpressionBuilder eb = new ExpressionBuilder();
					Expression snExpr = eb.get("shortName").equal(userShortName);
					Expression nsExpr = eb.get("namespace").equal(ns);
					// Object ID 1 is the parent that getNamespace(Collection) requires for
					// top-level namespaces. For any other namespace, users whose namespace is a
					// direct child of ns also match.
					if(ns.getObjectID() != 1L) {
						nsExpr = nsExpr.or(eb.get("namespace").get("namespace").equal(ns));
					}
					// Matches the short name in the namespace (or a child namespace);
					// ReadObjectQuery returns a single object even if several rows match.
					Expression expr = snExpr.and(nsExpr);
					ReadObjectQuery query = new ReadObjectQuery();
					query.setReferenceClass(com.galtaren.user.User.class);
					query.setSelectionCriteria(expr);
					// The refresh hint is set on this query object, which the read below executes.
					if (shdRefresh) {
						// refreshIdentityMapResult makes EclipseLink overwrite the session's
						// cached copy with the row just read, instead of returning the object it
						// already holds.
						query.refreshIdentityMapResult();
					}
					user = (User) PersistenceFactory.newSession().executeQuery(query);
					// The switch only selects the log message format; both branches log the
					// elapsed time since t0.
					if (LogUtil.getSwitch()) {
						log.info(new StringBuilder(200).append("UF.getUser : ")
								.append("DB_QUERY").append(" for the user=")
								.append(userFullName).append(",userOrg=")
								.append(userOrg).append(",timeTaken=")
								.append((System.currentTimeMillis() - t0))
								.toString());
					} else {
						log.info("UF.getUser : database query for the user="
								+ userFullName + ",userOrg=" + userOrg
								+ ",timeTaken="
								+ (System.currentTimeMillis() - t0) + "");
					}
				} catch (Exception e) {
					// A failed query is only logged; user keeps whatever value it had before the
					// query and passes through the checks below.
					log
							.error("UserFactory: error retrieving user "
									+ userFullName + " from database", e);
				}
			} else {
				// Organization path: no query is built, and the refresh is delegated to IdcUtilC
				// only when a user was found.
				user = userOrg.getUser(userShortName);
				if(user != null && shdRefresh) user = (User) IdcUtilC.refreshObject(user);
			}
			// Active means status 'A' for the user and a non-null organization with status 'A'. A
			// result rejected here is not cached, but any older entry under the same key stays.
			// With onlyActive false, every found user is cached.
			if (user != null) {
				if (user.getStatus() != 'A' && onlyActive) {
					log.info("UF.getUser : user " + userFullName
							+ " found, but user is inactive");
					user = null;
				} else {
					if ((user.getOrganization() == null
							|| user.getOrganization().getStatus() != 'A')
							&& onlyActive) {
						log
								.info("UF.getUser : user "
										+ userFullName
										+ " found, but his organization is inactive");
						user = null;
					} else
						users.put(userFullName, user);
				}
			}
		}
		return user;
	}

	/**
	 * Resolves a dotted namespace path such as "ABC.PQR" to its Namespace, using the cache first.
	 */
	public static Namespace getNamespace(String namespaceName) {
		return current._getNamespace(namespaceName);
	}
	/**
	 * Keyed by the full dotted name as given; only non-null results are stored, and nothing in
	 * this class removes entries.
	 */
	private Map<String,Namespace> namespaces = new ConcurrentHashMap<String,Namespace>(100);

	protected Namespace _getNamespace(String namespaceName) {
		Namespace result = namespaces.get(namespaceName);
		if (result != null) {
			// An inactive cached namespace yields null without a new database read, and its entry
			// stays cached.
			if (result.getStatus() != 'A') {
				result = null;
			}
		} else {
			// Handle namespace like ABC.PQR.XYZ
			ArrayList<String> nsShortNames = new ArrayList<String>();
			// "ABC.PQR.XYZ" becomes ["ABC","PQR","XYZ"]. StringTokenizer skips empty tokens, so
			// "A..B" gives ["A","B"] and "..." gives an empty list, which the walk turns into
			// null.
			if (namespaceName.indexOf('.') == -1) {
				nsShortNames.add(namespaceName);
			} else {
				StringTokenizer tokens = new StringTokenizer(namespaceName, ".");
				while (tokens.hasMoreTokens()) {
					String ns = tokens.nextToken();
					nsShortNames.add(ns);
				}
			}
			result = getNamespace(nsShortNames);
			if (result != null) {
				namespaces.put(namespaceName, result);
			}
		}
		return result;
	}
	/**
	 * Walks the path from the top: each level must be an active namespace with that short name
	 * whose parent is the previous level, or object ID 1 for the first level. Returns the last
	 * level's namespace. It returns null for an empty list or when a level is missing, and the
	 * level reached so far if a query throws.
	 */
	private Namespace getNamespace(Collection<String> namespaces) {
		Namespace result = null;
		String nsName = null;
		Namespace parent = null;
		try {
			for (String ns : namespaces) {
				nsName = ns;
				ExpressionBuilder eb = new ExpressionBuilder();
				Expression statusExpr = eb.get("status").equal('A');
				Expression snExpr = eb.get("shortName").equal(ns);
				Expression nsExpr = null;
				if(parent == null) {
					// First level: the parent must have object ID 1, matching the special case in
					// _getUser.
					nsExpr = eb.get("namespace").get("objectID").equal(1);
				} else {
					nsExpr = eb.get("namespace").get("objectID").equal(parent.getObjectId());
				}
				Expression expr = snExpr.and(statusExpr).and(nsExpr);
				ReadObjectQuery query = new ReadObjectQuery();
				query.setReferenceClass(com.galtaren.persistence.Namespace.class);
				query.setSelectionCriteria(expr);
				// The namespace is read with the expression directly; each level opens its own
				// session through PersistenceFactory.
				result = (com.galtaren.persistence.Namespace) PersistenceFactory
						.newSession().readObject(
								com.galtaren.persistence.Namespace.class,
								expr);
				// If one level is not found, the walk stops and no namespace is returned.
				if (result == null) {
					break;
				}
				// The level just found becomes the parent filter for the next short name.
				parent = result;
			}
		} catch (Exception e) {
			log.error("UserFactory: error retrieving namespace " + nsName
					+ " with parent " + parent + " from database", e);
		}
		return result;
	}
	static public OrganizationGroup newOrganizationGroup() {
		return current._newOrganizationGroup();
	}
	protected OrganizationGroup _newOrganizationGroup() {
		return new OrganizationGroupC();
	}
	/**
	 * Sorted organization entries pair an int key with an Organization.
	 */
	static public SortedRelationship<Organization> newSortedOrganization() {
		return current._SortedOrganization();
	}
	protected SortedRelationship<Organization> _SortedOrganization() {
		return new SortedOrganizationC();
	}
	static public SortedRelationship<Organization> newSortedOrganization(int aKey, Organization aValue) {
		return current._SortedOrganization(aKey, aValue);
	}
	protected SortedRelationship<Organization> _SortedOrganization(int aKey, Organization aValue) {
		return new SortedOrganizationC(aKey, aValue);
	}
	protected com.galtaren.persistence.ExternalSystemId _newExternalSystemId() {
		return new UserExternalSystemIdC();
	}
	static public com.galtaren.persistence.ExternalSystemId newExternalSystemId() {
		return current._newExternalSystemId();
	}


	protected CustomField _newUserMessageCustomField() {
		return new UserMessageCustomFieldC();
	}
	static public CustomField newUserMessageCustomField() {
		return current._newUserMessageCustomField();
	}
	protected CustomField _newUserMessageCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return new UserMessageCustomFieldC(aKey, aValue);
	}
	static public CustomField newUserMessageCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return current._newUserMessageCustomField(aKey, aValue);
	}
	static public UserMessage newUserMessage() {
		return current._newUserMessage();
	}
	protected UserMessage _newUserMessage() {
		return new UserMessageC();
	}
	protected com.galtaren.persistence.ExternalSystemId _newOrganizationExternalSystemId() {
		return new OrganizationExternalSystemIdC();
	}
	static public com.galtaren.persistence.ExternalSystemId newOrganizationExternalSystemId() {
		return current._newOrganizationExternalSystemId();
	}

	/**
	 * Returns a new Organization Function instance. 
	 */
	protected OrganizationFunction _newOrganizationFunction() {
		return new OrganizationFunctionC();
	}
	static public OrganizationFunction newOrganizationFunction() {
		return current._newOrganizationFunction();
	}
	protected OrganizationFunction _newOrganizationFunction(java.lang.String name) {
		return new OrganizationFunctionC(name);
	}
	static public OrganizationFunction newOrganizationFunction(java.lang.String name) {
		return current._newOrganizationFunction(name);
	}
	protected CustomField _newOrganizationFunctionCustomField() {
		return new OrganizationFunctionCustomFieldC();
	}
	static public CustomField newOrganizationFunctionCustomField() {
		return current._newOrganizationFunctionCustomField();
	}
	protected CustomField _newOrganizationFunctionCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return new OrganizationFunctionCustomFieldC(aKey, aValue);
	}
	static public CustomField newOrganizationFunctionCustomField(java.lang.String aKey, java.lang.Object aValue) {
		return current._newOrganizationFunctionCustomField(aKey, aValue);
	}
	protected StructuredComment _newStructuredComment() {
		return new StructuredCommentC();
	}
    static public StructuredComment newStructuredComment() {
		return current._newStructuredComment();
	}
	protected FeeSchedule _newFeeSchedule() {
	    return new FeeScheduleC();
	}
	static public FeeSchedule newFeeSchedule() {
		return current._newFeeSchedule();
	}
	protected Fee _newFee() {
	    return new FeeC();
	}
	static public Fee newFee() {
		return current._newFee();
	}
	protected TradingLimit _newTradingLimit() {
	    return new TradingLimitC();
	}
	static public TradingLimit newTradingLimit() {
		return current._newTradingLimit();
	}
	protected PriceProvision _newPriceProvision() {
	    return new PriceProvisionC();
	}
	static public PriceProvision newPriceProvision() {
		return current._newPriceProvision();
	}
	protected LegalAgreement _newLegalAgreement() {
	    return new LegalAgreementC();
	}
	static public LegalAgreement newLegalAgreement() {
		return current._newLegalAgreement();
	}
	
	/**
	 * Stores a reference to the system configuration object for this application.
	 */
	protected UserMBean userMBean = null;

	/**
	 * Returns the configuration object for this application
	 */
	protected com.galtaren.user.config.UserMBean _getUserMBean() {
		// Double-checked creation synchronized on this factory, so concurrent first callers build
		// a single configuration bean.
		if (userMBean == null) {
			synchronized (this) {
				if (userMBean == null) {
					userMBean = new com.galtaren.user.config.User();
				}
			}
		}
		return userMBean;
	}

	/**
	 * Returns the configuration object for this application
	 */
	static public UserMBean getUserMBean() {
		return current._getUserMBean();
	}
	/*
	 * Stores a reference to the password generator, if
	 * it has been created.
	 */
	protected PasswordGeneratorC passGen = null;

	/*
	 * Returns the password generator for this application.
	 */
	protected PasswordGeneratorC _getPasswordGenerator() {
		// Same lazy pattern as _getUserMBean: the first call creates the generator and later calls
		// reuse it.
		if (passGen == null) {
			synchronized (this) {
				if(passGen == null) {
					passGen = new PasswordGeneratorC();
				}
			}
		}
		return passGen;
	}
	/*
	 * Returns the password generator for this application.
	 */
	static public PasswordGeneratorC getPasswordGenerator() {
		return current._getPasswordGenerator();
	}
	
   /**
    * Warms the users cache with every persisted user; entries already in the map stay.
    */
   public static void loadUsers() {
        current._loadUsers();
    }
    /**
     * Reads all UserC objects in one session and hands each to _loadUser. An exception stops the
     * loop, but users added before it stay cached.
     */
    protected void _loadUsers() {
        try {
            Session session = PersistenceFactory.newSession();
            Collection<User> usrs = (Collection<User>) session.readAllObjects(UserC.class);
            if (usrs != null) {
                for (User usr: usrs) {
                	loadUser(usr);
                }
            }
        } catch (Exception e) {
            log.error("UF._loadUsers : Error while loading users.", e);
        }
    }
    public static void loadUser(User usr) {
        current._loadUser(usr);
    }
    /**
     * Caches a user under both its fully qualified and full names, with no status checks, unlike
     * _getUser. Users with no namespace, or whose namespace differs from their organization's, are
     * skipped. A user with no organization is still cached after a warning.
     */
    protected void _loadUser(User user) {
        if(user == null || user.getNamespace() == null) {
        	// Can't proceed. This condition should ideally not happen.
        	log.info("UF._loadUser : either user is null or without a namespace. user=" + user);
        	return;
        }
        Organization org = user.getOrganization();
        if(org != null) {
	        if(!user.getNamespace().isSameAs(org.getNamespace())) {
	        	log.warn("UF._loadUser : namespace mismatch between user's org and user for user=" + user + ",org=" + org + ",user.ns=" + user.getNamespace());
	        	return;
	        }
        } else {
        	log.warn("UF._loadUser : org is null for user=" + user.getFullName() + ",user.ns=" + user.getNamespace());
        }
        users.put(user.getFullyQualifiedName(), user);
        users.put(user.getFullName(), user);
        return;
    }
    public static void reInitializeUsers() {
        current._reInitializeUsers();
    }
    /**
     * Builds a complete new map and then swaps the field, so readers see either the old map or the
     * new one, never a partial one. Users gone from the database drop out, and entries cached into
     * the old map while the read runs are not carried over. A null name makes
     * ConcurrentHashMap.put throw, which is caught, leaving the existing map in place.
     */
    protected void _reInitializeUsers() {
        try {
            Session session = PersistenceFactory.newSession();
            Collection<User> usrs = (Collection<User>) session.readAllObjects(UserC.class);
            if (usrs != null) {
                Map<String,User> usersMap = new ConcurrentHashMap<String,User>();
                for (User usr: usrs) {
                	usersMap.put(usr.getFullyQualifiedName(), usr);
                    usersMap.put(usr.getFullName(), usr);
                }
                log.info(new StringBuilder(200).append("UserFactory._reInitializeUsers : re-initializing the users map. ")
                		.append("Existing map size=").append((this.users != null ? this.users.size() : (-1)))
                		.append(",new users map size=").append((usersMap != null ? usersMap.size() : (-1)))
                		.toString());
                if(log.isDebugEnabled()) {
                	log.debug(new StringBuilder(200).append("UserFactory._reInitializeUsers : re-initializing the users map. ")
                    		.append("Existing map=").append((this.users))
                    		.append(",new users map=").append((usersMap))
                    		.toString());
                }
                this.users = usersMap;
            }
        } catch (Exception e) {
            log.error("UF._reInitializeUsers : Error while re-initializing users map.", e);
        }
    }
    public static Map<String,User> getUserMap() {
        return current._getUserMap();
    }
    /**
     * The read-only view wraps the map current at call time; after _reInitializeUsers swaps the
     * field, an earlier view still shows the old map.
     */
    protected Map<String,User> _getUserMap() {
    	return Collections.unmodifiableMap(users);
    }
    
}
