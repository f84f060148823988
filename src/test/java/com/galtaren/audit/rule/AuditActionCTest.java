package com.galtaren.audit.rule;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.rule.RuleExecutionException;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.UserFactory;

import org.junit.Test;

/**
 * The audit action, behind the licence check, in a transaction of the starter package's user.
 */
public class AuditActionCTest {

    @Test
    public void aFailedActionReleasesTheTransactionItOpened() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(UserFactory.getUser("Integral@MAIN")));
        AuditActionC action = new AuditActionC();
        action.putCustomField("noSuchProperty", "TRADECHANNEL");
        try {
            action.execute(null);
            fail("set a property that the audit event lacks");
        } catch (RuleExecutionException expected) {
            assertNull(IdcSessionManager.getInstance().getTransaction());
        }
    }
}
