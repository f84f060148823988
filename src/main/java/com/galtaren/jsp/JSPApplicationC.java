/*
 * A persistent web-application entity holding users, reports, URI references, rule sets, a display
 * preference and an optional extended application. Lookups for the display preference, reports,
 * URI references, forwards, bean properties and custom fields fall back to the extended
 * application when this one has no value. Because that application applies the same rule, the
 * search walks the whole chain. Each relation sits in an EclipseLink ValueHolder. Users, reports
 * and URI references are handed out through transient owned wrappers that are built lazily around
 * the held collection, and resetTransients drops these wrappers. Rule sets resolve from a held
 * RuleSet, then from a RuleSetAction, and for the JSP rule set only, finally from a resource name
 * loaded through RuleFactory.
 */
package com.galtaren.jsp;

import com.galtaren.collections.PropertyEqualsC;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.persistence.OwnedEntityMapC;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryCriteriaBuilder;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetAction;
import com.galtaren.user.DisplayPreference;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents a web application/maintained by Struts.
 * Includes meta data for entities, their validators, and their mapping
 * to JSP's.
 *
 */
public class JSPApplicationC extends NamedEntityC implements JSPApplication
{
	protected ValueHolderInterface jspRuleSetAction;
	protected ValueHolderInterface jspRuleSet;
	protected String jspRuleSetResource;
	/**
	 * Cache for the rule set loaded from jspRuleSetResource. It is not held in a ValueHolder and
	 * is filled either by setJspRuleSetResource or lazily by getJspRuleSet.
	 */
	private RuleSet jspRuleSetResourceRS = null;
    protected ValueHolderInterface uriReferences; 
    /**
     * Initialised here with a HashSet; the other holders are created in the constructor.
     */
    protected ValueHolderInterface users = new ValueHolder(new HashSet());
    protected ValueHolderInterface workflowRuleSetAction;
    protected ValueHolderInterface workflowRuleSet;
    protected ValueHolderInterface reports;
    
    protected ValueHolderInterface extendedJSPApplication;
    protected ValueHolderInterface displayPreference;
    
    protected ValueHolderInterface subApps;
    
	/**
	 * Wrappers rebuilt on demand by their getters and set back to null by resetTransients or
	 * setUsers. They are transient, so they are never persisted with the entity.
	 */
	private transient OwnedEntityCollectionC oUsers;
	private transient OwnedEntityMapC oUriReferences;
	private transient OwnedEntityCollectionC oReports;

    public JSPApplicationC()
    {
        super();
        // Must hold a HashMap, because getUriReferences casts the held value to HashMap.
        uriReferences = new ValueHolder(new HashMap());
        jspRuleSetAction = new ValueHolder();
        jspRuleSet = new ValueHolder();
        workflowRuleSet = new ValueHolder();
        workflowRuleSetAction = new ValueHolder();
        this.reports = new ValueHolder(new ArrayList());
        this.extendedJSPApplication = new ValueHolder();
        this.displayPreference = new ValueHolder();
      //TABLE_PER_CLASS Support
        this.subApps = new ValueHolder(new ArrayList());
    }
    
    /**
     * After a reload the cached wrappers would still point at the old collections. Nulling them
     * makes the next getter wrap the current held values.
     */
    public void resetTransients() {
		super.resetTransients();
		oReports = null;
		oUsers = null;
        oUriReferences = null;
	}


    public DisplayPreference getDisplayPreference(){
        // Falls back only when this application holds no preference. For example, if the local
        // value is null and the extended application holds preference P, the result is P; if
        // neither holds one, the result is null.
        if (this.displayPreference.getValue() == null && getExtendedJSPApplication() != null)
            return getExtendedJSPApplication().getDisplayPreference();
        
        return (DisplayPreference) this.displayPreference.getValue();
    }
    
    public void setDisplayPreference(DisplayPreference aDisplayPreference){
        this.displayPreference.setValue(aDisplayPreference);
    }    
    
	public Collection getUsers()
	{
		if (oUsers == null)
			oUsers = new OwnedEntityCollectionC(this, (Collection)this.users.getValue(), false);
		return oUsers;
	}
	
	public void setUsers(Collection users)
	{
		// Copies into a fresh HashSet, so duplicates collapse and later changes to the caller's
		// collection have no effect. The cached oUsers is dropped so that it is rebuilt around
		// the new set.
		this.users.setValue(new HashSet(users));
		oUsers = null;
	}

	public void addUser(User user)
	{
		getUsers().add(user);
	}
    
    public Collection getReports() {
    	if (oReports == null) {
    		oReports = new OwnedEntityCollectionC(this, (Collection)this.reports.getValue());
    	}
        return oReports;
    }

