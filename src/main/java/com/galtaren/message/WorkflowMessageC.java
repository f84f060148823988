/*
 * Carries one business object, a rule set and named parameters through rule-engine execution, and
 * records success or failure on itself. execute() takes the rule set from the transient definition
 * first, then from the rule set reference, then from a resource name, and passes this message to
 * the rule engine, which reads and updates the message. The object is held through an
 * ObjectReference and cached in a transient field that is reloaded from the reference on demand.
 * Named entity references share the map from getMap() with ordinary properties. Parameters live in
 * a separate map of ParameterReference values keyed by name.
 */
package com.galtaren.message;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.LogFactory;
import com.galtaren.message.dealing.DealingMessageFactory;
import com.galtaren.message.dealing.QuoteReference;
import com.galtaren.message.dealing.RequestReference;
import com.galtaren.message.dealing.TradeReference;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.rule.RuleEngineFactory;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Simple implementation of the WorkflowMessage
 *
 */
public class WorkflowMessageC extends MessageC implements WorkflowMessage {
  /**
   * Transaction message run by performTransaction(); null means that call does nothing.
   */
  private TransactionMessage tm;
  /**
   * Reference wrapping the rule set; getRuleSet() unwraps it, and setRuleSet() creates it on first
   * use and then reuses it.
   */
  private EntityReferenceC ruleSet;

  private ObjectReference objectReference;
  /**
   * Transient cache of the referenced object; getObject() fills it from objectReference when it is
   * null.
   */
  private transient Object object;
  /**
   * Transient rule set that, when set, takes precedence over the reference and the resource in
   * execute().
   */
  private transient RuleSet ruleSetDefinition;
  private String ruleSetResource;

  private boolean async = false;
  /**
   * Created lazily by the parameter methods, or replaced wholesale by setParametersMap().
   */
  private Map parameters;

  public WorkflowMessageC() {
     super();
  }

  /**
   * Copies each JMS property onto the bean property of the same name through PropertyUtils. A
   * failure on one name is logged and skipped, so an unknown property name does not stop the
   * remaining properties from being copied.
   */
  public WorkflowMessageC(javax.jms.Message jmsMessage) {
    try
    {
      Enumeration props = jmsMessage.getPropertyNames();
      while (props.hasMoreElements())
      {
        String name = (String)props.nextElement();
        try {
          PropertyUtils.setProperty(this,name, jmsMessage.getObjectProperty(name));
        } catch (JMSException jmsException) {
          LogFactory.getLog(WorkflowMessageC.class).error("Cannot access JMS Property" + name, jmsException);
        } catch (Exception e) {
          LogFactory.getLog(WorkflowMessageC.class).error("Unknown workflow message property: " + name, e);
        }
      }
    }
    catch (JMSException getPropsException)
    {
      LogFactory.getLog(WorkflowMessageC.class).error("Create workflow message from JMS Message", getPropsException);
    }
  }

    public RuleSet getRuleSet() {
        if (ruleSet == null) {
            return null;
        }
        return (RuleSet) ruleSet.getObject();
    }

    public void setRuleSet(RuleSet ruleSet) {
        if (this.ruleSet == null) {
            this.ruleSet = (EntityReferenceC) MessageFactory.newEntityReference();
        }
        this.ruleSet.setObject(ruleSet);
    }

    public EntityReferenceC getRuleSetReference() {
        return ruleSet;
    }

    public void setRuleSetReference(EntityReferenceC ref) {
        this.ruleSet = ref;
    }

  public RuleSet getRuleSetDefinition() {
    return ruleSetDefinition;
  }

    public void setRuleSetDefinition(RuleSet ruleSet) {
        this.ruleSetDefinition = ruleSet;
    }

    public String getRuleSetResource() {
        return ruleSetResource;
    }

  /**
    * Set the resource location of the ruleset
    */
    public void setRuleSetResource(String name) {
      this.ruleSetResource = name;
    }

    public TransactionMessage getTransactionMessage() {
        return tm;
    }

    public void setTransactionMessage(TransactionMessage tm) {
        this.tm = tm;
    }

    /**
     * A null cache with a null reference stays null, so the lookup repeats on every call until
     * something is loaded.
     */
    public Object getObject() {
   	    if (object == null) {
        	if (getObjectReference() != null) {
        		object = getObjectReference().getObject();
        	}
        }
    	return object;
    }

