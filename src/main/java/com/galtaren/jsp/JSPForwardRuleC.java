/*
 * A rule that, when executed on a Message, computes a JSPActionForward and stores it on the
 * message under JSPActionForward.PROPERTY. The forward's path comes from the linked URIReference
 * if one is set, otherwise from this rule's own path. A query string built from the parameter map
 * is then appended. Parameter values starting with '=' are read as bean properties of the subject.
 * Parameters sit in a name-keyed HashMap inside a ValueHolder, and OwnedJSPParamsC exposes that
 * map's values and routes additions through addParameter.
 */
package com.galtaren.jsp;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.message.Message;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleExecutionException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Rule implementation that forwards actions to a specific JSP pages.
 * 
 *
 */
public class JSPForwardRuleC extends RuleC implements Rule, JSPForward
{
	private String path;
	private boolean redirect;
	private ValueHolderInterface uriReference = new ValueHolder();
	private ValueHolderInterface parameters = new ValueHolder(new HashMap());	
	/**
	 * Set to a new value by every getActionForward call and set back to null by the setters and
	 * resetTransients.
	 */
	private transient JSPActionForward actionForward;
	private transient OwnedEntityCollectionC oParams;

	public class OwnedJSPParamsC extends OwnedEntityCollectionC {
		OwnedJSPParamsC(Entity e, ValueHolderInterface vh) {
			super(e, vh);
		}
		public Collection getCollection() {
			// Exposes the parameter objects, not their names.
			return ((Map)holder.getValue()).values();
		}
		public boolean add(Object o) throws UnsupportedOperationException, ClassCastException, IllegalArgumentException {
			// Only JSPForwardRuleParameterC is accepted; anything else raises
			// IllegalArgumentException. The parameter replaces any existing one with the same key,
			// then update is called on the owning entity.
			if (o instanceof JSPForwardRuleParameterC) {
				JSPForwardRuleC.this.addParameter((JSPForwardRuleParameterC)o);
				owner.update();
				return true;
			} else {
				throw new IllegalArgumentException("Not a JSPForwardRuleParameterC");
			}
		}
	}
	public JSPForwardRuleC()
	{
		super();
	}

	public JSPActionForward getActionForward(Object subject) {
		if (getURIReference() != null) {
			// The reference supplies the forward and its path, but this rule's redirect flag
			// overrides the reference's flag. The rule's own path is not used in this branch.
			actionForward = getURIReference().getActionForward();
			actionForward.setRedirect(this.redirect);
		} else  {
			actionForward = new JSPActionForward();
			actionForward.setRedirect(this.redirect);
			actionForward.setPath(path);
		}
		// For example, path "/trade.jsp" with a parameter "id" whose value is "=dealId", and a
		// subject whose dealId is 42, gives "/trade.jsp?id=42".
		actionForward.setPath(actionForward.getPath()+getParameterString(subject));
		return actionForward;
	}
    
    public void resetTransients() {
    		super.resetTransients();
    		actionForward = null;
    		oParams = null;
    }
	

    /**
     * @return Returns the URI reference.
     */
    public URIReference getURIReference() {
        return (URIReference)uriReference.getValue();
    }
    
    /**
     * Sets the URIReference attribute of this object.
     *
     * @param uri The URI reference to set.
     */
    public void setURIReference(URIReference uri)
    {
        uriReference.setValue(uri);
	    actionForward = null;	        
    }

    /**
     * Returns the path attribute of this object.
     *
     * @return Returns the path.
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Sets the path attribute of this object.
     *
     * @param url The path to set.
     */
    public void setPath(String url)
    {
        this.path = url;
        actionForward = null;
    }

    /**
     * Returns the redirect attribute of this object.
     *
     * @return Returns the redirect.
     */
    public boolean getRedirect()
    {
        return redirect;
    }

    /**
     * Sets the redirect attribute of this object.
     *
     * @param redirect The redirect to set.
     */
    public void setRedirect(boolean redirect)
    {
        this.redirect = redirect;
        actionForward = null;
    }
    
