package com.galtaren.dbms.loader;

import com.galtaren.jsp.JSPApplication;
import com.galtaren.jsp.JSPApplicationC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.RuleSet;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The JspApplicationLoaderC class loads jsp applications from a file into
 * the database.  It also provides the entry point to load jsp applications
 * from a file.
 */
public class JspApplicationLoaderC extends FileLoaderC implements DataLoader {

  // Loader Metadata
  public static final String NAME = "Integral5 JSPApplication Loader";

// Attributes.
  /**
   * Attribute corresponding to optional jsp ruleset.
   * Set to <code>{@value}</code>
   */
  public static final String RULE_SET_KEY = "RuleSetName";
  /**
   * Attribute corresponding to optional jsp ruleset resource.
   * Set to <code>{@value}</code>
   */
  public static final String RULE_SET_RES_KEY = "RuleSetResourceName";

  /**
   * Attribute corresponding to workflow rule set
   * Set to <code>{@value}</code>
   */
  public static final String WORKFLOW_RULE_SET_KEY = "WorkflowRuleSet";
  /**
   * Attribute corresponding to user allowed to access jsp application
   * Set to <code>{@value}</code>
   */
  public static final String USER_NAME_KEY = "UserName";

  /**
   * Attribute corresponding to extended jsp application short name
   * Set to <code>{@value}</code>
   */
  public static final String EXTENDED_JSP_APP_KEY = "Extended JSPApp";
  /**
   * Attribute corresponding to extended jsp application namespace
   * Set to <code>{@value}</code>
   */
  public static final String EXTENDED_JSP_APP_NS_KEY = "Extended JSPApp Namespace";

  /**
   * The store jspApplications.
   */
  private HashMap jspApplications;

  /**
   * The store ruleSet names.
   */
  private HashMap ruleSets;

  /**
   * The store users.
   */
  private HashMap users;

  
 /**
  * Constructor for the jsp application loader C
  */
  public JspApplicationLoaderC () {
    super(NAME);
  }

  /**
	 * Load jsp application records from a file. Loads <code>Jsp application</code> records
	 * in database.<P>
	 * Existing jsp applications with the same name and namespace are updated, others are created.
	 * @param  aFileName        Filename that is used for loading jsp application records. It is fully qualified name of the file and 
	 * contains the path also. It MUST not be NULL
	 * @return If jsp application are successfully loaded from the file, then returns TRUE. Otherwise it returns FALSE
 */
  @Override
  public boolean load(String aFileName) {
    boolean passed = true;

    // The three lookup maps must be filled before the file is read, because each row resolves its
    // references against them; they also hold only what was committed before this run.
    startTransaction();
    // The &= keeps going after a failed step, so every step still runs and the transaction is
    // rolled back only at the end if any step reported false.
    passed &= loadExistingJSPApplication();
    passed &= loadExistingRuleSets(); // bring in existing rulesets
    passed &= loadExistingUsers();
    // Rows are processed in file order, so a row can refer to an application created by an earlier
    // row of the same file but not to a later one.
    passed &= loadJSPApplications4_0(aFileName);
    endTransaction(passed);
    return passed;
  }

