package com.galtaren.user;

import com.galtaren.finance.counterparty.CounterpartyGroup;
import com.galtaren.finance.counterparty.CounterpartyGroupC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.config.UserMBean;
import com.galtaren.util.IdcUtilC;
import com.galtaren.workflow.ChangeSet;
import com.galtaren.workflow.State;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Utility Class to access the User Entities.
 */
public class UserUtilC {
    /**
     * Static initialisation order matters: this must be assigned before the role constants below,
     * which call methods on it while the class is being loaded.
     */
    protected static UserUtilC _instance = UserUtilFactory.createUserUtil();
    private static Log log = LogFactory.getLog(UserUtilC.class);

    public static final String DIRECTFX_ROLE = "DirectFX_Role";
    public static final String SALES_ADMINISTRATOR_ROLE_NAME = "SALESADMINSTRATOR";
    public static final String MARKET_MAKER_ROLE_NAME = "MARKETMAKER";
    public static final String SALES_DEALER_ROLE_NAME = "SALESDEALER";
    public static final String CUSTOMER_TRADER_ROLE_NAME = "CUSTOMERTRADER";
    public static final String PROFESSIONAL_CUSTOMER_TRADER_ROLE_NAME = "PROFESSIONALCUSTOMERTRADER";
    public static final String TRADER_ROLE_NAME = "TRADER";
    public static final String FIADMIN_MAKER_ROLE_NAME = "FIADMINMaker";
    public static final String FIADMIN_CHECKER_ROLE_NAME = "FIADMINChecker";
    public static final String FIADMIN_MAKERCHECKER_ROLE_NAME = "FIADMINMakerChecker";
    public static final String SYSADMIN_ROLE_NAME = "SYSADMIN";
    public static final String SYSADMIN_MAKER_ROLE_NAME = "SYSADMINMaker";
    public static final String SYSADMIN_CHECKER_ROLE_NAME = "SYSADMINChecker";
    public static final String SYSADMIN_MAKERCHECKER_ROLE_NAME = "SYSADMINMakerChecker";
    public static final String LPUSER_ROLE_NAME = "LPUser";
    public static final String LPADMIN_MAKER_ROLE_NAME = "LPADMINMaker";
    public static final String LPADMIN_CHECKER_ROLE_NAME = "LPADMINChecker";
    public static final String LPADMIN_MAKERCHECKER_ROLE_NAME = "LPADMINMakerChecker";
    public static final String DYNAMIC_USER = "DYNUSER";
    public static final String MARKETMAKER_PERMISSION_PROPERTY_SPECIFIC = "IDC.ADMIN.ORGANIZATION.DEFAULT.ROLE.MARKETMAKER.PERMISSION";
    public static final String MARKETMAKER_PERMISSION_PROPERTY_ALL = "IDC.ADMIN.ORGANIZATION.DEFAULT.ROLE.MARKETMAKER.ALL";
    /**
     * The role constants below read through this reader during class initialisation, so it has to
     * be declared and assigned above them.
     */
    private static ReadNamedEntityC namedEntityReader = new ReadNamedEntityC();

    /**
     * Each role is looked up once when the class loads and kept for the life of the class, so a
     * role added or renamed later is not seen here.
     */
    public static final UserPermissionClassification SALES_ADMINISTRATOR_ROLE =
            _instance.getUserPermissionClassification(SALES_ADMINISTRATOR_ROLE_NAME);
    public static final UserPermissionClassification MARKET_MAKER_ROLE = _instance.getUserPermissionClassification(
            MARKET_MAKER_ROLE_NAME);
    public static final UserPermissionClassification SALES_DEALER_ROLE =
            _instance.getUserPermissionClassification(SALES_DEALER_ROLE_NAME);
    public static final UserPermissionClassification CUSTOMER_TRADER_ROLE =
            _instance.getUserPermissionClassification(CUSTOMER_TRADER_ROLE_NAME);
    public static final UserPermissionClassification PROFESSIONAL_CUSTOMER_TRADER_ROLE =
            _instance.getUserPermissionClassification(PROFESSIONAL_CUSTOMER_TRADER_ROLE_NAME);
    public static final UserPermissionClassification TRADER_ROLE = _instance.getUserPermissionClassification(TRADER_ROLE_NAME);
    public static final UserPermissionClassification FIADMIN_MAKER_ROLE =
            _instance.getUserPermissionClassification(FIADMIN_MAKER_ROLE_NAME);
    public static final UserPermissionClassification FIADMIN_CHECKER_ROLE =
            _instance.getUserPermissionClassification(FIADMIN_CHECKER_ROLE_NAME);
    public static final UserPermissionClassification FIADMIN_MAKERCHECKER_ROLE =
            _instance.getUserPermissionClassification(FIADMIN_MAKERCHECKER_ROLE_NAME);
    public static final UserPermissionClassification SYSADMIN_ROLE = _instance.getUserPermissionClassification(SYSADMIN_ROLE_NAME);
    public static final UserPermissionClassification SYSADMIN_MAKER_ROLE =
            _instance.getUserPermissionClassification(SYSADMIN_MAKER_ROLE_NAME);
    public static final UserPermissionClassification SYSADMIN_CHECKER_ROLE =
            _instance.getUserPermissionClassification(SYSADMIN_CHECKER_ROLE_NAME);
    public static final UserPermissionClassification SYSADMIN_MAKERCHECKER_ROLE =
            _instance.getUserPermissionClassification(SYSADMIN_MAKERCHECKER_ROLE_NAME);

