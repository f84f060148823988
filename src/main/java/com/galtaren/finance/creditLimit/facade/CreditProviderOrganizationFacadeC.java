/*
 * Presents an Organization as a credit provider for the credit limit displays. The static block
 * registers this class with FacadeFactory under FACADE_NAME for Organization entities. Every read
 * and write goes through a CreditUtilC lookup keyed on the wrapped organization.
 */
package com.galtaren.finance.creditLimit.facade;

import com.galtaren.facade.EntityFacadeC;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.user.Organization;

/**
 *
 * CreditProviderOrganizationFacadeC implements the CreditProviderOrganizationFacade.
 *
 */
public class CreditProviderOrganizationFacadeC
    extends EntityFacadeC
    implements CreditProviderOrganizationFacade
{

    static {
	FacadeFactory.setFacade(FACADE_NAME, Organization.class, CreditProviderOrganizationFacadeC.class);
    }

    /**
     * Default Constructor.
     */
    public CreditProviderOrganizationFacadeC()
    {
    }

    /**
     * Returns the CreditLimitRuleSet for this CreditProviderOrganization.
     */
    public CreditLimitRuleSet getCreditLimitRuleSet()
    {
	return CreditUtilC.getCreditLimitRuleSet(getCreditProviderOrganization());
    }

    /**
     * Sets the CreditLimitRuleSet for this CreditProviderOrganization.
     */
    public void setCreditLimitRuleSet(
	CreditLimitRuleSet clrs
    )
    {
	// When the organization has no credit limit org function, the new rule set is silently
	// dropped.
	CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(getCreditProviderOrganization());
	if (orgFunc != null) {
	    orgFunc.setCreditLimitRuleSet(clrs);
	}
    }

    /**
     * Returns the CreditLimitRuleSetFacade for this CreditProviderOrganizationFacade.
     */
    public CreditLimitRuleSetFacade getCreditLimitRuleSetFacade()
    {
	CreditLimitRuleSet clrs = getCreditLimitRuleSet();
	// Requires the organization to have a rule set, because clrs is used without a null check.
	CreditLimitRuleSetFacade facade = (CreditLimitRuleSetFacade)clrs.getFacade(CreditLimitRuleSetFacade.FACADE_NAME);
	// The rule set facade's admin setters pass this provider organization to the credit limit
	// admin service.
	facade.setCreditProviderOrganization(getCreditProviderOrganization());
	facade.setCreditLimitRuleSet(clrs);
	return facade;
    }

    private Organization getCreditProviderOrganization()
    {
	return (Organization)getEntity();
    }

}
