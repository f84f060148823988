package com.galtaren.finance.creditLimit;

import com.galtaren.finance.trade.Tenor;

/**
 * TenorCreditUtilization is CreditUtilization queried or broken down for a specific Tenor.
 */
public interface TenorCreditUtilization extends CreditUtilization
{

    /**
     * The tenor this utilization applies to.
     */
    public Tenor getTenor();
    
    public void setTenor(Tenor tenor);
}