    public Collection getAllReports() {
        // The extra 16 slots only pre-size the list for reports gathered from the extended chain;
        // they set no limit.
        Collection result = new ArrayList(getReports().size()+16);
        collectAllReports(result);
        return result;
    }
    
    /**
     * Local reports come first and the extended chain's reports follow, in recursive order.
     * Duplicates are kept.
     */
    public void collectAllReports(Collection result) {
        result.addAll(getReports());
        if (getExtendedJSPApplication() != null)
            getExtendedJSPApplication().collectAllReports(result);
    }
    
    public void setReports(Collection aReports) {
    	// Clears and refills the existing held list through the wrapper instead of replacing it. A
    	// null argument just empties it.
    	getReports().clear();
    	if (aReports != null) {
			getReports().addAll(aReports);
    	}
    }
    
    public JSPReport getReport(String name) {
        // Returns the first local report whose shortName equals name. The extended application is
        // searched only when no local report matches.
        JSPReport r = (JSPReport)CollectionUtils.find(getReports(), new PropertyEqualsC("shortName", name));
        if (r == null && getExtendedJSPApplication() != null)
            return getExtendedJSPApplication().getReport(name);
        else    
            return r;
    }

    public void addReport(JSPReport report) {
    	getReports().add(report);
    }
    
	/**
	 * Replace the URI reference collection
	 */
	public void setUriReferences(Map uris)
	{
		// Only the map's values are used. Entries are re-keyed by each URIReference's getName(),
		// so an entry stored under "a" for a reference named "home" ends up under "home".
		getUriReferences().clear();
		if (uris != null) {
		    setUriReferences(uris.values());
		}
	}
	public void setUriReferences(Collection uris)
	{
		// Each reference goes through addUriReference so that its owner is set. If two references
		// share a name, the later one replaces the earlier.
		getUriReferences().clear();
		if (uris != null) {
			for (Iterator it = uris.iterator(); it.hasNext();) {
				URIReference uri = (URIReference)it.next();
				addUriReference(uri);
			}
		}
	}
	public void addUriReference(URIReference uri)
	{
		// Keyed by getName(), so a null reference throws NullPointerException here.
		getUriReferences().put(uri.getName(), uri);
		uri.setApplication(this);  // set owner
	}
    /**
     * Returns the URI references Collection exposed as a Map.
     */
    public Map getUriReferences()
    {
       if (oUriReferences == null)
       		oUriReferences = new OwnedEntityMapC(this, (HashMap)this.uriReferences.getValue(), false);
       return oUriReferences;
    }
    
	/** 
	 * Return the URIReference associated with the key name.  If not found
     * attempt looking it up in the extended JSP Application
	 */	
	public URIReference getUriReference(String name) 
    {
        // A missing key and a key mapped to null both trigger the fallback to the extended
        // application.
        Object result = getUriReferences().get(name);
        if (result == null && getExtendedJSPApplication() != null)
            return getExtendedJSPApplication().getUriReference(name);
        else
            return (URIReference)result;
    }

    public Collection getUriCollection()
    {
        return getUriReferences().values();
    }

    public void setJspRuleSetResource(String aJspRuleSetResource)
    {
        this.jspRuleSetResource = aJspRuleSetResource;
        
        // Loaded at once with this class's class loader. A missing resource only logs a warning
        // and leaves the cache null.
        this.jspRuleSetResourceRS= RuleFactory.getRuleSetResource(jspRuleSetResource, this.getClass().getClassLoader());
        if (this.jspRuleSetResourceRS==null) {
            log.warn("JSPApplication: unable to find ruleset resource "+jspRuleSetResource);
        }
    }
	public String getJspRuleSetResource()
	{
		return jspRuleSetResource;
	}

	public RuleSet getJspRuleSet()
	{
        // The held RuleSet has priority, then the action. The resource is consulted only when both
        // are absent.
        if (this.jspRuleSet.getValue() != null)
            return (RuleSet)this.jspRuleSet.getValue();
        else if (getJspRuleSetAction() != null)
        	return getJspRuleSetAction().getRuleSet(null);
        else if (this.jspRuleSetResource != null) {
        	// While the cache is null, every call retries the load, and a missing resource logs a
        	// warning each time.
        	if (this.jspRuleSetResourceRS == null) {
        		this.jspRuleSetResourceRS= RuleFactory.getRuleSetResource(jspRuleSetResource, this.getClass().getClassLoader());
	            if (this.jspRuleSetResourceRS==null) {
	                log.warn("JSPApplication: unable to find ruleset resource "+jspRuleSetResource);
	            }
        	}
        	return jspRuleSetResourceRS;
        }
        else
        	return null;
	}

	public void setJspRuleSet(RuleSet rs)
	{
		// rs is not stored directly. The held value is cleared and rs is set as the shared rule
		// set of the action, with a new action created if none exists. Later reads therefore go
		// through the action, and the resource branch is never reached.
		this.jspRuleSet.setValue(null);
        if (getJspRuleSetAction() == null)
            setJspRuleSetAction(RuleFactory.newRuleSetAction());
        getJspRuleSetAction().setSharedRuleSet(rs);
	}

