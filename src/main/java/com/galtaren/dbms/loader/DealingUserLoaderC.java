/*
 * Loads dealing users from an input file into the database inside one unit of work. load first
 * reads every existing organization, workflow state, user, user group, currency, work group and
 * external system into short-name maps held in the fields. It then passes the file and the method
 * name loadDealingUser to the inherited loadNewObjects. loadDealingUser turns one property map
 * into a User through createIfsEntities, and then attaches a workflow state, user groups, external
 * system ids and a primary work group. When the organization in a record is not found,
 * createOrganization builds a new organization with its namespace, default user group, legal
 * entity, book and portfolios. All objects are registered in the shared transaction from
 * getTransaction, whose outcome endTransaction decides from the combined pass flag.
 */
package com.galtaren.dbms.loader;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.BookClassification;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.portfolio.Portfolio;
import com.galtaren.finance.portfolio.PortfolioFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.DisplayPreference;
import com.galtaren.user.DisplayPreferenceC;
import com.galtaren.user.InvalidPasswordException;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserAdminException;
import com.galtaren.user.UserContact;
import com.galtaren.user.UserFactory;
import com.galtaren.user.UserGroup;
import com.galtaren.user.UserRole;
import com.galtaren.workflow.ChangeSet;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;
import com.galtaren.workgroup.WorkGroup;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The HashMap fields are lookup caches keyed by short name. load fills them before any record is
 * processed, and loadDealingUser and createIfsEntities read them, so they must be loaded first.
 */
public class DealingUserLoaderC extends FileLoaderC implements DataLoader {

  // String constants
  //
  public static final String NAME               = "Integral5 Dealing User Loader";

  /**
   * Keys into each record's property map. ShortName, LongName and Description are read with
   * literal keys in loadDealingUser instead.
   */
  public static final String PASSWORD_KEY       = "Password";
  public static final String ORGANIZATION_KEY   = "Organization";
  public static final String ADDR1_KEY          = "AddressLine1";
  public static final String ADDR2_KEY          = "AddressLine2";
  public static final String CITY_KEY           = "City";
  public static final String STATE_KEY          = "State";
  public static final String ZIP_KEY            = "Zip";
  public static final String STATUS_KEY         = "Status";
  public static final String GROUP_KEY          = "UserGroup";
  public static final String TIMEZONE_KEY       = "TimeZone";
  public static final String WORKGROUP_KEY      = "WorkGroup";
  public static final String EXT_SYS_KEY        = "ExtSystem";
  public static final String EXT_SYS_ID_KEY     = "ExtSystemIdName";

  //------------------------------------------------------------------------------

  public static final String DEFAULT_SHORT_NAME = "DEFAULT";

  //------------------------------------------------------------------------------

  protected HashMap users;
  protected HashMap orgs;
  protected HashMap groups;
  protected HashMap countries;
  protected HashMap currencies;;
  protected HashMap workGroups;
  protected HashMap states;
  private HashMap extSystems;
  //------------------------------------------------------------------------------

  public DealingUserLoaderC() {
    super(NAME);
  }

  //------------------------------------------------------------------------------

  @Override
public boolean load(String aFileName) {
    // &= keeps the flag false once any step fails, but unlike && it still runs every later step.
    // For example, true & false & true yields false, and the third step still executes.
    boolean passed = true;

    // Load objects to be converted into persitent objects
    //
    startTransaction();

    // Every cache loader here returns true, so in the shown code only loadDealingUsers can make
    // passed false.
    passed &= loadOrganizations();
    passed &= loadStates();

    passed &= loadUsers();
    passed &= loadUserGroups();
    passed &= loadCurrencies();
    passed &= loadWorkGroups();
    passed &= loadExternalSystems();

    // Runs only after all caches are filled, because each record looks up organizations, states,
    // groups, currencies, work groups and external systems in them.
    passed &= loadDealingUsers(aFileName);
   
    // The combined flag tells endTransaction whether the whole load succeeded.
    endTransaction(passed);

    return passed;
  }

  //------------------------------------------------------------------------------