    public static final UserPermissionClassification LPUSER_ROLE =
            _instance.getUserPermissionClassification(LPUSER_ROLE_NAME);
    public static final UserPermissionClassification LPADMIN_MAKER_ROLE =
            _instance.getUserPermissionClassification(LPADMIN_MAKER_ROLE_NAME);
    public static final UserPermissionClassification LPADMIN_CHECKER_ROLE =
            _instance.getUserPermissionClassification(LPADMIN_CHECKER_ROLE_NAME);
    public static final UserPermissionClassification LPADMIN_MAKERCHECKER_ROLE =
            _instance.getUserPermissionClassification(LPADMIN_MAKERCHECKER_ROLE_NAME);

    /**
     * Resolved once at class load, like the role constants above.
     */
    public static final UserClassification DYNAMIC_USER_CLSF =
            _instance.getUserClassification(DYNAMIC_USER);

    /**
     * Get the single instance of this class.
     * @return UserUtil
     */
    public static UserUtilC getInstance() {
        return _instance;
    }

    /**
     * Determines if the specified user has a "Sales Administrator" role.
     * @param user The user
     * @return boolean True if the user has the sales administrator role, otherwise
     * False.
     */
    public static boolean isSalesAdministrator(User user) {
        // Every role check compares against the role stored in the user's DirectFX custom field,
        // not against the user's groups, and the user must not be null.
        return SALES_ADMINISTRATOR_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "Market Maker" role.
     * @param user The user
     * @return boolean True if the user has the market maker role, otherwise False.
     */
    public static boolean isMarketMaker(User user) {
        return MARKET_MAKER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "Sales Dealer" role.
     * @param user The user
     * @return boolean True if the user has the sales dealer role, otherwise False.
     */
    public static boolean isSalesDealer(User user) {
        return SALES_DEALER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "Customer Trader" role.
     * @param user The user
     * @return boolean True if the user has the customer trader role, otherwise False.
     */
    public static boolean isCustomerTrader(User user) {
        return CUSTOMER_TRADER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "Professional Customer Trader" role.
     * @param user The user
     * @return boolean True if the user has the Professional customer trader role,
     * otherwise False.
     */
    public static boolean isProfessionalCustomerTrader(User user) {
        return PROFESSIONAL_CUSTOMER_TRADER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "Trader " role.
     * @param user The user
     * @return boolean True if the user has the Trader role, otherwise False.
     */
    public static boolean isTrader(User user) {
        return TRADER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "FI Admin Maker " role.
     * @param user The user
     * @return boolean True if the user has the FI Admin Maker role,
     * otherwise False.
     */
    public static boolean isFIAdminMaker(User user) {
        return FIADMIN_MAKER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "FI Admin Checker " role.
     * @param user The user
     * @return boolean True if the user has the FI Admin Checker role,
     * otherwise False.
     */
    public static boolean isFIAdminChecker(User user) {
        return FIADMIN_CHECKER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "FI Admin Maker Checker " role.
     * @param user The user
     * @return boolean True if the user has the FI Admin Maker Checker role,
     * otherwise False.
     */
    public static boolean isFIAdminMakerChecker(User user) {
        return FIADMIN_MAKERCHECKER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "SYS Admin " role.
     * @param user The user
     * @return boolean True if the user has the SYS Admin role,
     * otherwise False.
     */
    public static boolean isSysAdmin(User user) {
        return SYSADMIN_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "SYS Admin Maker " role.
     * @param user The user
     * @return boolean True if the user has the SYS Admin Maker role,
     * otherwise False.
     */
    public static boolean isSysAdminMaker(User user) {
        return SYSADMIN_MAKER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "SYS Admin Checker " role.
     * @param user The user
     * @return boolean True if the user has the SYS Admin Checker role,
     * otherwise False.
     */
    public static boolean isSysAdminChecker(User user) {
        return SYSADMIN_CHECKER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "SYS Admin Maker Checker " role.
     * @param user The user
     * @return boolean True if the user has the SYS Admin Maker Checker role,
     * otherwise False.
     */
    public static boolean isSysAdminMakerChecker(User user) {
        return SYSADMIN_MAKERCHECKER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "LPUser" role.
     * @param user The user
     * @return boolean True if the user has the LPUser role,
     * otherwise False.
     */
    public static boolean isLPUser(User user) {
        return LPUSER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "LPAdmin Maker " role.
     * @param user The user
     * @return boolean True if the user has the LPAdmin Maker role,
     * otherwise False.
     */
    public static boolean isLPAdminMaker(User user) {
        return LPADMIN_MAKER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "LPAdmin Checker " role.
     * @param user The user
     * @return boolean True if the user has the LPAdmin Checker role,
     * otherwise False.
     */
    public static boolean isLPAdminChecker(User user) {
        return LPADMIN_CHECKER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Determines if the specified user has a "LPAdmin Maker Checker " role.
     * @param user The user
     * @return boolean True if the user has the LPAdmin Maker Checker role,
     * otherwise False.
     */
    public static boolean isLPAdminMakerChecker(User user) {
        return LPADMIN_MAKERCHECKER_ROLE.isSameAs(getDirectFXRole(user));
    }

    /**
     * Find the position of the first NamedEntity in the specified list matching the
     * specified short name.
     * @param aList The ListIterator to be scanned
     * @param aShortName the String short name
     * @return int Position (0-based) of the first entry that matches the name, -1
     * if none found
     */
    public static int findByShortName(ListIterator aList, String aShortName) {
        // Counts every element, matching or not, so the result is a position in the iteration
        // rather than a count of named entities.
        int i = 0;
        while(aList.hasNext()) {
            Object item = aList.next();
            // Elements that are not named entities are skipped but still advance the index.
            if(item instanceof NamedEntity) {
                NamedEntity ne = (NamedEntity) item;
                // Case-insensitive match; an element whose short name is null throws here.
                if(ne.getShortName().equalsIgnoreCase(aShortName)) {
                    // The position is relative to where the iterator stood when passed in, not to
                    // the start of the list.
                    return i;
                }
            }

            i++;
        }

        return -1;
    }

    /**
     * Find the position of the first NamedEntity in the specified vector matching the
     * specified short name
     * @param aVector the Vector to be scanned
     * @param aShortName the String short name
     * @return int Position (0based) of the first entry that matches the name, -1 if
     *         not found
     */
    public static int findByShortName(Vector aVector, String aShortName) {
        // A null vector is treated like an empty one and gives -1.
        if(aVector != null) {
            for(int i = 0; i < aVector.size(); i++) {
                if(aVector.elementAt(i) instanceof NamedEntity) {
                    NamedEntity ne = (NamedEntity) aVector.elementAt(i);

                    // Case-insensitive match; the first match wins when short names repeat.
                    if(ne.getShortName().equalsIgnoreCase(aShortName)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Creates an user given his name and org, or returns the existing one.
     * @param name user name.
     * @param longName long name for the user.
     * @param organization org to which user needs to be associated to
     * @param directFXRole assign the right role for the user
     * @return usr the user, or null on failure
     */
    public static User createUser(String name, String longName,
        Organization organization, String directFXRole) {

        UnitOfWork uow = null;

        try {
            // The existing-user lookup runs before the parameter check, so a null organization
            // throws here and is reported by the catch block as a failure with a null result.
            User usr =
                (User) ReferenceDataCacheC.getInstance()
                             .getEntityByShortName(name, User.class,
                    organization.getNamespace(), null);

            // An existing user is returned as found, so the role, long name and groups passed in
            // are ignored for it.
            if (usr != null) {
                return usr;
            }

            if ((name == null) || (organization == null) ||
                    (directFXRole == null)) {
                log.warn("UU.createUser : Insufficient params. name=" + name +
                    ",org=" + organization + ",directFXRole=" + directFXRole);

                return null;
            }

            Session pSession = PersistenceFactory.newSession();
            ExpressionBuilder orgEb = new ExpressionBuilder();
            Expression expr = orgEb.get("shortName")
                                   .equal(directFXRole);
            // A role name with no match leaves this null, and the next line then throws, which
            // ends up as a null return.
            UserPermissionClassificationC dfxRole = (UserPermissionClassificationC) pSession.readObject(UserPermissionClassificationC.class,
                    expr);
            expr = orgEb.get("classification").get("shortName")
                        .equal(dfxRole.getShortName());

            // Groups are looked up before the unit of work is acquired, so they are read-only
            // cache objects until registered below.
            List<UserGroup> grpList =getWorkflowUserPermissions(organization);
            usr = UserFactory.newUser(name);
            uow = pSession.acquireUnitOfWork();
            // Only reference data listed here is read-only in this unit of work, so changes made
            // to namespaces, legal entities, roles or states through it are not written.
            uow.removeAllReadOnlyClasses();
            uow.addReadOnlyClass(NamespaceC.class);
            uow.addReadOnlyClass(NamespaceGroupC.class);
            uow.addReadOnlyClass(LegalEntityC.class);
            uow.addReadOnlyClass(UserPermissionClassificationC.class);
            uow.addReadOnlyClass(StateC.class);

            // Changes must go through the registered copies; the organization and user passed in
            // stay untouched until commit.
            Organization registeredOrg = (Organization) uow.registerObject(organization);
            User registeredUser = (User) uow.registerObject(usr);

            registeredUser.setOrganization(registeredOrg);
            registeredUser.setNamespace(registeredOrg.getNamespace());
            // 'A' is the same status used by the active-user lookups in this class.
            registeredUser.setStatus('A');
            User loggedInUser = IdcUtilC.getSessionContextUser();

            if (loggedInUser != null) {
                // The session user must be registered too, so the reference points at an object in
                // this unit of work.
                registeredUser.setStatusLastModifiedBy((User) uow.registerObject(
                        loggedInUser));
            }

            registeredUser.setLongName(longName);
            for(UserGroup group : grpList){
                // Each group is registered before it is added so the link is stored on commit.
                registeredUser.addUserGroup((UserGroupC) uow.registerObject(group));
            }
            log.warn("UU.createUser : Permission Assigned to the User "+usr.getShortName()+" are "+grpList);
            registeredUser.setAutoInactivationExempt(true);
            registeredUser.setPasswordExpiryExempt(true);
            // This custom field is what getDirectFXRole and every is...Role check read.
            registeredUser.putCustomField(DIRECTFX_ROLE, dfxRole);

            DisplayPreference displaypref = UserFactory.newDisplayPreference();
            displaypref = (DisplayPreference) uow.registerObject(displaypref);
            registeredUser.setDisplayPreference(displaypref);
            WorkflowStateMap newMap = WorkflowFactory.newWorkflowStateMap();
            newMap = (WorkflowStateMap) uow.registerObject(newMap);
            newMap.setNamespace(registeredOrg.getNamespace());
            ChangeSet changeSet = WorkflowFactory.newChangeSet();
            changeSet = (ChangeSet) uow.registerObject(changeSet);
             newMap.setChangeSet(changeSet);

            // Reuses the builder from above; only the attribute name and value change.
            expr = orgEb.get("shortName").equal("Approved");
            // If no state named Approved exists, the map is saved with a null state.
            State state = (State)pSession.readObject(StateC.class, expr);
            newMap.setState(state);
            registeredUser.setWorkflowStateMap(newMap);
            
            LegalEntity defLE = registeredOrg.getDefaultDealingEntity();
             // Without a default dealing entity the first legal entity of the org is used; with
             // none at all no user is created and the unit of work is released without commit.
             if(defLE == null){
               log.warn("UU.createUser : There is no default legal entity set for org="+organization);
               Collection <LegalEntity> les = registeredOrg.getLegalEntities();
               if(les != null && !les.isEmpty())
                 defLE = les.iterator().next();
               else {
                log.warn("UU.createUser : There are no legal entities for org="+organization);
                return null;
              }
            }
            // Every legal entity of the org goes into the counterparty group, not only the default
            // one.
            Vector<LegalEntity> selectedLEsVec = new Vector();
            selectedLEsVec.addAll(registeredOrg.getLegalEntities());
            LegalEntity registeredDefaultLe = (LegalEntity) uow.registerObject(defLE);
            registeredUser.setDefaultDealingEntity(registeredDefaultLe);
            registeredUser.putCustomField("DirectFX_DefaultDealingEntity", registeredDefaultLe);

            CounterpartyGroup cptyGroup = new CounterpartyGroupC();
            cptyGroup = (CounterpartyGroup) uow.registerObject(cptyGroup);
            // The group takes the user's short name, so each new user gets a group of its own.
            cptyGroup.setShortName(registeredUser.getShortName());
            cptyGroup.setStatus('A');
            cptyGroup.setNamespace(registeredOrg.getNamespace());
            cptyGroup.setLongName("CounterParty Group   " +
                registeredOrg.getShortName());
            cptyGroup.getCounterparties().addAll(selectedLEsVec);

            registeredUser.putCustomField(
                    "DirectFX_AssociatedLegalEntities", cptyGroup);
            // Commit happens only after the org holds the user, so both sides of the link are
            // saved together.
            registeredOrg.addUser(registeredUser);

            uow.commit();

            log.info("UU.createUser : Created user with name=" + name +
                ",org=" + organization + ",user=" + usr + ",directFXRole=" +
                directFXRole);

            // Returns the object built before registration, not the registered copy.
            return usr;
        } catch (Exception e) {
            log.error("createUser :Error while creating user for org=" +
                organization + " with name=" + name, e);

            // Any failure gives null rather than an exception, so callers must check for null.
            return null;
        } finally {
            if(null!=uow){
                // Released on every path, including the early returns after acquisition.
                uow.release();
            }
        }
    }

    /**
     * Returns user for the specified short name.
     * @param userName String.
     * @param ns the namespace of the user.
     * @return User.
     */
    public static User getUser(String userName, Namespace ns) {
        // Only users with status 'A' are found; others give null.
        return (User) ReferenceDataCacheC.getInstance().getEntityByShortName(userName,
            User.class, ns, 'A');
    }
    
    /**
     * Returns the user groups configured as workflow permissions for the org,
     * looked up in the MAIN namespace; names without a group are skipped.
     */
    public static List<UserGroup> getWorkflowUserPermissions(Organization org){
        
        List<UserGroup> groups = new ArrayList();
        UserMBean mBean = UserFactory.getUserMBean();
        
        String[] permissions = mBean.getWorkflowUserPermission(org);
        ReferenceDataCacheC cacheC = ReferenceDataCacheC.getInstance();
        Namespace mainNS = UserFactory.getNamespace("MAIN");
        
        // The names come from the user MBean for this org; a null array throws here.
        for(String userGroup : permissions){
            UserGroup grp = (UserGroup)cacheC.getEntityByShortName(userGroup, UserGroupC.class, mainNS, 'A');
            if(null != grp)
                groups.add(grp);
        }
        return groups;
    }

    /**
     * Gets the DirectFX role classification from the specified user.
     * @param user User
     * @return UserPermissionClassification The user's directFx Role
     * NOTE: This method reads the data from the User object custom field.
     */
    public static UserPermissionClassification getDirectFXRole(User user) {
        // The user must not be null; null comes back when the custom field is not set.
        return (UserPermissionClassification) user.getCustomFieldValue(DIRECTFX_ROLE);
    }

    /**
     * Gets the UserPermissionClassification object using its short name.
     * @return UserPermissionClassification the user permission classification matching the name
     */
    public UserPermissionClassification getUserPermissionClassification(String roleName) {
        // Instance method so that a subclass made by the factory can change how roles are read.
        UserPermissionClassification role = (UserPermissionClassification) namedEntityReader.execute(UserPermissionClassification.class, roleName);
        return role;
    }

    /**
     * Gets the UserClassification object using its short name.
     * @return UserClassification the user classification matching the name
     */
     public UserClassification getUserClassification(String userClassification){
            // Used at class load to resolve the dynamic-user classification.
            UserClassification classification = (UserClassification)namedEntityReader.execute(UserClassification.class,userClassification);
            return classification;
        }
}
