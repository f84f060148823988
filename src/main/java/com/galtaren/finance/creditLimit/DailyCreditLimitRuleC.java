/*
 * Holds one credit utilization per date for a credit limit rule. The persisted date-keyed map sits
 * in a value holder and is used through an owner-aware wrapper built on first access. Single-date
 * lookups go through a transient cache, backed by a database query on this rule's object ID and
 * the date.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.persistence.OwnedEntityMapC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.IdcDate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class DailyCreditLimitRuleC extends CreditLimitRuleC implements DailyCreditLimitRule
{
	private int daysBefore=0;
	private int daysAfter=0;
	private boolean usePaymentSettlementLag=false;

	/**
	 * The map in this holder is what gets persisted; callers work through the wrapper built over
	 * it.
	 */
	private ValueHolderInterface creditUtilizations = new ValueHolder(new HashMap(1000));

	private transient OwnedEntityMapC oUtils=null;
	// cache of utilizations already read from the database, keyed by date
	private transient Map<IdcDate,CreditUtilization> oCreditUtilizations = new HashMap<IdcDate,CreditUtilization>();

	/**
	 * Dropping both transients makes the next access rebuild the wrapper over the holder's current
	 * map and re-read dates from the database.
	 */
	@Override
	public void resetTransients()
	{
		super.resetTransients();
		oUtils=null;
		oCreditUtilizations.clear();
	}

	public int getDaysBefore()
	{
		return daysBefore;
	}

	public void setDaysBefore(int days)
	{
		this.daysBefore=days;
	}

	public int getDaysAfter()
	{
		return daysAfter;
	}

	public void setDaysAfter(int days)
	{
		this.daysAfter=days;
	}

	public boolean getUsePaymentSettlementLag()
	{
		return usePaymentSettlementLag;
	}

	public void setUsePaymentSettlementLag(boolean flag)
	{
		this.usePaymentSettlementLag=flag;
	}

	public Map<IdcDate,CreditUtilization> getCreditUtilizationMap()
	{
		if (oUtils==null) oUtils=new OwnedEntityMapC(this, (HashMap)creditUtilizations.getValue(), false);
		return oUtils;
	}

	public Collection<CreditUtilization> getCreditUtilizations()
	{
		return getCreditUtilizationMap().values();
	}

	/**
	 * Null is ignored; under the Map contract, a second utilization with the same date replaces
	 * the first.
	 */
	public void addCreditUtilization(DailyCreditUtilization util)
	{
		if (util==null)
			return;
		getCreditUtilizationMap().put(util.getDate(), util);
		util.setOwner(this);
	}

	/**
	 * Keys come from each utilization's own date, not from the incoming keys; a null argument just
	 * empties the map.
	 */
	public void setCreditUtilizationMap(Map<IdcDate, CreditUtilization> utils)
	{
		getCreditUtilizationMap().clear();
		if (utils!=null)
		{
			for (CreditUtilization cu : utils.values()) addCreditUtilization((DailyCreditUtilization)cu);
		}
	}

	/**
	 * Reads the cache and the database, not the in-memory map; misses are not cached, so a date
	 * with no row queries again on each call.
	 */
	public CreditUtilization getCreditUtilization(IdcDate date)
	{
		CreditUtilization cu = oCreditUtilizations.get(date);
		if (cu==null)
		{
			cu = getCreditUtilizationForDate(date);
			if (cu!=null) oCreditUtilizations.put(date, cu);
		}
		return cu;
	}

	private Expression getCreditUtilizationForDateExpression(IdcDate date)
	{
		if (date!=null)
		{
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression clrExpr = eb.get("creditLimitRule").get("objectID").equal( getObjectID() );
			Expression dateExpr = eb.get("date").equal(date.asSqlDate());
			return clrExpr.and(dateExpr);
		}
		return null;
	}
	/**
	 * Any exception is logged and returned as null, so a failed read looks the same as a missing
	 * row.
	 */
	private CreditUtilization getCreditUtilizationForDate(IdcDate date)
	{
		try
		{
			if (date==null)
				return null;

			return (CreditUtilization)PersistenceFactory.newSession().readObject(DailyCreditUtilization.class, 
				getCreditUtilizationForDateExpression(date));
		}
		catch (Exception e)
		{
			log.error("DailyCreditLimitRuleC.getCreditUtilizationForDate.ERROR : Error getting credit util for date="+date+",rule="+this, e);
		}
		return null;
	}
}
