package com.galtaren.finance.creditLimit.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.facade.CreditLimitRuleFacadeC;
import com.galtaren.finance.creditLimit.facade.TakeCreditEventTimeFacadeC;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.fx.FXSingleLegC;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The credit startup task: it registers the credit facades, found afterwards for the credit rules
 * and for the quotes and trades that take credit, and reports its completion.
 */
public class CreditLimitStartupTest {

    @Test
    public void startupRegistersCreditFacades() {
        assertEquals("Credit limit startup completed.", new CreditLimitStartupC().startup("SystemStartup", new Hashtable()));
        assertTrue(FacadeFactory.newEntityFacade("CREDIT_LIMIT_RULE_FACADE", CreditLimitFactory.newSingleCreditLimitRule().getClass())
                instanceof CreditLimitRuleFacadeC);
        assertTrue(FacadeFactory.newEntityFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", FXSingleLegC.class) instanceof TakeCreditEventTimeFacadeC);
        assertTrue(FacadeFactory.newEntityFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", QuoteC.class) instanceof TakeCreditEventTimeFacadeC);
    }
}