  public Object loadDealingUser(HashMap props) {
    String defaultName = DEFAULT_SHORT_NAME;

    User user = null;

    // Most values are cast to String. The group, external system and external id name values stay
    // as Object because the code below accepts either a single String or an ArrayList of Strings
    // for them.
    String shortName    = (String) props.get("ShortName");
    String longName     = (String) props.get("LongName");
    String description  = (String) props.get("Description");
    String password     = (String) props.get(PASSWORD_KEY);
    String org1         = (String) props.get(ORGANIZATION_KEY);
    String addr1        = (String) props.get(ADDR1_KEY);
    String addr2        = (String) props.get(ADDR2_KEY);
    String city         = (String) props.get(CITY_KEY);
    String state        = (String) props.get(STATE_KEY);
    String zip          = (String) props.get(ZIP_KEY);
    Object group         = props.get(GROUP_KEY);
    // Currency is fixed, so the null test below always passes. currencyE is null only when no
    // currency with this short name is in the cache.
    String currency     = "USD";
    String workGroup    = (String) props.get(WORKGROUP_KEY);
    String timezone     = (String) props.get(TIMEZONE_KEY);
    String status       = (String) props.get(STATUS_KEY);
    Object extSys = props.get(EXT_SYS_KEY);
    Object extSysId= props.get(EXT_SYS_ID_KEY);
    
    
    try {
      // A record without ShortName creates nothing, and the method returns null.
      if (shortName != null) {

        Timestamp creationTime = new Timestamp(new Date().getTime());

        Currency currencyE = null;
        if (currency != null) {
          currencyE = (Currency) currencies.get(currency);
        }

        // An unknown or missing organization name leaves orgE null. createIfsEntities then creates
        // a new organization named after the user's short name.
        Organization orgE = null;
        if (org1 != null) {
          orgE = (Organization) orgs.get(org1);
        }

        // The short name doubles as the first name, and the country is always US.
        // createIfsEntities leaves the status as 'X', which is overwritten just below.
        user = createIfsEntities(shortName, shortName, longName, password,
            creationTime, addr1, addr2, city, state, zip, "US", currencyE,
            timezone, orgE, getTransaction());
        // Default is 'A' for now.
        user.setStatus('A');

        // Reset status if in input file.
        if (status != null) {
          // Only the first character of Status is kept, so "Active" becomes 'A'. An empty Status
          // string throws here, the catch below handles it, and the record yields null.
          char s = status.charAt(0);
          user.setStatus(s);
        }

        // Create WorkflowStateMap.
        //
        WorkflowStateMap wfsmap = WorkflowFactory.newWorkflowStateMap();
        // The workflow state is looked up by the short name "Approved". If it is missing, the map
        // gets no state but still receives a fresh ChangeSet.
        State wfstate = (State) states.get("Approved");
        if (null != wfstate)
          wfsmap.setState(wfstate);
        ChangeSet cs = WorkflowFactory.newChangeSet();
        wfsmap.setChangeSet(cs);
        user.setWorkflowStateMap(wfsmap);
        if (description != null) {
          user.setDescription(description);
        }
        //Assign user to the group
        
        log.info("Loading user groups for  = " +user);
        if(group != null){
        	// The collection is fetched once, before any group from the record is added. It
        	// already holds the groups copied from the organization in createIfsEntities, so those
        	// are not added twice.
        	Collection userGrpCol = user.getUserGroups();
            //First check if the group is an array list
            if(group instanceof ArrayList<?>) {
            	ArrayList ps = (ArrayList)group;
              for(int i=0;i<ps.size();i++)
              {
              	// Each list entry is cast to String. Empty names are skipped, and names absent
              	// from the groups cache are skipped without a log entry.
              	String key = (String)ps.get(i);
              	if(key.length()>0) {
              		UserGroup groupE = (UserGroup) groups.get(key);
              		if (groupE != null) {
                        log.info("Trying to add group : " + groupE.getShortName() + " to user : " + user.getShortName());
                        if(!userGrpCol.contains(groupE))
                        {
                            // The cached group is registered so the user links to its working copy
                            // in this unit of work rather than to the object read earlier.
                            groupE = (UserGroup)getTransaction().registerObject(groupE);
                            user.addUserGroup(groupE);
                            log.info("Added group : " + groupE.getShortName() + " to user : " + user.getShortName());
                  
                        }else {
                      	  log.info("User : " + user.getShortName() + " already contains Group : " + groupE.getShortName() );
                        }
                        
                  
                        
                        }
              	}//test is >0
              
              }//for
            }//group instance of ArrayList
               else if (group instanceof String) {
            	 // Single-name form of the same rules: an empty name or a name that is not cached
            	 // adds nothing.
            	 String key = (String)group;
            	  	if(key.length()>0) {
            	  		UserGroup groupE = (UserGroup) groups.get(key);
                        if (groupE != null) {
                        	if(!userGrpCol.contains(groupE))
                            {
                                groupE = (UserGroup)getTransaction().registerObject(groupE);
                                user.addUserGroup(groupE);
                                log.info("Added group : " + groupE.getShortName() + " to user : " + user.getShortName());
                      
                            }else {
                          	  log.info("User : " + user.getShortName() + " already contains Group : " + groupE.getShortName() );
                            }
                            }
            	  	}

            	  	}
            	  	
              	
            }//Test is group is there for this user

        // Ids are created only when both values are present and are both Lists or both Strings. A
        // List paired with a String matches neither branch and is ignored.
        if(extSys != null && extSysId != null)
        {
        //First check if the in par object is an array
            if(extSys instanceof ArrayList<?> && extSysId instanceof ArrayList<?>) {
            	ArrayList extSysList = (ArrayList)extSys;
            	ArrayList extSysIdNameList = (ArrayList)extSysId;
              for(int i=0;i<extSysList.size();i++)
              {
              	// The two lists are paired by index. For example, systems [S1, S2] with names [n1,
              	// n2] give S1 the id n1 and S2 the id n2.
              	String key1 = (String)extSysList.get(i);
              	String key2 = (String)extSysIdNameList.get(i);
              	
              	if(key1.length()>0) {
              		ExternalSystem extSys1 = (ExternalSystem) extSystems.get(key1);
              		if (extSys1 != null) {
                        // Each new ExternalSystemId is registered before it is populated. It takes
                        // the user as owner and uses the user's namespace.
                        ExternalSystemId extId =
                	          UserFactory.newExternalSystemId();
                        extId = (ExternalSystemId) getTransaction().registerObject(extId);
                      extId.setExternalSystem(extSys1);
                      extId.setName(key2);
                      extId.setOwner(user);
                      extId.setNamespace(user.getNamespace());
                      user.addExternalSystemId(extId);
                        }
              	}//test is >0
              
              }//for
            }//ext sys instance of ArrayList
               else if (extSys instanceof String && extSysId instanceof String) {
            	 String key1 = (String)extSys;
            	 String key2 = (String)extSysId;
            	  	if(key1.length()>0) {
            	  		ExternalSystem extSys1 = (ExternalSystem) extSystems.get(key1);
                        if (extSys1 != null) {
                          ExternalSystemId extId =
                  	          UserFactory.newExternalSystemId();
                          extId = (ExternalSystemId) getTransaction().registerObject(extId);
                        extId.setExternalSystem(extSys1);
                        extId.setName(key2);
                        extId.setOwner(user);
                        extId.setNamespace(user.getNamespace());
                        user.addExternalSystemId(extId);
                          }
            	  		
            	  	}

            	  	}
            	  	
              	
            }//Test for ExtSyms
     
        // A missing or empty work group is skipped. Otherwise the cache result is passed straight
        // to setPrimaryWorkGroup, even when the name is not found.
        if (workGroup != null && !"".equals(workGroup)) {
          log("adding work group " + workGroup + " to user");
          WorkGroup wg = (WorkGroup) workGroups.get(workGroup);
          user.setPrimaryWorkGroup(wg);
        }
        
 
        // Checks the unit of work's object space once all links for this record are set.
        getTransaction().validateObjectSpace();
      }
    }
    catch (Exception e) {
      // Any failure in the record is logged, and null is returned in place of the user.
      logError("Error loading Dealing users", e);
      log(e.toString());
      user = null;
    }
    return user;
  }