    /**
     * An existing reference is updated whatever the new object's type. Otherwise the reference
     * type is chosen by the first matching check among Trade, Request, Quote and Entity. Any other
     * value, including null, leaves objectReference null, so the object lives only in the
     * transient cache.
     */
    public void setObject(Object obj) {
        object = obj;
        if (getObjectReference() != null) {
        	getObjectReference().setObject(object);
        } else if(object instanceof Trade) {
        	TradeReference tRef = DealingMessageFactory.newTradeReference();
        	tRef.setTrade((Trade)obj);
        	objectReference = tRef;
        } else if(object instanceof Request) {
        	RequestReference rRef = DealingMessageFactory.newRequestReference();
        	rRef.setRequest((Request)obj);
        	objectReference = rRef;
        } else if(object instanceof Quote) {
        	QuoteReference qRef = DealingMessageFactory.newQuoteReference();
        	qRef.setQuote((Quote)obj);
        	objectReference = qRef;
        } else if(object instanceof Entity) {
        	objectReference = MessageFactory.newEntityReference();
        	objectReference.setObject(obj);
        }
    }

    /**
     * Execute the workflow
     */
    public void execute() {
        // Example: with no definition, a set rule set reference and a resource name, the
        // referenced rule set runs and the resource is ignored. With none of the three, nothing
        // runs and the status is left unchanged.
        RuleSet rs = getRuleSetDefinition();
        if (rs == null) {
          rs = getRuleSet();
        }
        if (rs != null) {
            execute(rs);
        } else if (getRuleSetResource() != null) {
          execute(getRuleSetResource());
        }
    }

    /**
     * execute the workflow for the given ruleset
     */
    public void execute(RuleSet rs) {
        try {
            // Success is set before the engine runs, so rules can still change it; any exception
            // below overrides it with FAILURE.
            this.setStatus(MessageStatus.SUCCESS);
            RuleEngineFactory.getRuleEngine().execute(rs, this);
        }
        catch (IdcRuntimeException re) {
            this.setStatus(MessageStatus.FAILURE);
            this.addError(re);
        }
        catch (Exception e) {
            // Only unexpected exceptions are logged here; IdcRuntimeException is recorded as an
            // error without logging.
            LogFactory.getLog(WorkflowMessageC.class).error("WorkflowMessage", e);
            addError(e);
            this.setStatus(MessageStatus.FAILURE);
        }
    }

    /**
     * Execute the workflow for the given ruleset resource
     */
    public void execute(String ruleSetResource) {
      try {
        // The catch below covers failures while loading the resource; exceptions from running the
        // rule set are already handled inside execute(RuleSet).
        RuleSet rs = RuleFactory.getRuleSetResource(ruleSetResource);
        execute(rs);
      }
      catch (IdcRuntimeException re) 
      {
        this.setStatus(MessageStatus.FAILURE);
	      this.addError(re);
      }
    }

  public IdcTransaction getTransaction() {
		return IdcSessionManager.getInstance().getTransaction();
	}

  public Object getRegisteredObject(Object object) {
		Object retObj = null;
		IdcTransaction transaction = getTransaction();
    // Only non-dependent entities are registered, and the copy returned by the unit of work is
    // used. Any other value, including null, is returned as given, and a registration failure
    // returns the original object.
    if ((object != null) && ( object instanceof Entity && !(object instanceof Dependent)) ) {
			try {
				retObj = transaction.getUOW().registerObject(object);
			}
			catch (Exception e) {
				this.log.error("RegisterObject", e);
        return object;
			}
		}
		else {
			retObj = object;
		}
		return retObj;
	}

  public Object getRegisteredObject() {
    return getRegisteredObject(getObject());
  }

    protected Object registerObject(Object o) {
        IdcTransaction tx = getTransaction();
        Object ro = o;

        // Unlike getRegisteredObject, registration is skipped when there is no transaction or it
        // is inactive. Failures are logged and the original object is returned.
        if (tx != null
            && tx.isActive()
            && o instanceof Entity
            && ! (o instanceof Dependent))
        {
            try
            {
                ro = tx.getUOW().registerObject(o);
            }
            catch (Exception e)
            {
                LogFactory.getLog(WorkflowMessageC.class).error("Register Object", e);
            }
        }
        return ro;
    }

  public ObjectReference getObjectReference() {
      return objectReference;
  }

  public EntityReference getSerializedEntityReference() {
    // A reference counts as serialized only when it holds just a reference; otherwise null is
    // returned.
    if (getEntityReference() != null && getEntityReference().isReferenceOnly()) {
      return getEntityReference();
    } 
		else {
      return null;
    }
  }

  public Entity getSerializedEntity() {
    if (getEntityReference() != null && getEntityReference().isReferenceOnly()) {
      return getEntityReference().getEntity();
    }
    else {
      return null;
    }
  }
    
  public EntityReference getEntityReference() {
    // As a side effect this creates an empty entity reference, so a later setObject() writes into
    // it instead of choosing a typed reference.
    if (objectReference == null) {
      objectReference = MessageFactory.newEntityReference();
    }
    // Returns null when the held reference is some other ObjectReference kind.
    if(!(objectReference instanceof EntityReference)) return null;
    return (EntityReference)objectReference;
  }

