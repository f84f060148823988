package com.galtaren.admin.scheduler;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.message.WorkflowMessage;

import java.util.List;

/**
 * Abstract parent of Schedule functors that take a single boolean.
 */
public abstract class BrokerBooleanFunctor extends BrokerFunctor
{
	/** Get the properties of a functor.*/
	public List<String> getFunctorProperties()
	{
		List<String> functorProperties = super.getFunctorProperties();
		functorProperties.add("flag");
		return functorProperties;
	}
	/**
	 * Perform the function.
	 */
	public void basicExecute(WorkflowMessage msg)
	{
		// are the parameters all here?
		BrokerOrganizationFunction bof = getBrokerOrganizationFunction();
		if(bof != null)
		{
			// The flag string is parsed by Boolean, so only "true" in any letter case gives true;
			// the empty default, and any other text, gives false.
			execute(bof, (new Boolean(getFlag())).booleanValue());
		}
		else log.warn("BrokerBooleanFunctor.execute(" + getBrokerShortName() + ", " + getFlag() + ") skipped due to missing parameters.");
	}

	/** Called to execute the action.*/
	public abstract void execute(BrokerOrganizationFunction bof, boolean isActive);

	/**
	 * Empty by default, which executes with false rather than being skipped.
	 */
	String flag = "";
	public String getFlag(){return flag;}
	public void setFlag(String f){flag = f;}
}
