package com.galtaren.finance.creditLimit.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.audit.AuditFactory;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateUtilC;
import com.galtaren.finance.creditLimit.CreditTestData;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditEventFacadeC;
import com.galtaren.finance.creditLimit.facade.CreditLimitRuleFacadeC;
import com.galtaren.finance.creditLimit.facade.TakeCreditEventTimeFacadeC;
import com.galtaren.finance.fx.FXSingleLegC;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The credit startup task behind the licence check, on the credit reference data of CreditTestData:
 * it registers the credit facades, found afterwards for the credit rules, the trades that take
 * credit and the credit admin audit events, and the credit workflow states are those read from
 * the database.
 */
public class CreditLimitStartupTest {

    @BeforeClass
    public static void loadData() throws Exception {
        CreditTestData.load();
    }

    @Test
    public void startupRegistersCreditFacadesOverTheStoredStates() {
        // The startup task returns this text once it has finished.
        assertEquals("Credit limit startup completed.", new CreditLimitStartupC().startup("SystemStartup", new Hashtable()));
        // Facades are looked up by name and entity class. The new rule is built only for its
        // class.
        assertTrue(FacadeFactory.newEntityFacade("CREDIT_LIMIT_RULE_FACADE", CreditLimitFactory.newSingleCreditLimitRule().getClass())
                instanceof CreditLimitRuleFacadeC);
        assertTrue(FacadeFactory.newEntityFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", FXSingleLegC.class) instanceof TakeCreditEventTimeFacadeC);
        // This audit event is built only for its class, which is what the admin audit facade is
        // registered for.
        assertTrue(FacadeFactory.newEntityFacade("CREDIT_LIMIT_ADMIN_AUDIT_EVENT_FACADE",
                AuditFactory.newAuditEvent("CREDITADMIN", "a", "b").getClass()) instanceof CreditLimitAdminAuditEventFacadeC);
        // The workflow state constants carry the states read from the database, checked here by
        // their short names.
        assertEquals("CSUsed", CreditLimitWorkflowStateUtilC.CREDIT_USED.getShortName());
        assertEquals("CSUndone", CreditLimitWorkflowStateUtilC.CREDIT_UNDONE.getShortName());
    }
}
