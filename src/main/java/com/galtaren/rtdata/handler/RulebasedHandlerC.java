package com.galtaren.rtdata.handler;

import com.galtaren.facade.EntityFacade;
import com.galtaren.rtdata.DataHandler;
import com.galtaren.rtdata.RTMessage;
import com.galtaren.rule.RuleExecutionException;
import com.galtaren.rule.RuleExecutionMonitor;
import com.galtaren.rule.RuleSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class RulebasedHandlerC extends DataHandlerC implements DataHandler
{
	protected String ruleSetName = null;
	protected String ruleSetResourceName = null;
	protected ValueHolderInterface ruleSet = new ValueHolder();
	protected transient boolean isREMInitialized = false;
	
	public RulebasedHandlerC()
	{
	}
	
	/**
	 * @see com.galtaren.rtdata.handler.DataHandlerC#getFQName() 
	 */
	public String getFQName()
	{
		// Cached only once a RuleSet is present; before that a fallback name is built on each
		// call, so a RuleSet set later still shows up.
		if (fqname == null)
		{
			RuleSet rs = getRuleSet();

			if (rs != null)
				fqname = getHandlerController().getFQName() + '.' + getRuleSet().getName();
			else 
				return getHandlerController().getFQName() + "." + "RulebasedHandlerC";
		}
		
		return fqname;		
	}
	
	
	/**
	 * @see com.galtaren.rtdata.handler.DataHandlerC#handle(com.galtaren.rtdata.RTMessage) 
	 */
	public RTMessage handle(RTMessage rtmsg)
	{
		// Per-instance flag: initThread runs on whichever thread first calls handle, which is the
		// single controller worker, so it must not be shared across controllers.
		if(!isREMInitialized ){
			RuleExecutionMonitor.initThread( );
			isREMInitialized = true;
		}

		try {
			// get the ruleset and execute it
			RuleSet rs = getRuleSet();
			
			if(getLog().isDebugEnabled())
				getLog().debug(getFQName() + ": RulebasedHandlerC.handle: Executing RuleSet: " + rs.getShortName());
			
			// Rules act on the message in place; the same instance is returned whether or not
			// execution succeeded.
			RuleExecutionMonitor.executeRuleSet( rs, rtmsg );
		}
		catch (RuleExecutionException e) {
			getLog().error("Exception: ", e);
			// A rule failure marks the message aborted, and the controller then does not forward
			// it.
			rtmsg.setAbort();
		}
		return rtmsg;
	}
	
	/**
	 * Gets the RuleSet for this handler
	 * @return The ruleset for this handler.
	 */
	public RuleSet getRuleSet() {
		return (RuleSet)ruleSet.getValue();
	}

	/**
	 * Sets the RuleSet for this handler
	 * @param rs The ruleset for this handler.
	 */
	public void setRuleSet(RuleSet rs) {
		ruleSet.setValue(rs);
		// The RuleSet is owned by this handler; a null argument fails here after it has already
		// been stored.
		rs.setOwner(this);
	}
	
	/**
	 * Gets a facade of the RuleSet of this handler
	 * @param facadeName the name of the facade
	 * @return the facade of the RuleSet
	 */
	public EntityFacade getRuleSetFacade(String facadeName) {
		return getRuleSet().getFacade(facadeName);
	}

   /**
	 * @return Returns the ruleSetName.
	 */
	public String getRuleSetName() {
		return ruleSetName;
	}
   /**
	 * Sets the ruleSetName and clears the ruleSetResourceName.
	 * @param ruleSetName The ruleSetName to set.
	 */
	public void setRuleSetName(String ruleSetName) {
		this.ruleSetName = ruleSetName;
		// Naming by rule set name clears the resource name; setRuleSetResourceName does not clear
		// ruleSetName in turn.
		ruleSetResourceName = null;
	}
	
   /**
	 * @return Returns the ruleSetResourceName.
	 */
	public String getRuleSetResourceName() {
		return ruleSetResourceName;
	}
   /**
	 * @param ruleSetResourceName The ruleSetResourceName to set.
	 */
	public void setRuleSetResourceName(String ruleSetResourceName) {
		this.ruleSetResourceName = ruleSetResourceName;
	}
	

}
