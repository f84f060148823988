/*
 * On server startup, this class registers the credit utilization end-of-day handlers with the
 * end-of-day service and maps facade names to entity classes in FacadeFactory. It then initializes
 * a shared logout handler and creates a few objects early so they are ready before first real use.
 * Every step runs inside one try block in a fixed order. If any step throws, the later steps are
 * skipped and the error is logged. The method still returns the same completion message either
 * way.
 */
package com.galtaren.finance.creditLimit.startup;

import com.galtaren.audit.AuditEvent;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitEntityFacadeC;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowState;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateFacadeC;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateUtilC;
import com.galtaren.finance.creditLimit.CreditNotificationManagerC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditEventFacadeC;
import com.galtaren.finance.creditLimit.facade.CounterpartyCreditLimitRuleFacadeC;
import com.galtaren.finance.creditLimit.facade.CreditLimitRuleFacadeC;
import com.galtaren.finance.creditLimit.facade.CreditLimitRuleSetFacadeC;
import com.galtaren.finance.creditLimit.facade.CreditProviderOrganizationFacadeC;
import com.galtaren.finance.creditLimit.facade.CreditUtilizationFacadeC;
import com.galtaren.finance.creditLimit.facade.TakeCreditEventTimeFacadeC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationCacheRebuildHandlerC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationCacheResetHandlerC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationNotificationCommitHandlerC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.finance.creditLimit.handler.LogoutCreditUtilizationCacheResetHandlerC;
import com.galtaren.finance.creditLimit.handler.RevaluateAggregateCreditUtilizationHandler;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.system.runtime.StartupTask;
import com.galtaren.user.Organization;
import com.galtaren.workflow.State;

import java.util.Hashtable;

/**
 * This class provides implementation to StartupTask interface. The
 * {@link #startup}method of this class registers the end-of-day handlers
 * and facades used for credit utilization processing.
 */
@SuppressWarnings("deprecation")
public class CreditLimitStartupC implements StartupTask {

    /**
     * The logger is obtained for CreditAdminServiceLoggerC rather than this class, so these
     * startup messages appear under that logger's category.
     */
    private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

    /**
     * Static, so one handler is shared by every instance of this task; it is created once, when
     * the class is loaded, and startup only calls init on it.
     */
    private static LogoutCreditUtilizationCacheResetHandlerC lastUserLogoutHandler;

    // Initialize Logout Handler.
    static {
        lastUserLogoutHandler = new LogoutCreditUtilizationCacheResetHandlerC();
    }

    /**
     * Creates an instance of CreditLimitStartupC.
     */
    public CreditLimitStartupC() {
        super();
    }

    /**
     * Registers end-of-day handlers and facades for credit utilization on
     * server startup.
     * 
     * @param aName
     *            Name of this task on server startup
     * @return String status message on startup
     */
    public String startup(final String aName, @SuppressWarnings("unused") final Hashtable args) {
        // Because one try covers every registration, an exception at any step leaves all the steps
        // after it undone. For example, a failure while registering a facade means the logout
        // handler is never initialized.
        try {
            if (log.isInfoEnabled()) {
                log.info("CreditLimitStartupC.startup.INFO : Adding handler for credit utilization cache reset at the end of business day.");
            }
            // The reset handler is added without a priority argument, while the rebuild and
            // revaluation handlers below pass 100. The revaluation handler also goes through
            // addLocalEndOfDayHandler rather than addEndOfDayHandler.
            EndOfDayServiceFactory.getEndOfDayService().addEndOfDayHandler(new CreditUtilizationCacheResetHandlerC());

            // Rebuild the credit utilization cache at end of day.
            EndOfDayServiceFactory.getEndOfDayService().addEndOfDayHandler(new CreditUtilizationCacheRebuildHandlerC(),
                    100);

            // Re-value all aggregate limit utilizations at end of day.
            EndOfDayServiceFactory.getEndOfDayService().addLocalEndOfDayHandler(
                    new RevaluateAggregateCreditUtilizationHandler(), 100);

            // Register credit limit facades with the IDC server.
            FacadeFactory.setFacade(CreditLimitEntityFacadeC.class.getName(), Entity.class,
                    CreditLimitEntityFacadeC.class);
            // The first two facades are registered under their own fully qualified class names;
            // the rest use fixed string names such as CREDIT_UTILIZATION_FACADE, which callers
            // pass to getFacade.
            FacadeFactory.setFacade(CreditLimitWorkflowStateFacadeC.class.getName(), CreditLimitWorkflowState.class,
                    CreditLimitWorkflowStateFacadeC.class);
            FacadeFactory.setFacade("CREDIT_PROVIDER_ORGANIZATION_FACADE", Organization.class,
                    CreditProviderOrganizationFacadeC.class);
            FacadeFactory.setFacade("CREDIT_LIMIT_RULESET_FACADE", CreditLimitRuleSet.class,
                    CreditLimitRuleSetFacadeC.class);
            FacadeFactory.setFacade("COUNTERPARTY_CREDIT_LIMIT_RULE_FACADE",
                    CounterpartyCreditLimitRule.class, CounterpartyCreditLimitRuleFacadeC.class);
            FacadeFactory.setFacade("CREDIT_LIMIT_RULE_FACADE", CreditLimitRule.class,
                    CreditLimitRuleFacadeC.class);
            FacadeFactory.setFacade("CREDIT_UTILIZATION_FACADE", CreditUtilization.class,
                    CreditUtilizationFacadeC.class);
            FacadeFactory.setFacade("CREDIT_LIMIT_ADMIN_AUDIT_EVENT_FACADE", AuditEvent.class,
                    CreditLimitAdminAuditEventFacadeC.class);

            // The same facade name is registered three times, once each for QuoteC, RequestC and
            // TradeC, and all three map to TakeCreditEventTimeFacadeC.
            FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", QuoteC.class,
                    TakeCreditEventTimeFacadeC.class);
            FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", RequestC.class,
                    TakeCreditEventTimeFacadeC.class);
            FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", TradeC.class,
                    TakeCreditEventTimeFacadeC.class);

            // Initialize the handler that resets the cache on user logout.
            lastUserLogoutHandler.init(false);

            // Force initialization of credit utilization workflow.
            State state = CreditLimitWorkflowStateUtilC.CREDIT_USED;
            // The new workflow state is a local value that is never stored or returned. Only the
            // side effects of creating it and setting CREDIT_USED matter here.
            CreditLimitWorkflowState clws = CreditLimitFactory.newCreditLimitWorkflowState();
            clws.setState(state);
            // Initialize pool as early as possible.
            CreditNotificationManagerC.getInstance().getPooledExecutor();
            // Both handlers are built with null arguments and discarded at once. Constructing them
            // forces their classes to load and initialize during startup.
            new CreditUtilizationRecalculationHandlerC(null, null, null);
            new CreditUtilizationNotificationCommitHandlerC(null, null, null);

            // Pre-load the default spot dates.
            EndOfDayServiceFactory.getEndOfDayService().getDefaultSpotDates();

        }
        catch (Exception e) {
            // The exception is logged and not rethrown, so the caller receives the normal
            // completion message even when some registrations did not happen.
            log.error("CreditLimitStartupC.startup.ERROR : Error.", e);
        }

        // return status message
        return "Credit limit startup completed.";
    }
}
