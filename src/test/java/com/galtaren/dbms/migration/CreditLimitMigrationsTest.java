package com.galtaren.dbms.migration;

import static org.junit.Assert.assertEquals;

import com.galtaren.dbms.migration.integral5_5_5__5_5_5SP2.CreditLimitRegenerationMigrationC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditTestData;
import com.galtaren.finance.creditLimit.DailyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.DailyCreditUtilizationC;
import com.galtaren.finance.creditLimit.admin.CreditRegenerationScheduleFunctorC;
import com.galtaren.finance.creditLimit.admin.RemoveObsoleteCreditFunctorC;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationFactory;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationMBean;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventParameters;
import com.galtaren.scheduler.ScheduleFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The credit limit migrations over the credit data of {@link CreditTestData} (FI1 a credit provider
 * with daily and gross notional limits to FI2 and FI3). The regeneration migration runs the functor
 * of the schedule event WeekendCreditRegeneration as the event's user: the credit regeneration
 * removes the daily utilizations of settled days. The 5.5.6 and 5.5.7 migrations over an FI whose
 * rule set is held in its custom field: they move it onto the CREDIT org function.
 */
public class CreditLimitMigrationsTest {

    @BeforeClass
    public static void loadCreditData() throws Exception {
        // Loaded once for the class; both tests work on the same credit data.
        CreditTestData.load();
    }

    @Test
    public void regenerationMigrationRunsTheWeekendRegenerationEvent() throws Exception {
        IdcDate today = DateTimeFactory.newDate();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        for (Object found : uow.readAllObjects(DailyCreditLimitRuleC.class)) {
            DailyCreditLimitRuleC rule = (DailyCreditLimitRuleC) found;
            if (((CounterpartyCreditLimitRule) rule.getParentRule()).getTradingParty() == null) {
                continue;   // the organization level rule's
            }
            // Ten and twenty days back are settled days; two per counterparty rule gives four
            // rows, FI2-LE1 and FI3-LE1 at -10 and -20.
            for (int daysAgo : new int[] {10, 20}) {
                DailyCreditUtilizationC utilization = (DailyCreditUtilizationC) uow.registerObject(new DailyCreditUtilizationC());
                utilization.setCreditLimitRule(rule);
                utilization.setDate(today.subtractDays(daysAgo));
                utilization.setNamespace(rule.getNamespace());
            }
        }
        ScheduleEvent event = (ScheduleEvent) uow.registerObject(ScheduleFactory.newScheduleEvent());
        ScheduleEventParameters params = ScheduleFactory.newScheduleEventParameters();
        params.setEventName("WeekendCreditRegeneration");
        params.setScheduleFunctor(CreditRegenerationScheduleFunctorC.class);
        event.setScheduleEventParameters(params);
        // The migration runs the event's functor as this user.
        event.setUser((User) uow.readObject(UserC.class, new ExpressionBuilder().get("shortName").equal("Integral")));
        uow.commit();
        IdcMBeanC config = (IdcMBeanC) CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean();
        // Regeneration switched on, with no sleep period and with utilizations removed for FI
        // organizations.
        config.setProperty(CreditAdminConfigurationMBean.REGENERATION_ENABLED, "true", ConfigurationProperty.DYNAMIC_SCOPE, null);
        config.setProperty(CreditAdminConfigurationMBean.CREDIT_ADMIN_REGENERATION_SLEEP_PERIOD, "0", ConfigurationProperty.DYNAMIC_SCOPE, null);
        config.setProperty(CreditAdminConfigurationMBean.REMOVE_UTILIZATION_ORG_TYPE, "FI", ConfigurationProperty.DYNAMIC_SCOPE, null);
        // Up to -1 means only days before today, so utilizations of today, if the credit data has
        // any, are left out.
        assertEquals(Set.of("FI2-LE1:-20", "FI2-LE1:-10", "FI3-LE1:-20", "FI3-LE1:-10"), dailyUtilizations(today, -1));
        assertEquals(4, new RemoveObsoleteCreditFunctorC("count").getOldCreditUtilCount());   // the functor's own SQL

        // The migration runs as its own program, with no session user.
        IdcSessionManager.getInstance().setSessionContext(null);
        CreditLimitRegenerationMigrationC.main(new String[] {"-standalone", "-v"});

        // Every daily utilization of a settled day is gone.
        assertEquals(Set.of(), dailyUtilizations(today, -1));
    }

