/*
 * This persistence test builds a credit limit admin audit event through its facade inside a
 * transaction and commits it. It then reloads the event in a new session. The organizations, legal
 * entity, counterparty, users and spot date come from fields inherited from
 * CreditLimitServicePTestC. Nothing is asserted after the reload: the description and each
 * resource bundle message are only logged.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditFactory;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditEventFacade;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditEventFacadeC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.UserC;
import com.galtaren.util.MessageFormat;

import java.util.Enumeration;
import java.util.ResourceBundle;

@SuppressWarnings("deprecation")
public class CreditLimitAdminAuditPTestC extends CreditLimitServicePTestC {
    static String name = "Credit Limit Admin Audit Test";

    public CreditLimitAdminAuditPTestC(String name) {
        super(name);
    }

    public void testCreditLimitAdminAudit() {
        try {
            // The test is initialized as the liquidity provider user before its transaction is
            // opened.
            init(lpUser);

            IdcTransaction tx = initTransaction(false);
            // UserC is marked read-only in this unit of work. lpUser is attached to the event by
            // setUser, and with this mark the commit is not asked to write user objects.
            tx.getUOW().addReadOnlyClass(UserC.class);

            AuditEvent newAuditEvent = AuditFactory.newAuditEvent("test", "test", "");

            // The facade is taken from the registered copy of the event rather than from
            // newAuditEvent, so the values set below belong to the object the transaction commits.
            AuditEvent registeredEvent = (AuditEvent) newAuditEvent.getRegisteredObject();
            CreditLimitAdminAuditEventFacade auditFacade = (CreditLimitAdminAuditEventFacade) registeredEvent
                    .getFacade("CREDIT_LIMIT_ADMIN_AUDIT_EVENT_FACADE");
            auditFacade.setUser(lpUser);

            auditFacade.setCreditProviderOrganization(lpOrg);
            auditFacade.setCreditProviderLegalEntity(lpLe);
            auditFacade.setCreditCounterpartyOrganization(fiOrg);
            auditFacade.setCreditCounterparty(lpTpForDd);
            auditFacade.setLimitCurrency(CreditUtilC.getLimitCurrency(lpOrg));
            // The netting methodology goes from daily to aggregate, and the limit amount goes from
            // 100 to 101.
            auditFacade.setExistingNettingMethodology(CreditLimitConstants.GROSS_DAILY_LIMIT_CALCULATOR);
            auditFacade.setNewNettingMethodology(CreditLimitConstants.GROSS_AGGREGATE_LIMIT_CALCULATOR);
            auditFacade.setSettlementDate(spotDate);
            auditFacade.setExistingLimitAmount(100d);
            auditFacade.setNewLimitAmount(101d);

            // Each new percentage is one above its existing value: 90 to 91, 95 to 96 and 98 to
            // 99. This keeps every existing and new pair distinct in the logged messages.
            auditFacade.setExistingNotificationPercentage(new Double(90));
            auditFacade.setNewNotificationPercentage(new Double(91));

            auditFacade.setExistingWarningPercentage(new Double(95));
            auditFacade.setNewWarningPercentage(new Double(96));
            auditFacade.setExistingSuspensionPercentage(new Double(98));
            auditFacade.setNewSuspensionPercentage(new Double(99));
            auditFacade.setExistingEmailAddress("existing@credit.example");
            auditFacade.setNewEmailAddress("updated@credit.example");
            auditFacade.setUtilizationPercentage(new Double(80));
            auditFacade.setActionLevel("OrgLevel");
            auditFacade.setCreditCounterpartyShortName(lpTpForDd.getShortName());

            commitTransaction(tx);

            // The event is refreshed through a new session after the commit, so the facade below
            // reads the persisted values rather than the ones set in memory.
            AuditEvent refreshedAuditEvent = (AuditEvent) PersistenceFactory.newSession().refreshObject(newAuditEvent);
            CreditLimitAdminAuditEventFacade refreshedAuditFacade = (CreditLimitAdminAuditEventFacade) refreshedAuditEvent
                    .getFacade("CREDIT_LIMIT_ADMIN_AUDIT_EVENT_FACADE");

            log("RefreshedAuditEvent description=" + refreshedAuditFacade.getDescription());

            CreditLimitAdminAuditEventFacadeC fcd = (CreditLimitAdminAuditEventFacadeC) refreshedAuditFacade;
            // The bundle is loaded by the facade's bundle name, with the admin user's display
            // locale and the facade class's class loader.
            ResourceBundle rb = ResourceBundle.getBundle(fcd.getResourceBundleName(), adminUser.getDisplayPreference()
                    .getLocale(), fcd.getClass().getClassLoader());
            Enumeration keys = rb.getKeys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Every message pattern in the bundle is formatted with the same facade message
                // arguments.
                log("key=" + key + ",description=" + MessageFormat.format(rb.getString(key), fcd.getMessageArgs()));
            }

        }
        catch (Exception e) {
            // The stack trace is printed before fail, so the cause appears in the output before
            // the test is marked failed.
            e.printStackTrace();
            fail();
        }

    }

}
