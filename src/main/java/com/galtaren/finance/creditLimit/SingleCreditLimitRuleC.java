package com.galtaren.finance.creditLimit;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <p> This is a generic SINGLE credit limit rule that keeps only one credit utilization.
 */
public class SingleCreditLimitRuleC extends CreditLimitRuleC implements SingleCreditLimitRule
{
	protected ValueHolderInterface creditUtilization = new ValueHolder();

	/**
	 * Single-element view of the utilization, rebuilt after setCreditUtilization or
	 * resetTransients.
	 */
	private transient Collection<CreditUtilization> utils;

	public void resetTransients()
	{
		super.resetTransients();
		utils = null;
	}

	/**
	 * There is always only one SCU per SingleCreditLimitRule
	 * @return a list of one SCU credit utilization
	 */
	public Collection<CreditUtilization> getCreditUtilizations()
	{
		if (utils==null)
		{
			utils = new ArrayList<CreditUtilization>(1);
			if (getCreditUtilization()!=null) utils.add(getCreditUtilization());
		}
		return utils;
	}

	public CreditUtilization getCreditUtilization()
	{
		return (CreditUtilization)creditUtilization.getValue();
	}

	/**
	 * Clears the owner on the old utilization, takes ownership of the new one, and drops the
	 * cached list so it reflects the change.
	 */
	public void setCreditUtilization(CreditUtilization creditUtilization)
	{
		if (getCreditUtilization()!=null) getCreditUtilization().setOwner(null);
		this.creditUtilization.setValue(creditUtilization);
		if (creditUtilization!=null) creditUtilization.setOwner(this);
		utils=null;
	}
}
