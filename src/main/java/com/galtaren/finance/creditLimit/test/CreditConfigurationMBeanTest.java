/*
 * This test checks the credit configuration MBean. It fetches the MBean once in the constructor.
 * testProperties pairs each bean property with its configuration key and a numeric code, and
 * passes each pair to MBeanTestCaseC.testProperty. testNotificationEmailAddressList sets a raw CC
 * list and checks how the getter splits and trims it.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.configuration.CreditConfiguration;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.test.MBeanTestCaseC;

import java.util.Collection;

public class CreditConfigurationMBeanTest extends MBeanTestCaseC {

    /**
     * Set once in the constructor. The value written by setProperty in
     * testNotificationEmailAddressList goes to this same MBean object.
     */
    CreditConfiguration creditConfig;

    public CreditConfigurationMBeanTest(String aName) {
        super(aName);
        creditConfig = (CreditConfiguration) CreditConfigurationFactory.getCreditConfigurationMBean();
    }

    /**
     * The arguments follow the order property name, configuration key, numeric code. The code's
     * effect is defined in MBeanTestCaseC.testProperty, and the same code recurs across properties
     * of like kind.
     */
    public void testProperties() {
        testProperty(creditConfig, "creditEnabled", "IDC.CREDIT.ENABLED", 0);
        testProperty(creditConfig, "creditProviderEnabled", "IDC.CREDIT.PROVIDER.ENABLED",
                0);
        testProperty(creditConfig, "creditUtilizationMemoryOnlyUpdateEnabled",
                "IDC.CREDIT.UTILIZATION.MEMORY.ONLY.UPDATE.ENABLED", 0);
        testProperty(creditConfig, "creditUtilizationPeriodicPersistenceEnabled",
                "IDC.CREDIT.UTILIZATION.PERIODIC.PERSISTENCE.ENABLED", 0);
        testProperty(creditConfig, "creditUtilizationPersistencePeriod",
                "IDC.CREDIT.UTILIZATION.PERSISTENCE.PERIOD", 2);
        testProperty(creditConfig, "defaultNotificationPercentage", "IDC.DEFAULT.NOTIFICATION.PERCENTAGE",
                3);
        testProperty(creditConfig, "defaultWarningPercentage", "IDC.DEFAULT.WARNING.PERCENTAGE",
                3);
        testProperty(creditConfig, "defaultSuspensionPercentage", "IDC.DEFAULT.SUSPENSION.PERCENTAGE",
                3);
        testProperty(creditConfig, "LPCustomFieldName", "IDC.LIQUIDITY.PROVIDER.CUSTOM.FIELD.NAME",
                4);
        testProperty(creditConfig, "creditNotificationSenderEmailAddress", "IDC.CREDIT.EMAIL.SENDER",
                4);
        testProperty(creditConfig, "creditNotificationReplyToEmailAddress", "IDC.CREDIT.EMAIL.REPLYTO",
                4);
        testProperty(creditConfig, "creditNotificationCCEmailAddress", "IDC.CREDIT.EMAIL.CC",
                5);
        testProperty(creditConfig, "creditNotificationEmailSubject", "IDC.CREDIT.EMAIL.SUBJECT",
                4);
        testProperty(creditConfig, "creditNotificationEmailContent", "IDC.CREDIT.EMAIL.CONTENT",
                4);
        testProperty(creditConfig, "creditNotificationRuleEmailContent", "IDC.CREDIT.EMAIL.CONTENT.RULE",
                4);
        testProperty(creditConfig, "creditRejectNotificationEmailSubject", "IDC.CREDIT.EMAIL.REJECT.SUBJECT",
                4);
        testProperty(creditConfig, "creditRejectNotificationEmailContent", "IDC.CREDIT.EMAIL.REJECT.CONTENT",
                4);
        testProperty(creditConfig, "supportedCreditTypes", "IDC.SUPPORTED.CREDIT.TYPES",
                5);

        // The pool size, netting calculator names and JMS topic name are checked in the same way
        // as the flags and email settings above them.
        testProperty(creditConfig, "creditEmailPoolsize", "IDC.CREDIT.EMAIL.POOLSIZE", 1);
        testProperty(creditConfig, "defaultAggregateCreditUtilizationCalculator",
                "IDC.DEFAULT.AGGREGATE.NETTING.CALCULATOR", 4);
        testProperty(creditConfig, "defaultDailyCreditUtilizationCalculator",
                "IDC.DEFAULT.DAILY.NETTING.CALCULATOR", 4);
        testProperty(creditConfig, "defaultOrgLevelExposure", "IDC.DEFAULT.ORG.LEVEL.CREDIT.EXPOSURE",
                0);
        testProperty(creditConfig, "jmsDestinationCreditUtilizationUpdates",
                "IDC.CREDIT.UTILIZATION.UPDATE.JMS.DESTINATION.TOPIC", 4);
        testProperty(creditConfig, "allowExcessCreditUtilization", "IDC.ALLOW.EXCESS.CREDIT.UTILIZATION",
                0);

        testProperty(creditConfig, "creditUtilizationPeriodicMemoryFetchEnabled",
                "IDC.CREDIT.UTILIZATION.PERIODIC.MEMORY.FETCH.ENABLED", 0);
        testProperty(creditConfig, "creditRecalculationEnabled", "IDC.CREDIT.PERIODIC.RECALCULATIONS.ENABLED", 0);
        testProperty(creditConfig, "remoteCurrencyPositionSyncEnabled",
                "IDC.CREDIT.REMOTE.CURRENCY.POSITION.SYNC.ENABLED", 0);

        testProperty(creditConfig, "creditWorkflowWarmupEnabled",
                "IDC.CREDIT.WORKFLOW.WARMUP.ENABLED", 0);

        testProperty(creditConfig, "creditEndOfDayCacheEntryStaleEnabled",
                "IDC.CREDIT.ENDOFDAY.CACHE.ENTRY.STALE.ENABLED", 0);
        testProperty(creditConfig, "creditEndOfDayCacheEntryRebuildDelay",
                "IDC.CREDIT.ENDOFDAY.CACHE.ENTRY.REBUILD.DELAY", 2);
        testProperty(creditConfig, "customerOrgsCreditUtilizationFetchEnabled",
                "IDC.CREDIT.CUSTOMERORGS.UTILIZATION.FETCH.ENABLED", 0);
        testProperty(creditConfig, "rebuildPositionsFromSnapshotEnabled",
                "IDC.CREDIT.REBUILD.POSITIONS.FROM.SNAPSHOT.ENABLED", 0);
        testProperty(creditConfig, "creditCacheContainerRotationPeriod",
                "IDC.CREDIT.CACHE.CONTAINER.ROTATION.PERIOD", 2);
        
        // This is the only entry that passes code 7; every other call in this method uses a code
        // between 0 and 5.
        testProperty(creditConfig, "eventCodesUsingSnapshotBasedPositions", "IDC.CREDIT.EVENT.CODES.USING.SNAPSHOT.BASED.POSITIONS", 7);
    }

    public void testNotificationEmailAddressList() {
        try {

            // The raw value holds three entries separated by semicolons, with spaces on one or
            // both sides of each entry. The trailing space after the last entry is also kept in
            // the value.
            creditConfig.setProperty("IDC.CREDIT.EMAIL.CC", "a@a.com ; b@b.com ; c@c.com ", 0, null);

            // The getter returns a collection of strings rather than the raw property text, so the
            // splitting happens inside the configuration.
            Collection<String> emails = creditConfig.getCreditNotificationCCEmailAddress();
            log("emails=" + emails);

            // All three entries must appear without their spaces, which shows the getter trims
            // each part after splitting on the semicolon.
            assertTrue(emails.contains("a@a.com"));
            assertTrue(emails.contains("b@b.com"));
            assertTrue(emails.contains("c@c.com"));

            // The padded forms must be absent, so no untrimmed copy is kept alongside the trimmed
            // one. This covers a trailing space, spaces on both sides and a leading space.
            assertFalse(emails.contains("a@a.com "));
            assertFalse(emails.contains(" b@b.com "));
            assertFalse(emails.contains(" c@c.com"));

        }
        catch (Exception e) {
            // Any exception from setProperty or the getter turns into a test failure named after
            // this method.
            fail("testNotificationEmailAddressList");
            e.printStackTrace();
        }

    }
}
