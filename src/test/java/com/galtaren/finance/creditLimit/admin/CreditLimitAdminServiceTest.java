package com.galtaren.finance.creditLimit.admin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.user.OrganizationC;

import org.junit.Test;

/**
 * Enabling credit through the admin service of CreditLimitAdminServiceFactory: a provider must be
 * named, and the change is made only on the rule set registered in the transaction that commits
 * it; here no transaction opens (no user's session, no database session), so the rule set stays
 * as it was.
 */
public class CreditLimitAdminServiceTest {

    @Test
    public void enableCreditNeedsProviderAndCommit() {
        CreditLimitAdminService service = CreditLimitAdminServiceFactory.getCreditLimitAdminService();
        try {
            service.setCreditEnabled(null, true);
            fail("credit enabled without a provider");
        } catch (IdcRuntimeException e) {
            assertTrue(e.getNestedException() instanceof IllegalArgumentException);
        }

        OrganizationC provider = new OrganizationC();
        provider.setShortName("FI1");
        CreditLimitOrgFunction orgFunction = CreditLimitFactory.newCreditLimitOrgFunction("CREDIT");
        CreditLimitRuleSet ruleSet = CreditLimitFactory.newCreditLimitRuleSet();
        ruleSet.setEnabled(false);
        orgFunction.setCreditLimitRuleSet(ruleSet);
        provider.getOrganizationFunctions().add(orgFunction);

        service.setCreditEnabled(provider, true);
        assertFalse(ruleSet.isEnabled());
    }
}