    /**
	 * @see com.galtaren.persistence.NamedEntityC#setName(String)
	 */
	public void setName(String name) {
		super.setName(name);
	    actionForward = null;
	}

	/**
	 * @see com.galtaren.rule.RuleC#execute(Object)
	 */
	public void execute(Object subject) throws RuleExecutionException {
		super.execute(subject);
		// The subject must be a Message, otherwise a ClassCastException is thrown. super.execute
		// runs before the forward is built.
		Message msg = (Message)subject;
		JSPActionForward fwd=getActionForward(subject);
		msg.setProperty(JSPActionForward.PROPERTY, fwd);
	}

	/**
     * Component exposed as comment in Workbench.  Alias for description.
     * @return Returns the comment.
     */
    public String getComment() {
        return getDescription();
    }

    /**
     * Component exposed as comment in Workbench.  Alias for description.
     * @param comment The comment to set.
     */
    public void setComment(String comment) {
        this.setDescription(comment);
    }    

	public Collection getJSPParameters() {
		if (oParams == null) {
			oParams = new OwnedJSPParamsC(this, parameters);
		}
		return oParams;
	}

	/**
	 * Each element goes through OwnedJSPParamsC.add, so each one must be a
	 * JSPForwardRuleParameterC. A null argument just clears the parameters.
	 */
	public void setJSPParameters(Collection map) {
		getJSPParameters().clear();
		if (map != null) {
			getJSPParameters().addAll(map);
		}
	}

	public Collection getParametersSet() {
		return getParameters().entrySet();
	}
	
	public void addParameter(JSPForwardRuleParameterC param) {
		// The owner is set before the parameter is stored under its key, replacing any parameter
		// that already has that key.
		param.setOwner(this);
		getParameters().put(param.getKey(), param);
	}
	public void addParameter(Map.Entry entry) {
		// Both the entry's key and its value must be Strings, or the casts throw
		// ClassCastException.
		addParameter((String)entry.getKey(), (String)entry.getValue());
	}
	
	public Map getParameters() {
		return ((Map)parameters.getValue());
	}
	
	public void setParameters(Map params) {
		getParameters().clear();
		if (params != null) {
			// Entries are copied as given. getParameterString casts every value to
			// JSPForwardRuleParameterC, so values put here must be of that type.
			getParameters().putAll(params);
		}
	}
	public void addParameter(String name, String propertyName) {
		JSPForwardRuleParameterC param = new JSPForwardRuleParameterC(name, propertyName);
		addParameter(param);
	}
	protected String getParameterString(Object subject) {
		// The first parameter is prefixed with '?' and later ones with '&'. Order follows HashMap
		// iteration, and names and values are appended unencoded.
		StringBuilder sb = new StringBuilder(32);
		for (Iterator it = getParameters().values().iterator(); it.hasNext();) {
			JSPForwardRuleParameterC param = (JSPForwardRuleParameterC)it.next();
			String name = param.getKey();
			String prop = param.getValue();
			// A value starting with '=' names a property of the subject; any other value is used
			// literally.
			if (prop.charAt(0) == '=') {
				prop = prop.substring(1);  // strip '='
				Object property = null;
				try {
					// A null property makes toString throw, which is caught like the other
					// failures. Any missing or null property is logged and aborts the whole
					// forward as an IdcRuntimeException.
					property = PropertyUtils.getProperty(subject, prop);
					prop = property.toString();
				} catch (Exception e) {
					log.error("JSPForwardRule-Missing Property "+prop, e);
					throw new IdcRuntimeException(e);
				}
			}
			sb.append(sb.length() == 0 ? '?' : '&').append(name).append('=').append(prop);
		}
		// The guard skips building the debug text when debug logging is off.
		if (log.isDebugEnabled())
			log.debug("JSPForwardRule ParameterString: "+sb.toString());
		return sb.toString();
	}
}