  public void setEntityReference(EntityReference eRef) {
    setObjectReference(eRef);
  }

  public void setObjectReference(ObjectReference oRef) {
      this.objectReference = oRef;
      // Clears the cache so the next getObject() reloads from the new reference.
      object = null;
  }
  
  public void performTransaction() {
    if (getTransactionMessage() != null) {
        getTransactionMessage().perform();
    }
  }

  public Object getProperty(String name) {
		Object result = super.getProperty(name);
    // Properties stored as references are returned as the objects they point to.
    if (result instanceof ObjectReference) {
			result = ((ObjectReference)result).getObject();
    }
		return result;
	}

	public void setProperty(String name, Object value) {
		Object prop = super.getProperty(name);
		// Writes through an existing reference so the reference stored under the name is kept and
		// its target changes.
		if(prop instanceof ObjectReference) {
			((ObjectReference)prop).setObject(value);
    } else {
			super.setProperty(name, value);
    }	
  }

	public EntityReference getEntityReference(String name) {
    Object result = getMap().get(name);
    // Returns null when the name holds a value that is not an EntityReference. When the name is
    // absent, an empty reference is created and stored so later calls share it.
    if (result != null && !(result instanceof EntityReference)) {
      return null;
    }

    EntityReference ef = (EntityReference)result;
    if (ef == null) 
		{
			ef = MessageFactory.newEntityReference();
			getMap().put(name, ef);
    }
    return ef;
	}

	public Collection getEntityReferences() {
		Collection result = new ArrayList(8);
    Iterator it = getMap().entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      if(entry.getValue() instanceof EntityReference) {
        // Each entity reference is wrapped with its key; other values in the map are skipped.
        result.add(new MappedEntityReference((String)entry.getKey(), (EntityReference)entry.getValue()));
      }
    }
		return result;
	}

	public Collection getParameters() {
		if (parameters == null) {
			parameters = new HashMap();
		}
		return parameters.values();
	}

	public void addParameterReference(ParameterReference p) {
		if (parameters == null) {
			parameters = new HashMap();
		}
		parameters.put(p.getKey(), p);
	}

	public void addParmeterReference(ParameterReference p) {
		addParameterReference(p);
	}

	/**
	 * An existing ParameterReference is updated in place; otherwise a new one is stored under the
	 * key.
	 */
	public void setParameterValue(String key, Object value) {
		if (parameters == null) {
			parameters = new HashMap();
			parameters.put(key, new ParameterReference(key, value));
		}
		else {
			ParameterReference p = (ParameterReference)parameters.get(key);
			if (p != null) {
				p.setValue(value);
			}	else {
				parameters.put(key, new ParameterReference(key, value));
			}
		}
	}

	public void removeParameterValue(String key) {
		if (parameters == null) {
			return;
		}
		parameters.remove(key);
	}
	
	public Object getParameterValue(String key) {
		if (parameters == null) { 
			return null;
		}
		ParameterReference p = (ParameterReference)parameters.get(key);
		return p == null ? null : p.getValue();
	}


  public void addEntityReference(MappedEntityReference mappedRef) {
    // Replaces any value already stored under the same key, even a value that is not a reference.
    getMap().put(mappedRef.getKey(), mappedRef.getEntityReference());
  }

  public Entity getEntity(String name) {
    // A missing name creates and stores an empty reference, so this returns null rather than
    // failing for an unknown name.
    return (Entity)getEntityReference(name).getObject();
  }

  public void setEntity(String name, Entity e) {
    getEntityReference(name).setObject(e);
  }

	public boolean isAsynchronous() {
		return async;
	}

	public void setAsynchronous(boolean flag) {
		async = flag;
	}

	public void setParametersMap(Map map) {
		parameters = map;
	}

	/**
	* Add an error with the given code and set the status to failure
	*/
	public void addError(String errorCode) {
		// Builds an error message carrying only the code; the status becomes FAILURE even if rules
		// had set SUCCESS.
		ErrorMessage err = MessageFactory.newErrorMessage();
		err.setCode(errorCode);
		addError(err);
		setStatus(MessageStatus.FAILURE);
	}

	public String toString() {
		StringBuilder text = new StringBuilder(300).append(super.toString());
		// getObject() may load the object from its reference, and getParameters() may create an
		// empty parameter map.
		append(text, "\n\tobject   = ", getObject());
		append(text, "\n\truleSet  = ", getRuleSet());
		text.append("\n\tasync    = ").append(isAsynchronous());
		append(text, "\n\tparams   = ", getParameters());
		append(text, "\n\ttm       = ", getTransactionMessage());
		return text.toString();
	}

}
