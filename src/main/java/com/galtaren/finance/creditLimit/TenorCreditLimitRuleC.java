/*
 * Credit limit rule that stores tenor credit utilizations in a persisted value holder. Every
 * accessor shares one lazily built owned-entity collection over that holder, and
 * getCreditUtilization picks the entry covering a requested tenor.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.Collection;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class TenorCreditLimitRuleC extends CreditLimitRuleC implements TenorCreditLimitRule
{
    private ValueHolderInterface creditUtilizations = new ValueHolder(
            new TreeSet<CreditUtilization>());

    /**
     * Not persisted; resetTransients nulls it so the next getter call rebuilds it over the value
     * holder.
     */
    private transient OwnedEntityCollectionC oUtils;
    
    @Override
    public void resetTransients()
    {
    	super.resetTransients();
    	this.oUtils = null;
    }

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Collection<CreditUtilization> getCreditUtilizations() 
	{
		if (this.oUtils == null)
		{
			this.oUtils = new OwnedEntityCollectionC(this, this.creditUtilizations);
		}
		return (Collection)this.oUtils;
	}

	/**
	 * Clears first, so a null argument leaves the collection empty.
	 */
	@Override
	public void setCreditUtilizations(Collection<CreditUtilization> c) 
	{
		this.getCreditUtilizations().clear();
		if (c != null)
		{
			this.getCreditUtilizations().addAll(c);
		}
	}

	@Override
	public void addCreditUtilization(TenorCreditUtilization tcu) 
	{
		if (tcu != null)
		{
			this.getCreditUtilizations().add(tcu);
		}
	}

	/**
	 * Walks entries in iteration order, casting each to TenorCreditUtilization, and returns an
	 * exact tenor match or else the last entry below the request. With 1M, 3M, 6M in that order,
	 * 2M gives 1M, 1W gives 1M (the first entry) and 12M gives null.
	 */
	@Override
	public CreditUtilization getCreditUtilization(Tenor tenor) 
	{
		CreditUtilization cu = null;
		
		for (CreditUtilization tcu: this.getCreditUtilizations())
		{
			TenorCreditUtilization cut = (TenorCreditUtilization)tcu;
			if (cu == null)
			{
				cu = cut;
			}
			int compare = cut.getTenor().compareTo(tenor);
			if (compare > 0)
			{
				return cu;
			}
			if (compare == 0)
			{
				return cut;
			}
			cu = cut;
		}
		return null;
	}
}