	public RuleSetAction getJspRuleSetAction()
	{
		return (RuleSetAction)this.jspRuleSetAction.getValue();
	}

	public void setJspRuleSetAction(RuleSetAction rsa)
	{
		this.jspRuleSetAction.setValue(rsa);
	}	
    public void setWorkflowRuleSetAction(RuleSetAction rsa) {
        this.workflowRuleSetAction.setValue(rsa);
    }
    public RuleSetAction getWorkflowRuleSetAction() {
        return (RuleSetAction)this.workflowRuleSetAction.getValue();
    }
    /**
     * Follows the same pattern as setJspRuleSet: the held value is cleared and rs is attached to a
     * possibly new action.
     */
    public void setWorkflowRuleSet(RuleSet rs)
    {
        this.workflowRuleSet.setValue(null);
        if (getWorkflowRuleSetAction() == null)
            setWorkflowRuleSetAction(RuleFactory.newRuleSetAction());
        getWorkflowRuleSetAction().setSharedRuleSet(rs);
    }
    public RuleSet getWorkflowRuleSet()
    {
        // Unlike getJspRuleSet, there is no resource fallback here; null is returned when both the
        // held value and the action are absent.
        if (this.workflowRuleSet.getValue() != null)
            return (RuleSet)this.workflowRuleSet.getValue();
        else if (getWorkflowRuleSetAction() == null)
                return null;
            else
                return getWorkflowRuleSetAction().getRuleSet(null);
    }
	/*
	 * Returns the forward from the URI Map or the from the wrapped extendedJSPApplication.
	 */
    public JSPActionForward getForward(String name)
    {
       // A locally mapped name yields that reference's forward. The extended application is asked
       // only when the name is not mapped here.
       URIReference uri = (URIReference)getUriReferences().get(name);
       if (uri != null)
       		return uri.getActionForward(); 
        else if (getExtendedJSPApplication() != null)
            return getExtendedJSPApplication().getForward(name);
        else
            return null;
    }
    
    public JSPApplication getExtendedJSPApplication() 
    {
        return (JSPApplication)extendedJSPApplication.getValue();
    }
    
    public void setJSPApplication(JSPApplication app)
    {
        this.extendedJSPApplication.setValue(app);
    }    
    
    public Object getProperty(String name)
    {
        Object result = null;
        try
        {
            // Reads the bean property by name. Any failure, such as an unknown name or a getter
            // that throws, is logged and rethrown wrapped without trying the extended application.
            // The fallback below applies only to a null result.
            result = PropertyUtils.getProperty(this, name);
        } catch (Exception e)
        {
            log.error("Unknown JSPApplication property " + name);
            throw new IdcRuntimeException(e);
        }
        
        if (result == null && getExtendedJSPApplication() != null)
            return getExtendedJSPApplication().getProperty(name);
        else
            return result;
    }
    
    
    /**
     * Returns an individual custom field based on the key parameter.
     * Note: in the case of <code>jsp application</code> custom fields are first looked up on the <code>jsp application</code> and then looked up on the extended <code>jsp application</code>.
     */
    public CustomField getCustomField(String aKey) {
        // Tests the key rather than the value, so a key present locally with a null value is still
        // answered from this application.
        if (!getCustomFields().containsKey(aKey) && getExtendedJSPApplication()!=null) {
            return getExtendedJSPApplication().getCustomField(aKey);
        } else {
            return super.getCustomField(aKey);
        }
    }
    
	public JSPUserApplication getJSPUserApplication(User user) {
		// Finds JSPUserApplication rows whose user equals user and whose extendedJSPApplication is
		// this application. If several match, the first in the returned collection's iteration
		// order wins; no match, or IdcNoSuchObjectException, gives null.
		QueryCriteriaBuilder bldr = QueryFactory.newQueryCriteriaBuilder();
        QueryCriteria qc = bldr.get("user").equal(user);
        qc = qc.and(bldr.get("extendedJSPApplication").equal(this));
        
        Collection list=null;
        try {
            list = QueryFactory.getQueryService().findAll(JSPUserApplication.class,qc);
        } catch (IdcNoSuchObjectException e) {
            return null;
        }
        if (list == null || list.size() <=0)
            return null;
        else 
            return (JSPUserApplication)list.iterator().next();
	}

	/**
	 * Enables custom fields; newCustomField below supplies their concrete type.
	 */
	protected boolean supportsCustomFieldFeature()
	{
		return true;
	}    
	public CustomField newCustomField(String aKey, Object aValue) {
	    return new JSPApplicationCustomFieldC(aKey, aValue);
	}
		
}