  //------------------------------------------------------------------------------

  public boolean loadDealingUsers(String aFileName) {
    // "Users" is the label passed with the file, and loadDealingUser is the per-record method,
    // named as a string.
    return loadNewObjects("Users", aFileName, "loadDealingUser");
  }

  //------------------------------------------------------------------------------

  protected boolean loadWorkGroups() {
    // Each cache loader follows this pattern. It reads all objects of one class through the
    // transaction and keys them by short name. When two objects share a short name, the later one
    // read replaces the earlier.
    workGroups = new HashMap();
    Vector objs = getTransaction().readAllObjects(WorkGroup.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      workGroups.put(ne.getShortName(), ne);
    }
    return true;
  }

  //------------------------------------------------------------------------------

  protected boolean loadCurrencies() {
    // Holds currencies. loadDealingUser looks up only the fixed code.
    currencies = new HashMap();
    Vector objs = getTransaction().readAllObjects(Currency.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      currencies.put(ne.getShortName(), ne);
    }
    return true;
  }

  //------------------------------------------------------------------------------

  protected boolean loadOrganizations() {
    // Holds organizations by short name. Organizations created during the load are not added here.
    orgs = new HashMap();
    Vector objs = getTransaction().readAllObjects(Organization.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      orgs.put(ne.getShortName(), ne);
    }
    return true;
  }

