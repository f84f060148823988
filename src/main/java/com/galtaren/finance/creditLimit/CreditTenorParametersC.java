package com.galtaren.finance.creditLimit;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.TenorParametersC;

/**
 * Tenor parameters used for credit checks; the utilization percent is
 * stored as value1.
 */
public class CreditTenorParametersC extends TenorParametersC implements CreditTenorParameters
{
    /**
     * Default Ctor
     */
    public CreditTenorParametersC()
    {
    }

    /**
     * Ctor that initializes tenor and value1; val2 is not used.
     * 
     * @param t
     *            The tenor
     * @param val1
     *            The utilization percent
     * @param val2
     *            Ignored
     */
    public CreditTenorParametersC(Tenor t, double val1, double val2)
    {
        // val2 is dropped; value2 keeps whatever the superclass sets.
        super(t, val1);
    }
    
    /**
     * Ctor that initializes tenor and value1
     * 
     * @param t
     *            The tenor
     * @param val1
     *            The utilization percent
     */
    public CreditTenorParametersC(Tenor t, double val1)
    {
    	// Sets the tenor and stores the utilization percent as value1.
    	super( t, val1 );
    }

    /* (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CreditTenorParameters#getUtilizationPercent()
	 */
	public double getUtilizationPercent() {
		// Same value as getValue1, so writes through either accessor are seen by both.
		return getValue1();
	}

	/**
	 * @param percent the utilization percent to set
	 */
	public void setUtilizationPercent(double percent) {
		setValue1(percent);
	}

	
}
