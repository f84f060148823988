/*
 * This test checks the credit admin configuration MBean. The constructor fetches the MBean from
 * its factory and keeps it in a field that both test methods use. testProperties pairs each bean
 * property name with its configuration key and a numeric code, and hands each pair to
 * MBeanTestCaseC.testProperty. testFICreditUtilizationPeriod checks that a per-organization key
 * overrides the FI utilization period only for the organization it names.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfiguration;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationFactory;
import com.galtaren.test.MBeanTestCaseC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

@SuppressWarnings("deprecation")
public class CreditAdminConfigurationMBeanTestC extends MBeanTestCaseC {

    /**
     * The field is set once per test instance in the constructor. Properties changed by
     * setProperty in one test method are applied to this same object.
     */
    CreditAdminConfiguration creditAdminConfig;

    public CreditAdminConfigurationMBeanTestC(String aName) {
        super(aName);
        creditAdminConfig = (CreditAdminConfiguration) CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean();
    }

    /**
     * Each call passes the bean property name, then the key it is read from, then a numeric code;
     * how the check uses that code is defined in MBeanTestCaseC.testProperty.
     */
    public void testProperties() {
        testProperty(creditAdminConfig, "creditAdminRegenerationEnabled", "IDC.CREDIT.ADMIN.REGENERATION.ENABLED",
                0);
        testProperty(creditAdminConfig, "createUtilizationOrgType", "IDC.CREDIT.ADMIN.CREATE.UTILIZATION.ORG.TYPE",
                4);
        testProperty(creditAdminConfig, "FICreditUtilizationPeriod", "IDC.CREDIT.ADMIN.FI.UTILIZATION.PERIOD",
                4);
        testProperty(creditAdminConfig, "LPCreditUtilizationPeriod", "IDC.CREDIT.ADMIN.LP.UTILIZATION.PERIOD",
                4);
        testProperty(creditAdminConfig, "removeCreditOrgType", "IDC.CREDIT.ADMIN.REMOVE.UTILIZATION.ORG.TYPE",
                4);

        testProperty(creditAdminConfig, "updateCreditUtilizationOrgType", "IDC.CREDIT.ADMIN.UPDATE.UTILIZATION.ORG.TYPE",
                4);

        testProperty(creditAdminConfig, "creditAdminRegenerationEmailFromAddress",
                "IDC.CREDIT.ADMIN.REGENERATION.EMAIL.FROM.ADDRESS", 4);

        testProperty(creditAdminConfig, "creditAdminRegenerationEmailToAddresses",
                "IDC.CREDIT.ADMIN.REGENERATION.EMAIL.TO.ADDRESSES", 5);

        testProperty(creditAdminConfig, "creditRegenerationStartEmailSubject",
                "IDC.CREDIT.EMAIL.REGENERATION.START.SUBJECT", 4);

        testProperty(creditAdminConfig, "creditRegenerationStartEmailContent",
                "IDC.CREDIT.EMAIL.REGENERATION.START.CONTENT", 4);

        testProperty(creditAdminConfig, "creditRegenerationEndEmailSubject", "IDC.CREDIT.EMAIL.REGENERATION.END.SUBJECT",
                4);

        testProperty(creditAdminConfig, "creditRegenerationEndEmailContent", "IDC.CREDIT.EMAIL.REGENERATION.END.CONTENT",
                4);

        testProperty(creditAdminConfig, "creditRegenerationInitialSleep",
                "IDC.CREDIT.ADMIN.REGENERATION.SLEEP.PERIOD", 2);

        testProperty(creditAdminConfig, "creditAdminDailyExposureHorizon",
                "IDC.CREDIT.ADMIN.DAILY.EXPOSURE.HORIZON", 1);

        testProperty(creditAdminConfig, "creditAdminDailyHorizon", "IDC.CREDIT.ADMIN.DAILY.HORIZON", 1);

        testProperty(creditAdminConfig, "endOfDayAggregateCreditUtilizationRevaluationEnabled",
                "IDC.CREDIT.ENDOFDAY.AGGREGATE.CREDIT.UTILIZATION.REVALUATION.ENABLED", 0);

        testProperty(creditAdminConfig, "manualAggregateCreditUtilizationRevaluationEnabled",
                "IDC.CREDIT.MANUAL.AGGREGATE.CREDIT.UTILIZATION.REVALUATION.ENABLED", 0);

        testProperty(creditAdminConfig, "periodicRealtimeCreditUtilizationCacheRevaluationEnabled",
                "IDC.PERIODIC.REALTIME.CREDIT.UTILIZATION.REVALUATION.ENABLED", 0);

        testProperty(creditAdminConfig, "realtimeCreditUtilizationCacheRevaluationPeriod",
                "IDC.REALTIME.CREDIT.UTILIZATION.CACHE.REVALUATION.PERIOD", 2);

        testProperty(creditAdminConfig, "excludedCreditOperationOrganizationList",
                "IDC.CREDIT.OPERATIONS.EXCLUDE.ORGANIZATION.LIST", 5);

        testProperty(creditAdminConfig, "creditInitializeEnabled",
                "IDC.CREDIT.INITIALIZE.ENABLED", 0);

        testProperty(creditAdminConfig, "creditRemoteNotificationProcessingEnabled",
                "IDC.CREDIT.REMOTE.NOTIFICATION.PROCESSING.ENABLED", 0);

        testProperty(creditAdminConfig, "asyncCreditFunctorInvocationEnabled",
                "IDC.CREDIT.ASYNC.FUNCTOR.INVOCATION.ENABLED", 0);

        testProperty(creditAdminConfig, "creditEndOfDayPLUpdateUser",
                "IDC.CREDIT.ENDOFDAY.PL.UPDATE.USER", 4);
        testProperty(creditAdminConfig, "creditUtilizationCacheEntryUpdateStalePeriod",
                "IDC.CREDIT.UTILIZATION.CACHE.ENTRY.UPDATE.STALE.PERIOD", 2);
    }

    /**
     * Two organizations are read by name and must both report 13M at first; that value serves as
     * the baseline for the override checks.
     */
    public void testFICreditUtilizationPeriod() {
        try {
            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI2");

            assertEquals(creditAdminConfig.getFICreditUtilizationPeriod(org1), "13M");
            assertEquals(creditAdminConfig.getFICreditUtilizationPeriod(org2), "13M");

            // The per-organization key is the base key plus a dot and the organization's short
            // name. Setting 3Y for org1 must change only org1, and org2 must stay at 13M.
            creditAdminConfig.setProperty("IDC.CREDIT.ADMIN.FI.UTILIZATION.PERIOD." + org1.getShortName(), "3Y", 0, null);

            assertEquals(creditAdminConfig.getFICreditUtilizationPeriod(org1), "3Y");
            assertEquals(creditAdminConfig.getFICreditUtilizationPeriod(org2), "13M");

            // An empty value is set for org2, and org2 still reports 13M, so an empty override
            // leaves the shared value in effect. Org1 keeps its 3Y override.
            creditAdminConfig.setProperty("IDC.CREDIT.ADMIN.FI.UTILIZATION.PERIOD." + org2.getShortName(), "", 0, null);

            assertEquals(creditAdminConfig.getFICreditUtilizationPeriod(org1), "3Y");
            assertEquals(creditAdminConfig.getFICreditUtilizationPeriod(org2), "13M");

        }
        catch (Exception e) {
            // Any exception, such as a failed entity read, turns into a test failure that carries
            // this method's name as its message.
            fail("testFICreditUtilizationPeriod");
            e.printStackTrace();

        }

    }
}