    /**
     * The 5.5.6 and 5.5.7 migrations move the rule set that an FI's custom field
     * DirectFX_CreditLimitRuleSet holds onto its CREDIT org function, dropping the field, and set the
     * rule set's notification, warning and suspension percentages to 80, 90 and 98.
     */
    @Test
    public void migrationsMoveTheRuleSetOfTheCustomField() throws Exception {
        for (Class migration : new Class[] {com.galtaren.dbms.migration.integral5_5_6.CreditLimitMigrationC.class,
                com.galtaren.dbms.migration.integral5_5_7.CreditLimitMigrationC.class}) {
            // The set-up writes as Integral@MAIN; the context is cleared again before the
            // migration's main.
            IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext("Integral@MAIN"));
            UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
            // NamespaceC is read-only in this unit of work until removed from its read-only
            // classes, and the namespace's description is written below.
            uow.removeReadOnlyClass(NamespaceC.class);
            Organization provider = (Organization) uow.readObject(OrganizationC.class, new ExpressionBuilder().get("shortName").equal("FI1"));
            // FI1 is made an FI through its namespace's description.
            provider.getNamespace().setDescription("FI");
            CreditLimitRuleSet ruleSet = ((CreditLimitOrgFunction) provider.getOrganizationFunction("CREDIT")).getCreditLimitRuleSet();
            // Both are set to 50 and the field is put back on every pass, so 80/90/98 and the
            // dropped field can only come from that pass's migration.
            ruleSet.setNotificationPercentage(50.0);
            ruleSet.setSuspensionPercentage(50.0);
            provider.putCustomField("DirectFX_CreditLimitRuleSet", ruleSet);
            uow.commit();

            IdcSessionManager.getInstance().setSessionContext(null);
            // Both migrations share a simple class name, so they are run by reflection; the cast
            // to Object passes the array as main's one String[] argument instead of spreading it
            // as varargs.
            migration.getMethod("main", String[].class).invoke(null, (Object) new String[] {"-standalone", "-v"});

            // Cleared so FI1 is read from the database as the migration left it.
            PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();
            Organization migrated = (Organization) PersistenceFactory.newSession().readObject(OrganizationC.class,
                    new ExpressionBuilder().get("shortName").equal("FI1"));
            CreditLimitRuleSet moved = ((CreditLimitOrgFunction) migrated.getOrganizationFunction("CREDIT")).getCreditLimitRuleSet();
            // The migration's name is the message, to show which of the two failed.
            assertEquals(migration.getName(), "80.0/90.0/98.0",
                    moved.getNotificationPercentage() + "/" + moved.getWarningPercentage() + "/" + moved.getSuspensionPercentage());
            assertEquals(null, migrated.getCustomFieldValue("DirectFX_CreditLimitRuleSet"));
        }
    }

    /** The daily utilizations up to the given day (from today) by counterparty and day. */
    private static Set<String> dailyUtilizations(IdcDate today, int upTo) throws Exception {
        ReadAllQuery query = new ReadAllQuery(DailyCreditUtilizationC.class);
        // Refreshed so rows that the migration deleted or changed in its own session are seen.
        query.refreshIdentityMapResult();
        Set<String> found = new TreeSet<String>();
        for (Object utilization : (List) PersistenceFactory.newSession().executeQuery(query)) {
            DailyCreditUtilizationC daily = (DailyCreditUtilizationC) utilization;
            // Days from today: a utilization ten days back gives -10.
            int day = daily.getDate().asDays() - today.asDays();
            TradingParty counterparty = ((CounterpartyCreditLimitRule) daily.getCreditLimitRule().getParentRule()).getTradingParty();
            if (day <= upTo) {
                // ORG stands for the organization level rule's, which has no trading party.
                found.add((counterparty == null ? "ORG" : counterparty.getShortName()) + ":" + day);
            }
        }
        return found;
    }
}
