/*
 * Holds one currency pair's principal and settlement payable and receivable totals plus a P&L
 * amount, as an implementation of CalculatedValues. The constructor sets all six values, and
 * afterwards only the P&L amount can change, through either of two setters that write the same
 * field.
 */
package com.galtaren.finance.positions.core;

public class CalculatedValuesC implements CalculatedValues
{

    private double totalPrinPayable ;

    private double totalPrinReceivable;

    private double totalSetlPayable;

    private double totalSetlReceivable;

    private double pnlAmount ;

    private String cp ;

    /**
     * The five doubles are positional, so passing them in the wrong order still compiles. The
     * order is principal payable, principal receivable, settlement payable, settlement receivable,
     * then P&L, with the currency pair last.
     */
    public CalculatedValuesC( double totPrinPayable, double totPrinReceivable, double totSetlPayable, double totSetReceivable, double pnlamount, String cp)
    {
        this.cp = cp ; 
    	this.totalPrinPayable = totPrinPayable ; 
        this.totalPrinReceivable = totPrinReceivable ; 
        this.totalSetlPayable = totSetlPayable ; 
        this.totalSetlReceivable = totSetReceivable ; 
        this.pnlAmount =pnlamount ; 
    }
    
    

    /**
     * @see com.galtaren.finance.positions.core.CalculatedValues#getTotPrinPayable()
     */
    public double getTotPrinPayable() 
    {
        return totalPrinPayable;

    }
    

    /**
     * @see com.galtaren.finance.positions.core.CalculatedValues#getTotPrinReceivable()
     */
    public double getTotPrinReceivable() 
    {
        return totalPrinReceivable;
    }

    /**
     * @see com.galtaren.finance.positions.core.CalculatedValues#getTotSetlPayable()
     */
    public double getTotSetlPayable() 
    {
        return totalSetlPayable;
    }

    /**
     * @see com.galtaren.finance.positions.core.CalculatedValues#getTotSetlReceivable()
     */
    public double getTotSetlReceivable() 
    {
        return totalSetlReceivable;
    }

    /**
     * @see com.galtaren.finance.positions.core.CalculatedValues#getPNLAmount()
     */
    public double getPNLAmount() 
    {

        return pnlAmount;
    }
    
    /**
     * @see com.galtaren.finance.positions.core.CalculatedValues#setPNLAmount(double)
     */
    public void setPNLAmount(double pnlAmount)
    {
        this.pnlAmount = pnlAmount ; 
    }
    
    /**
     * Writes the same field as setPNLAmount, so a value set through either one is what
     * getPNLAmount returns.
     */
    public void setPnlAmount(double pnlAmount)
    {
        this.pnlAmount = pnlAmount;
    }
    
    /**
     * @see com.galtaren.finance.positions.core.CalculatedValues#getCp()
     */
    public String getCp()
    {
        return cp;
    }
}
