package com.galtaren.finance.creditLimit.facade;

import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDate;

/**
 *
 * CreditUtilizationFacade defines the credit limit facade used to alter a
 * credit utilization.
 *
 * @see     com.galtaren.finance.creditLimit.CreditUtilization
 */
public interface CreditUtilizationFacade
    extends CreditEntityFacade
{

    /** FACADE_NAME used by the {@link com.galtaren.facade.FacadeFactory} */
    public static final String FACADE_NAME
	= "CREDIT_UTILIZATION_FACADE";

    /**
     * Returns the credit limit amount for this credit utilization.
     */
    public Double getLimitAmount();

    /**
     * Sets the credit limit amount for this credit utilization.
     */
    public void setLimitAmount(
	Double limit
    );

    /**
     * Returns the limit currency for this CreditUtilizationFacade.
     */
    public Currency getLimitCurrency();

    /**
     * Returns the netting calculator for this CreditUtilizationFacade.
     */
    public CreditUtilizationCalculator getNettingCalculator();

    /**
     * Returns the date for this CreditUtilizationFacade.
     * Only applicable for daily credit utilizations; returns null otherwise.
     */
    public IdcDate getDate();

    /**
     * Returns the credit utilization amount for this credit utilization.
     */
    public double getUtilizedAmount();

    /**
     * Returns the credit utilization percentage for this credit utilization.
     */
    public double getUtilizedPercentage();

    /**
     * Returns the available margin reserve amount for this credit utilization.
     */
    public double getAvailableAmount();

}
