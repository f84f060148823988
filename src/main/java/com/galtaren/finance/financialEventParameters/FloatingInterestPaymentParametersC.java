/*
 * Keeps its rate-reset parameters in a value holder, along with a compounding spread, and forwards
 * the floating-rate and first-fixing accessors to that reset. The reset is created on demand, so
 * these accessors work without setup. setRateReset keeps the reset's container link pointing here.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.interestRate.FloatingInterestRate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class FloatingInterestPaymentParametersC extends InterestPaymentParametersC
    implements FloatingInterestPaymentParameters
{
	private ValueHolderInterface rateReset;
	private double compoundingSpread = 0.0;

	public FloatingInterestPaymentParametersC()
	{
		rateReset = new ValueHolder();
	}

	public InterestRateResetParameters getRateReset()
	{
		// An empty holder is filled with a factory-built reset, stored through setRateReset so
		// that it gets its back-link. Later calls return that same object.
		InterestRateResetParameters irrp = (InterestRateResetParameters)rateReset.getValue();
		if( null == irrp )
		{
			irrp = FinancialEventParametersFactory.newInterestRateResetParameters();
			setRateReset( irrp );
		}
		return irrp;
	}

	public void setRateReset( InterestRateResetParameters anInterestRateResetParameters )
	{
		// A null argument clears the holder without linking anything, and the next getRateReset
		// builds a replacement.
		if( anInterestRateResetParameters != null )
			anInterestRateResetParameters.setContainingFinancialEventParameters( this );
		rateReset.setValue( anInterestRateResetParameters );
	}

	public double getCompoundingSpread()
	{
		return compoundingSpread;
	}

	public void setCompoundingSpread( double newCompoundingSpread )
	{
		compoundingSpread = newCompoundingSpread;
	}

	public FloatingInterestRate getFloatingInterestRate()
	{
		return this.getRateReset().getFloatingInterestRate();
	}

	public void setFloatingInterestRate( FloatingInterestRate rate )
	{
		this.getRateReset().setFloatingInterestRate( rate );
	}
	
	public Double getFirstFixingRateAmount()
	{
		return this.getRateReset().getFirstFixingRateAmount();
	}
	
	public void setFirstFixingRateAmount( Double rate )
	{
		this.getRateReset().setFirstFixingRateAmount( rate );
	}

	public void setFinancialEventValues( InterestCalculationEvent e )
	{
		// Only marks the event as floating and passes the spread; the floating rate itself is not
		// copied here.
		e.setCompoundingSpread( getCompoundingSpread() );
		e.setFloating( true );
	}
}
