package com.galtaren.finance.creditLimit.facade;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;

/**
 *
 * CreditProviderOrganizationFacade defines the facade for Organization entities used
 * in the credit limits GUI displays.
 *
 * @see     com.galtaren.finance.creditLimit.CreditLimitRuleSet
 */
public interface CreditProviderOrganizationFacade
    extends EntityFacade
{

    /** FACADE_NAME used by the {@link com.galtaren.facade.FacadeFactory} */
    public static final String FACADE_NAME
	= "CREDIT_PROVIDER_ORGANIZATION_FACADE";

    /**
     * Returns the CreditLimitRuleSet for this CreditProviderOrganization.
     */
    public CreditLimitRuleSet getCreditLimitRuleSet();

    /**
     * Sets the CreditLimitRuleSet for this CreditProviderOrganization.
     */
    public void setCreditLimitRuleSet(
	CreditLimitRuleSet clrs
    );

    /**
     * Returns the CreditLimitRuleSetFacade for this CreditProviderOrganizationFacade.
     */
    public CreditLimitRuleSetFacade getCreditLimitRuleSetFacade();

}