  /**
   * Loads the jsp application and is used in conjuction with the
   * Generic Loader.
   * @param    props HashMap containing the current properties
   * @return  the JSPApplication object that has been loaded, or null on error
   */
  public Object loadJSPApplication(HashMap props) {
    // load a jsp application
    JSPApplication jspApp = null;
    String shortName = (String) props.get("ShortName");
    String namespace = (String) props.get("Namespace");
    String jspRuleSetName = (String) props.get(RULE_SET_KEY);
    String jspRuleSetResName = (String) props.get(RULE_SET_RES_KEY);
    String wfRuleSetName = (String) props.get(WORKFLOW_RULE_SET_KEY);
    Object userName = props.get(USER_NAME_KEY);
    String extendedJspApp = (String) props.get(EXTENDED_JSP_APP_KEY);
    String extendedJspAppNS = (String) props.get(EXTENDED_JSP_APP_NS_KEY);

    try {
      // A missing or empty namespace falls back to "MAIN", so "Portal" with no namespace is stored
      // under the key "Portal.MAIN".
      if (namespace == null || namespace.length() == 0) {
        namespace = "MAIN";
      }
      // This key format must match the one built in loadExistingJSPApplication, or existing
      // applications would be duplicated rather than updated.
      String fullName = shortName + '.' + namespace;

      log("searching for jsp app " + fullName);


      // An application already seen in this run, or read from the database, is updated in place;
      // only unknown keys create a new registered object.
      if (jspApplications.containsKey(fullName)) {
        log("using old jsp app " + fullName);
        jspApp = (JSPApplication) jspApplications.get(fullName);
      } else {
        log("creating new jsp app " + fullName);
        jspApp = new JSPApplicationC();
        jspApp = (JSPApplication) (getTransaction().registerObject(jspApp));
        // Putting the new application into the map lets later rows find it by name, both to update
        // it again and to extend it.
        jspApplications.put(fullName, jspApp);
      }
      log("jsp app " + jspApp);
      setNamedEntityAttributes(jspApp, props);
      
      // jspRuleSet has priority over jspRuleSetResource
      if (jspRuleSetName != null) {
        Object obj = (RuleSet)ruleSets.get(jspRuleSetName);
        if (obj != null) {
          RuleSet rs = (RuleSet) obj;
          jspApp.setJspRuleSet(rs);
        } else {
          log("cannot find jsp ruleset " + jspRuleSetName);
        }
      } else if (jspRuleSetResName != null) {
        jspApp.setJspRuleSetResource(jspRuleSetResName);
        } else {
          log("neither jsp ruleset nor jsp ruleset resource specified");
        }
      // A missing WorkflowRuleSet gives a null key, which the map simply does not find, so the row
      // only logs a message.
      RuleSet wfRuleSet = (RuleSet)ruleSets.get(wfRuleSetName);
      if (wfRuleSet != null) {
        jspApp.setWorkflowRuleSet(wfRuleSet);
      } else {
        log("cannot find workflow ruleset " + wfRuleSetName);
      }
      

      // USER_NAME
      // may be a list of user names or a single user name
      if (userName != null) {
        // The list branch casts to ArrayList, so a List value of any other class ends in the catch
        // below and the row yields null.
        if (userName instanceof List) {
          List userList = new ArrayList();
          ArrayList userNames = (ArrayList)userName;
          for (int i = 0; i < userNames.size(); i++) {
            String key = (String)userNames.get(i);
            // Empty names and names of unknown users are skipped silently; the resulting list,
            // even if empty, replaces the users already on the application.
            if (key.length() > 0) {
               User user = (User)users.get(key);
               if(user!=null){
                 log("user found. adding to list " + user);
                 userList.add(user);
               }
            }
          }
           jspApp.setUsers(userList);
        } else if( userName instanceof String) {
            
          String key = (String)userName;
          // A single unknown or empty name leaves the existing users unchanged, unlike the list
          // form, which always replaces them.
          if (key.length() > 0) {
            User user = (User)users.get(key);
            if (user != null) {
            List userList = new ArrayList();
            userList.add(user);
            jspApp.setUsers(userList);
            }
         }  
        }
      }
      
      //extended jsp application
      if (extendedJspApp != null && extendedJspApp.length() > 0) {
        // The extended application uses the same "MAIN" fallback and key format as the application
        // itself.
        if (extendedJspAppNS == null || extendedJspAppNS.length() == 0) {
          extendedJspAppNS = "MAIN";
    }
        String extName = extendedJspApp + '.' + extendedJspAppNS;
        log("searching for extended jsp app " + extName);
        JSPApplication extendedJspAppE = (JSPApplication) jspApplications.get(extName);
    //set only if the extended application is known
        if(extendedJspAppE != null) {
          jspApp.setJSPApplication(extendedJspAppE); 
        }
      }

    } catch (Exception e) {
      logError ("Error processing JspApplication for entry named " + shortName, e);
      jspApp = null;
    }

    return jspApp;
  }

  /**
	 * Loads the bulk of jsp applications from a file. This method uses
	 * the generic loader to load jsp applications.
	 * @param    aFileName String containing the file name
	 * @return  true if jsp applications were loaded successfully
   */
  public boolean loadJSPApplications4_0(String aFileName) {
    return loadNewObjects("JSPApplication", aFileName, "loadJSPApplication");
  }

  /**
	 * Loads the existing jsp applications, keyed by short name and namespace
	 * @return success
	 */
  protected boolean loadExistingJSPApplication() {
    // Each run starts with a fresh map, so nothing is left over from an earlier load on the same
    // instance.
    jspApplications = new HashMap();

    Vector objs = getTransaction().readAllObjects(JSPApplication.class);

    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      // Keyed as short name, a dot, then namespace short name, for example "Portal.MAIN"; two
      // entries with the same key keep only the last one read.
      String fullName = ne.getShortName()+'.'+ne.getNamespace().getShortName();
      jspApplications.put(fullName, ne);
      log("adding jsp app " + fullName);
    }

    return true;
  }

  /**
   * Loads the existing users
   * @return success
   */
  protected boolean loadExistingUsers() {

    users = new HashMap();

    Vector objs = getTransaction().readAllObjects(User.class);

    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      // Users are keyed by short name alone, so users in different namespaces with the same short
      // name overwrite one another and the last one read wins.
      users.put(ne.getShortName(), ne);
    }

    return true;
  }

  /**
	 * Loads the existing rule sets
	 */
  protected boolean loadExistingRuleSets() {

    ruleSets = new HashMap();

    Vector objs = getTransaction().readAllObjects(RuleSet.class);

    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      // Rule sets are keyed by short name alone; a later rule set with the same short name
      // replaces the earlier one in the map.
      ruleSets.put(ne.getShortName(), ne);
    }

    return true;
  }
  
  /**
	 * Entry point: sets the loader options from the command line and runs the loader.
	 */
  public static void main(String[] args) {

    JspApplicationLoaderC loader = new JspApplicationLoaderC();
    try {
      // Any failure in parsing options or running is logged here, so the program ends without
      // rethrowing the exception.
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading JSPApplications", e);
    }
  }
}
