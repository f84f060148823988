package com.galtaren.jsp;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetAction;
import com.galtaren.user.DisplayPreference;
import com.galtaren.user.User;

import java.util.Collection;
import java.util.Map;

/**
 * Represents a web application/maintained by Struts.
 * Includes meta data for entities, their validators, and their mapping
 * to JSP's.
 *
 */
public interface JSPApplication extends NamedEntity
{
	/**
	 * The name of the request parameter JSPApplication 
	 * will be stored in. 
	 */
	public static final String PARAMETER = "jspApplication";

	/**
	 * The name of the session attribute the JSPApplication is stored in.
	 */
	public static final String SESSION_ATTRIBUTE = "com.galtaren.jsp.JSPApplication";
	
	/**
	 * The Property which contains the Session Timeout URL.
	 */
    public static final String SESSION_TIMEOUT_URL = "SessionTimeoutURL";

	/**
	 * Key name for the SSO logout URL, in the same style as SESSION_TIMEOUT_URL.
	 */
	public static final String SSO_LOGOUT_URL = "ssoLogoutUrl";

	public static final String SSOLOGIN_SESSION_ATTRIBUTE = "ssoUser";

	public DisplayPreference getDisplayPreference();
	
	public void setDisplayPreference(DisplayPreference aDisplayPreference);
		
	public Collection getReports();
	public void setReports(Collection aReports);
	/**
	 * Looked up by report name; the implementation falls back to the extended application.
	 */
	public JSPReport getReport(String name);
	
	public Collection getUsers();
	public void setUsers(Collection aUsers);
	
	public void setUriReferences(Collection uriRefList);
	/**
	 * Only the map's values are used; the keys are rebuilt from each reference's name.
	 */
	public void setUriReferences(Map uriRefList);
	public Map getUriReferences();
	
	public void setJspRuleSet(RuleSet rs);
	public RuleSet getJspRuleSet();
	public void setJspRuleSetAction(RuleSetAction rsa);
	public RuleSetAction getJspRuleSetAction();
	public void setJspRuleSetResource(String jspRuleSetResource);
	public String getJspRuleSetResource();
	
	public void setWorkflowRuleSetAction(RuleSetAction rsa);
	public RuleSetAction getWorkflowRuleSetAction();
	public void setWorkflowRuleSet(RuleSet rs);
	public RuleSet getWorkflowRuleSet();
	
	/**
	 * A local URI reference of that name wins, and the extended application is consulted only if
	 * none exists.
	 */
	public JSPActionForward getForward(String name);

	/**
	 * Forms a chain of applications; lookups here and in the getters walk it when the local value
	 * is missing.
	 */
	public JSPApplication getExtendedJSPApplication();
	/**
	 * Sets the application returned by getExtendedJSPApplication, not this one.
	 */
	public void setJSPApplication(JSPApplication app);
	
	/**
	 * Reads a bean property by name, falling back along the extended chain when the value is null.
	 */
	public Object getProperty(String property);
	
	/** 
	 * Return the URIReference associated with the key name.  If not found
     * attempt looking it up in the extended JSP Application
	 */
	public URIReference getUriReference(String name);
	
	/**
	 * Retrieve all reports registered with this entity and all extended JSP Applications
	 */
	public Collection getAllReports();
	
	/**
	 * Recursively collect all Reports and Extended Reports.  Follows Template Method pattern
	 * @param List to collect All Reports into
	 */
	void collectAllReports(Collection result);
	
	/**
	 * Lookup the JSPUserApplication (which can hold user specific state) for the
	 * specific user.
	 * @param aUser the user for which we are searching for.
	 * @return null if not found otherwise the JSPUserApplication 
	 * belonging to this user and this JSPApplication
	 */
	public JSPUserApplication getJSPUserApplication(User aUser);
}
