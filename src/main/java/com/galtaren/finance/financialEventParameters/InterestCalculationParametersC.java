/*
 * Holds interest calculation settings, mostly in value holders, and pushes them onto each interest
 * calculation event. It relies on its container being InterestPaymentParameters: getInterest casts
 * to that type, the business calendar falls back to it, and it writes its fixed or floating values
 * onto the same event.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.amortization.NotionalCalculator;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.interestRate.CompoundInterestRateCalculator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class InterestCalculationParametersC extends PriceableEventParametersC implements InterestCalculationParameters
{
	private ValueHolderInterface dayCount;
	private char compoundingType;
	private Double principalAmount;
	private ValueHolderInterface compoundInterestRateCalculator;
	private ValueHolderInterface notionalCalculator;

	public InterestCalculationParametersC()
	{
		dayCount = new ValueHolder();
		compoundingType = COMPOUNDING_TYPE_CUSTOM;
		principalAmount = null;
		compoundInterestRateCalculator = new ValueHolder();
		notionalCalculator = new ValueHolder();
		// The calendar is cleared through the inherited setter, so getBusinessCalendar defers to
		// the containing interest parameters until a calendar is set.
		setBusinessCalendar( (BusinessCalendar) null );
	}

	public BusinessCalendar getBusinessCalendar()
	{
		// An own calendar wins when set. Otherwise a containing interest parameter object is
		// required, because getInterest() is dereferenced.
		if( super.getBusinessCalendar() == null )
		{
			return getInterest().getBusinessCalendar();
		}
		else
		{
			return super.getBusinessCalendar();
		}
	}

	public DayCount getDayCount()
	{
		return (DayCount) dayCount.getValue();
	}

	public void setDayCount( DayCount daycount )
	{
		dayCount.setValue( daycount );
	}

	public char getCompoundingType()
	{
		return compoundingType;
	}

	public void setCompoundingType( char c )
	{
		compoundingType = c;
	}

	public Double getPrincipalAmount()
	{
		return principalAmount;
	}

	public void setPrincipalAmount( Double d )
	{
		principalAmount = d;
	}

	public com.galtaren.finance.amortization.NotionalCalculator getNotionalCalculator()
	{
		return (NotionalCalculator) notionalCalculator.getValue();
	}

	public void setNotionalCalculator( NotionalCalculator calc )
	{
		notionalCalculator.setValue( calc );
	}

	public com.galtaren.finance.interestRate.CompoundInterestRateCalculator getCompoundInterestRateCalculator()
	{
		return (CompoundInterestRateCalculator) compoundInterestRateCalculator.getValue();
	}

	public void setCompoundInterestRateCalculator(
	    com.galtaren.finance.interestRate.CompoundInterestRateCalculator calc )
	{
		compoundInterestRateCalculator.setValue( calc );
	}

	public InterestPaymentParameters getInterest()
	{
		// Returns null when there is no container and throws ClassCastException for any other kind
		// of container.
		return (InterestPaymentParameters) getContainingFinancialEventParameters();
	}

	public void setFinancialEventValues( InterestCalculationEvent e )
	{
		// Superclass values are written first, then the interest payment's fixed or floating
		// values, then this object's own fields last.
		super.setFinancialEventValues( e );

		getInterest().setFinancialEventValues( e );

		e.setDayCount( getDayCount() );
		e.setPrincipalAmount( getPrincipalAmount() );
		e.setCompoundingType( getCompoundingType() );
		e.setNotionalCalculator( getNotionalCalculator() );
		e.setCompoundInterestRateCalculator( getCompoundInterestRateCalculator() );
	}
}
