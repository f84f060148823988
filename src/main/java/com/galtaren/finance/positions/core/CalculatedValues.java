package com.galtaren.finance.positions.core;

/**
 * Interface defines the principal and settlement totals and the P&L amount
 * for a currency pair.
 */
public interface CalculatedValues
{
    
    /**
     * Calculates Principal Payable Amount for given Legal Entity
     * 
     * @return double
     */
    public double getTotPrinPayable();

    /**
     * Calculated Principal Receivable Amount for given Legal Entity
     * 
     * @return double
     */
    public double getTotPrinReceivable();

    /**
     * Calculates Settlement Payable Amount for given Legal Entity
     * 
     * @return double
     */
    public double getTotSetlPayable();

    /**
     * Calculates Settlement Receivable Amount for given Client Currency and
     * oganization
     * 
     * @return double
     */
    public double getTotSetlReceivable();

    /**
     * Calculates Net P&L Amount for given Client Currency and Legal Entity
     * 
     * @return double
     */
    public double getPNLAmount();
    
    
    /**
     * Modifies PNL Amount for CalculationValues.
     *
     */
    public void setPNLAmount(double pnlAmount);
	
	/**
	 * Fetches currency pair for this calculation values
	 * 
	 * @return String
	 */
	public String getCp();
}
