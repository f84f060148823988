package com.galtaren.finance.creditLimit;

import com.galtaren.finance.trade.TenorParameters;

/**
 * Tenor parameters used for credit checks.
 * 
 * @see com.galtaren.finance.trade.TenorParameters for core tenor parameter methods.
 */
public interface CreditTenorParameters extends TenorParameters
{
    /**
     * The utilization percent for this tenor.
     */
    public double getUtilizationPercent();
    public void setUtilizationPercent(double value);
}