  //------------------------------------------------------------------------------

  protected boolean loadStates() {
    // Holds workflow states. Only "Approved" is looked up.
    states = new HashMap();
    Vector objs = getTransaction().readAllObjects(State.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      states.put(ne.getShortName(), ne);
    }
    return true;
  }
  //------------------------------------------------------------------------------

  protected boolean loadExternalSystems() {
    // Holds external systems, matched against the ExtSystem values of each record.
    extSystems = new HashMap();
    Vector objs = getTransaction().readAllObjects(ExternalSystem.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      extSystems.put(ne.getShortName(), ne);
    }
    return true;
  }
  /**
   * Holds user groups, matched against the UserGroup values of each record.
   */
  protected boolean loadUserGroups() {
    groups = new HashMap();
    Vector objs = getTransaction().readAllObjects(UserGroup.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      groups.put(ne.getShortName(), ne);
    }
    return true;
  }
  //------------------------------------------------------------------------------

  protected boolean loadUsers() {
    // Holds users. createIfsEntities reuses an existing user with the same short name and updates
    // it, so reruns change the user rather than create a new one.
    users = new HashMap();
    Vector objs = getTransaction().readAllObjects(User.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      users.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Create an IFS user with its contact, placing it in the given organization
   * or in a newly created one when none is given.
   */

  public User createIfsEntities(String shortName, String firstName,
      String lastName, String password, Timestamp creationTime, String addr1,
      String addr2,String city,String state, String zip, String country, Currency currency,
      String timezone, Organization organization, UnitOfWork transaction)
      throws UserAdminException, InvalidPasswordException,
      IdcNoSuchObjectException {

    log("create IFS user " + shortName);
    //
    if (organization == null) {
      // With no organization, a new one is created under the user's short name, with a null time
      // zone and an empty company, so its long name is empty.
      organization = createOrganization(transaction, false, shortName, country,
          currency, null, "");
    }
    // registerObject returns the working copy. The reassignment makes later changes apply to the
    // object this unit of work tracks.
    organization = (Organization) transaction
        .registerObject(organization);

    // The new namespace for the user and contact
    //
    Namespace namespace = organization.getNamespace();
    namespace = (Namespace) transaction.registerObject(namespace);
    transaction.validateObjectSpace();

    // The registered working copy is put back into the cache, so a later record with the same
    // short name gets this same copy.
    User user = (User) users.get(shortName);
    if (user == null) {
      user = UserFactory.newUser(shortName);
    }
    user = (User) transaction.registerObject(user);
    users.put(shortName, user);
    // Each call installs a new DisplayPreference and replaces any earlier one. The time zone is
    // set only when one is given.
    DisplayPreference userPref = new DisplayPreferenceC();
    user.setDisplayPreference(userPref);

    if (timezone != null) {
      userPref.setTimeZoneID(timezone);
    }
    user.setNamespace(namespace);
    user.setPassword(password);
    user.setLongName(lastName);
    user.setFirstName(firstName);
    user.setTitle("");
    // status a bit later.
    user.setStatus('X');
    // Validation runs after the core fields and before the user is linked to organization groups.
    transaction.validateObjectSpace();

    // add the user to the organization
    //
    user.setOrganization(organization);

    // add the organizations user groups to the new user
    //
    for (Iterator groups = organization.getUserGroups().iterator(); groups
        .hasNext();) {
      // Every user group of the organization is registered and added. For a newly created
      // organization this is its DEFAULT group.
      UserGroup userGroup = (UserGroup) groups.next();
      userGroup = (UserGroup) transaction.registerObject(userGroup);
      user.addUserGroup(userGroup);
    }
    transaction.validateObjectSpace();

    // Password recovery question and answer are set blank.
    user.setPasswordAnswer("");
    user.setPasswordQuestion("");
    transaction.validateObjectSpace();

    // create the user's contact officer information
    //
    log(" creating user contact");
    // A new contact is created on every call, also for a reused user, and is then set as the
    // user's contact.
    UserContact contact = UserFactory.newUserContact();
    contact = (UserContact) transaction.registerObject(contact);
    contact.setNamespace(namespace);
    contact.setShortName(shortName);
    contact.setLongName(lastName);
    contact.setUser(user);
    contact.setPhoneNumber("");
    contact.setFaxNumber("");
    // City and state go into address lines three and four. Phone, fax and email are left blank.
    contact.setAddressLine1(addr1);
    contact.setAddressLine2(addr2);
    contact.setAddressLine3(city);
    contact.setAddressLine4(state);
    contact.setPostalCode(zip);
    contact.setEmailAddress("");
    user.setContact(contact);
    
    
    return user;
  }

  /**
   * Builds an organization inside a new namespace named after shortName. The organization gets a
   * DEFAULT user group, a legal entity, a DEFAULT book with its classification, and DEFAULT and
   * TRASH portfolios. Validation runs after each step.
   */
  public Organization createOrganization(UnitOfWork transaction,
      boolean isProvider, String shortName, String country, Currency currency,
      String timezone, String company) throws UserAdminException,
      InvalidPasswordException, IdcNoSuchObjectException {
    Namespace namespace;

     currency = (Currency) transaction.registerObject(currency);

    namespace = EntityFactory.newNamespace();
    namespace.setShortName(shortName);
    namespace = (Namespace) transaction.registerObject(namespace);
    // The namespace is registered and validated before the organization and the other objects
    // refer to it.
    transaction.validateObjectSpace();

    // create the organization.
    //
    Organization organization = UserFactory.newOrganization();
    // The long name comes from company, so the descriptions built below repeat it after the colon.
    organization.setShortName(shortName);
    organization.setLongName(company);
    organization.setNamespace(namespace);
    organization = (Organization) transaction.registerObject(organization);
    transaction.validateObjectSpace();

  

    
    
    transaction.validateObjectSpace();

   
    // create a default user group for the organization
    //
    log(" creating user group");
    // The group is named DEFAULT and lives in the organization's namespace.
    UserGroup userGroup = UserFactory.newUserGroup(DEFAULT_SHORT_NAME);
    userGroup = (UserGroup) transaction.registerObject(userGroup);
    userGroup.setNamespace(namespace);
    userGroup.setLongName("Default User Group");
    userGroup.setDescription("Default User Group for Organization: "
        + organization.getLongName());

    // give the default user group a basic users role
 
	       UserRole basicRole = findUserRole(transaction, "BASICROLE");
	       // A missing BASICROLE only logs a warning, and the group is left with no role.
	       if (basicRole == null) {
	    	   log("warning, failed to find BASICROLE record");
	       } else { //we found BASICROLE so add a new reference to it in this transaction
	    	   basicRole = (UserRole) transaction.registerObject(basicRole);
	    	   userGroup.addUserRole(basicRole);
	       }
  
    transaction.validateObjectSpace();

    // make the user group member of the organization
    //
    organization.addUserGroup(userGroup);
    // Validates after the group is linked to the organization, the link that createIfsEntities
    // later copies to users.
    transaction.validateObjectSpace();

    // create legal entity and book.
    //
    log(" creating legal entity");
    // The legal entity copies the organization's short and long names.
    LegalEntity legalEntity = CounterpartyFactory.newLegalEntity();
    legalEntity = (LegalEntity) transaction.registerObject(legalEntity);
    legalEntity.setNamespace(namespace);
    legalEntity.setShortName(organization.getShortName());
    legalEntity.setLongName(organization.getLongName());
    legalEntity.setDescription("Default Legal Entity for Organization: "
        + organization.getLongName());
    transaction.validateObjectSpace();

    log(" creating book");
    // Classification and book both use the DEFAULT short name. The book is linked to both the
    // legal entity and the classification.
    BookClassification bookClsf = CounterpartyFactory
        .newBookClassification();
    bookClsf = (BookClassification) transaction.registerObject(bookClsf);
    bookClsf.setNamespace(namespace);
    bookClsf.setShortName(DEFAULT_SHORT_NAME);
    bookClsf.setDescription("Default Book Classification for Legal Entity: "
        + legalEntity.getLongName());

    Book book = CounterpartyFactory.newBook();
    book = (Book) transaction.registerObject(book);
    book.setNamespace(namespace);
    book.setShortName(DEFAULT_SHORT_NAME);
    book.setLongName("Default Book");
    book.setDescription("Default Book for Legal Entity: "
        + legalEntity.getLongName());
    book.setLegalEntity(legalEntity);
    book.setClassification(bookClsf);
    transaction.validateObjectSpace();

    // create a default portfolio
    //
    log(" creating default portfolio");
    // Two portfolios are created in the same namespace, one named DEFAULT and one named TRASH.
    Portfolio portfolio1 = PortfolioFactory.newPortfolio();
    portfolio1 = (Portfolio) transaction.registerObject(portfolio1);
    portfolio1.setNamespace(namespace);
    portfolio1.setShortName(DEFAULT_SHORT_NAME);
    portfolio1.setLongName("Default Portfolio");
    portfolio1.setDescription("Default Portfolio for Organization: "
        + organization.getLongName());
    transaction.validateObjectSpace();

    // create a trash portfolio
    //
    log(" creating trash portfolio");
    Portfolio portfolio2 = PortfolioFactory.newPortfolio();
    portfolio2 = (Portfolio) transaction.registerObject(portfolio2);
    portfolio2.setNamespace(namespace);
    portfolio2.setShortName("TRASH");
    portfolio2.setLongName("Trash Portfolio");
    portfolio2.setDescription("Trash Portfolio for Organization: "
        + organization.getLongName());
    transaction.validateObjectSpace();

    
    // Returns the registered working copy, which createIfsEntities registers again.
    return organization;
  }

  

  /**
   * Looks up a rate convention by short name through findByShortName.
   */
  public FXRateConvention findFXRateConvention(Session aSession, String name) {
    return (FXRateConvention) findByShortName(aSession,FXRateConvention.class, name);
  }

 


  

  /**
   * A UnitOfWork is a Session, so createOrganization can pass its transaction here.
   */
  public UserRole findUserRole(Session aSession,String name) {
    return (UserRole) findByShortName(aSession,UserRole.class, name);
  }

 

  /**
   * Builds an EclipseLink expression matching shortName exactly and reads one object of the given
   * class. readObject returns null when nothing matches, which callers check.
   */
  public Entity findByShortName(Session aSession,
      Class aClass, String name) {

    ExpressionBuilder eb = new ExpressionBuilder();
    Expression expr = eb.get("shortName").equal(name);
    return (Entity) aSession.readObject(
        aClass, expr);
  }

  //------------------------------------------------------------------------------

  public Time getMidnightForTimeZone(String timezone) {
    // A null id falls back to GMT. TimeZone.getTimeZone also returns GMT for an id it does not
    // recognise.
    TimeZone tz = null;
    if (timezone == null) {
      tz = TimeZone.getTimeZone("GMT");
    }
    else {
      tz = TimeZone.getTimeZone(timezone);
    }
    // Zeroes hour, minute and second of the current date in that zone but leaves the milliseconds.
    // For example, New York midnight during daylight time is 04:00 UTC, and the Time holds that
    // instant.
    Calendar cal = Calendar.getInstance(tz);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);

    return new Time(cal.getTime().getTime());
  }

  //------------------------------------------------------------------------------

  public static void main(String[] args) {
    // Options and the run are inherited. Any exception is logged and not rethrown, so main ends
    // normally either way.
    DealingUserLoaderC loader = new DealingUserLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    }
    catch (Exception e) {
      loader.logError("Error loading Dealing users", e);
    }
  }
}
