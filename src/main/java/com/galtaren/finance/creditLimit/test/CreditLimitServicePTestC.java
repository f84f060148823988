/*
 * Provides shared setup and helper methods for credit limit tests built on a dealing test base. A
 * static block runs once when the class is initialized and prepares prime broker credit
 * relationships, market data, currency pair rates and margin templates. setUp then registers the
 * credit facades again and empties the credit utilization cache before each test. Helpers read
 * available, daily, aggregate and realtime utilized amounts from the singleton utilization manager
 * for a trading party and value date, change rule settings through persistence units of work, and
 * reset prior utilization so usage starts from zero. executeCreditWorkflows drives take, undo and
 * reserve calls through the static workflow manager and checks each returned message with
 * validateCreditUtilizationEvents.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.audit.AuditEvent;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitClassificationC;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitEntityFacadeC;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowState;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateFacadeC;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CurrencyMargin;
import com.galtaren.finance.creditLimit.CurrencyMarginC;
import com.galtaren.finance.creditLimit.DailyCreditLimitRule;
import com.galtaren.finance.creditLimit.DailyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.Margin;
import com.galtaren.finance.creditLimit.MarginTemplate;
import com.galtaren.finance.creditLimit.MarginTemplateC;
import com.galtaren.finance.creditLimit.SingleCreditLimitRule;
import com.galtaren.finance.creditLimit.SingleCreditLimitRuleC;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminService;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminServiceFactory;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditEventFacadeC;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationMBean;
import com.galtaren.finance.creditLimit.facade.TakeCreditEventTimeFacadeC;
import com.galtaren.finance.creditLimit.spaces.CreditUtilizationEventQueryService;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.facade.RequestStateFacadeC;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.marketData.MarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetUpdateHandlerC;
import com.galtaren.finance.marketData.fx.calculator.OandaMarketDataExtractionCalculatorC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.test.util.DealingTestUtilC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.mongodb.DB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Contains utility methods for the credit tests.
 */
public class CreditLimitServicePTestC extends DealingPTestCaseC implements CreditLimitConstants {

    static String name = "Credit Limit Service Test";
    /**
     * Workflow manager shared by all tests; initializeData turns off its credit utilization update
     * sending before any relationship is set up.
     */
    protected static CreditWorkflowManagerC creditMgr = new CreditWorkflowManagerC();
    /**
     * Default daily limit amount, 1,000,000, available to subclasses.
     */
    protected double dailyCreditLimit = 1000000.0;
    /**
     * Default gross limit amount, 2,000,000, twice the daily default.
     */
    protected double grossLimit = 2000000.0;
    /**
     * Read in validateCreditUtilizationEvents to decide whether each event's utilization is
     * compared with the database straight away.
     */
    protected CreditConfigurationMBean configMBean = CreditConfigurationFactory.getCreditConfigurationMBean();
    

    /**
     * Admin service used to set up relationships, limits, calculators and credit enablement; it is
     * static so the static initializer can use it before any test instance exists.
     */
    protected static CreditLimitAdminService creditAdminSvc = CreditLimitAdminServiceFactory.getCreditLimitAdminService();
    /**
     * Minimum amount of 2.00, exposed to subclasses.
     */
    protected static double CREDIT_CALCULATION_MINIMUM = 2.00;
    /**
     * Query service for utilization events in the spaces store; resetCreditUtilizationForSpaces
     * reads through it.
     */
    protected static CreditUtilizationEventQueryService cueq = new CreditUtilizationEventQueryService();
    static {
        // Runs once per class initialization, so every test in this class and its subclasses
        // shares the same relationships, market data and margin templates.
        initializeData();
    }
    
    public CreditLimitServicePTestC( String name) {
        super( name);
    }
    
    
    /**
     * Order matters here. The trade date is read before initMarketData compares the market data
     * base date with it, and update sending is switched off before relationships are created.
     * Currency pair rates are loaded only after market data exists.
     */
    protected static void initializeData() {
        FacadeFactory.setFacade("CREDIT_LIMIT_ADMIN_AUDIT_EVENT_FACADE", AuditEvent.class, CreditLimitAdminAuditEventFacadeC.class);
        // tradeDate must be set before initMarketData, which reloads market data when its base
        // date is earlier than this value.
        tradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
        creditMgr.setSendCreditUtilizationUpdates(false);            
        initPrimeBrokerCreditRelationship();
        initMarketData();
        initCurrencyPairRates(false);
        // The collection is emptied before it is refilled, so a repeated initialization starts
        // from nothing instead of adding to old entries.
        noFXRateCurrencyPairs.clear();
        initNoFXRateCurrencyPairs();

        
        initMarginTemplates();
    }
        
        
    
    /**
     * Logs in as the given user, registers the credit facades, then empties the utilization cache.
     * Any exception is only logged, so a test that calls this carries on even when setup failed
     * part way.
     */
    protected void initialize(User user) {
        try {
            init(user);
            // The request state facade is registered here but not in setUp.
            FacadeFactory.setFacade("RequestStateFacade", Request.class, RequestStateFacadeC.class);
            FacadeFactory.setFacade(CreditLimitEntityFacadeC.class.getName(),
            Entity.class, CreditLimitEntityFacadeC.class);
            FacadeFactory.setFacade(CreditLimitWorkflowStateFacadeC.class.getName(),
                    CreditLimitWorkflowState.class, CreditLimitWorkflowStateFacadeC.class);
            FacadeFactory.setFacade("CREDIT_LIMIT_ADMIN_AUDIT_EVENT_FACADE", AuditEvent.class,
            CreditLimitAdminAuditEventFacadeC.class);
            // The same facade name is registered three times, once for each of quotes, requests
            // and trades, keyed by class.
            FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", QuoteC.class, TakeCreditEventTimeFacadeC.class);
            FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", RequestC.class, TakeCreditEventTimeFacadeC.class);
            FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", TradeC.class, TakeCreditEventTimeFacadeC.class);
            
            // Drops every cached credit utilization so amounts left from earlier tests are not
            // reused.
            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
      
        } catch (Exception e) {
            log.error("CreditLimitServicePTestC.init.ERROR : Error initializing the credit test.", e);
        }
    }
    
    /**
     * Registers the same credit facades as initialize before each test. It clears both the cached
     * utilizations and their subscription data, whereas initialize clears only the utilizations.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        FacadeFactory.setFacade(CreditLimitEntityFacadeC.class.getName(),
                Entity.class, CreditLimitEntityFacadeC.class);
        FacadeFactory.setFacade(CreditLimitWorkflowStateFacadeC.class.getName(),
                CreditLimitWorkflowState.class, CreditLimitWorkflowStateFacadeC.class);
        FacadeFactory.setFacade("CREDIT_LIMIT_ADMIN_AUDIT_EVENT_FACADE", AuditEvent.class,
                CreditLimitAdminAuditEventFacadeC.class);
        FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", QuoteC.class, TakeCreditEventTimeFacadeC.class);
        FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", RequestC.class, TakeCreditEventTimeFacadeC.class);
        FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", TradeC.class, TakeCreditEventTimeFacadeC.class);
        
        CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
        CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().clearAllSubscriptionData();
        
    }
    
    @Override
    protected void tearDown() {
        log("Special sleep after every test");
        // Waits 2000 ms after each test before the base class tear down runs.
        sleepFor( 2000L);
        super.tearDown();
        
    }
    
    /**
     * Reloads market data only when the static set has no base date, a base date before the
     * current trade date, or no readings name; otherwise the existing set is reused. After a
     * reload the readings name is set to "Test", so a later call skips the reload while the base
     * date stays current. Any exception fails the test.
     */
    protected static void initMarketData() {
        try {
            if (staticMds.getBaseDate() == null || staticMds.getBaseDate().isEarlierThan(tradeDate) || staticMds.getReadingsName() == null) {
                // Logs in as lpUser before the calculator is registered and the update handler
                // runs.
                init(lpUser);
                // Add a new calculator to extract market data
                
                   CalculatorFactory.putCalculator("ExternalMarketDataExtractionCalculator",FXMarketDataSet.class,OandaMarketDataExtractionCalculatorC.class);            
                    // After putting the calculator, extract the market data
                    new FXMarketDataSetUpdateHandlerC().handle(MessageFactory.newWorkflowMessage());
                
                    // Mark the static market data set with the readings name
                    Session session = PersistenceFactory.newSession();
                    // Changes to a class in a unit of work's read-only set are not written on
                    // commit, so the market data set class is removed from it before the
                    // registered copy is edited.
                    UnitOfWork uow = session.acquireUnitOfWork();
                    uow.removeReadOnlyClass(FXMarketDataSetC.class);
                    // Edits go to the registered clone, and the commit writes the readings name
                    // back for staticMds.
                    FXMarketDataSet regMds = (FXMarketDataSet)uow.registerObject(staticMds);
                    regMds.setReadingsName("Test");
                    uow.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * Creates each of the two margin templates only when no template with that short name exists
     * yet, so repeated runs do not make duplicates. Each template gets one currency margin with
     * leverage factor 10.0 over two currencies, in its own unit of work. A failure prints the
     * stack trace and fails the test.
     */
    protected static void initMarginTemplates() {
        try {
            if (getMarginTemplate("SACCyMargin") == null) {
                UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
                writeLog("Create a new Margin Template SACCyMargin as it does not exists!");
                MarginTemplate template = new MarginTemplateC();
                // The short name is the key that getMarginTemplate looks up on the next run.
                template.setShortName("SACCyMargin");
                template.setLongName("South American currencies");
                // The margin is added to the registered clone, so it is part of what this commit
                // writes.
                template = (MarginTemplate)uow.registerObject(template);
                CurrencyMargin margin = new CurrencyMarginC();
                margin.setLeverageFactor(10.0);
                margin.addCurrency(CurrencyFactory.getCurrency("EUR"));
                margin.addCurrency(CurrencyFactory.getCurrency("GBP"));
                template.addMargin((Margin)margin);
                uow.commit();
            }
            // Second template, same shape, for CAD and USD. It uses its own unit of work, so it
            // does not depend on the first commit.
            if (getMarginTemplate("NACCyMargin") == null) {
                UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
                writeLog("Create a new Margin Template NACCyMargin as it does not exists!");
                MarginTemplate template = new MarginTemplateC();
                template.setShortName("NACCyMargin");
                template.setLongName("North American currencies");
                template = (MarginTemplate)uow.registerObject(template);
                CurrencyMargin margin = new CurrencyMarginC();
                margin.setLeverageFactor(10.0);
                margin.addCurrency(CurrencyFactory.getCurrency("CAD"));
                margin.addCurrency(CurrencyFactory.getCurrency("USD"));
                template.addMargin((Margin)margin);
                
                uow.commit();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            fail("");
        }
    }
    
    /**
     * Reads one MarginTemplate whose shortName equals the given name in a new session. Returns
     * null for a null name, when nothing matches, or when the read throws, so callers treat null
     * as not found.
     */
    protected static MarginTemplate getMarginTemplate(String templateName) {
        try {
            if (templateName == null) return null;
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("shortName").equal(templateName);
            Object obj = PersistenceFactory.newSession().readObject(MarginTemplate.class, expr);
            return (MarginTemplate)obj;
        } catch (Exception e) { e.printStackTrace(); return null; }
    }
    
    
    /**
     * Derives a transaction and populates some cached data parts for readonly purposes.
     *
     * @param isCreditWorkflow a <code>boolean</code> value
     * @return a <code>IdcTransaction</code> value
     * @exception Exception if an error occurs
     */
    protected static IdcTransaction initTransaction(boolean isCreditWorkflow) throws Exception {
        // Starts the base transaction, then adds classes to its unit of work's read-only set.
        // Organizations, legal entities, calculators, classifications, users, utilizations and
        // currencies read in this transaction are therefore not written back on commit.
        initTransaction();
        IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
        tx.getUOW().addReadOnlyClass(OrganizationC.class);
        tx.getUOW().addReadOnlyClass(LegalEntityC.class);
        tx.getUOW().addReadOnlyClass(CreditUtilizationCalculatorC.class);
        tx.getUOW().addReadOnlyClass(CreditLimitClassificationC.class);
        tx.getUOW().addReadOnlyClass(UserC.class);
        // Rule sets, market data sets and both kinds of credit rule are read-only only in credit
        // workflow mode; with false they stay editable in this transaction.
        if (isCreditWorkflow) {
            tx.getUOW().addReadOnlyClass(CreditLimitRuleSetC.class);
            tx.getUOW().addReadOnlyClass(MarketDataSetC.class);
            tx.getUOW().addReadOnlyClass(CreditLimitRuleC.class);
            tx.getUOW().addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
        }
        tx.getUOW().addReadOnlyClass(CreditUtilizationC.class);
        tx.getUOW().addReadOnlyClass(CurrencyC.class);
       
        // A caller that needs to edit one of these classes must remove it from the read-only set
        // first, as initPrimeBrokerCreditRelationship does.
        return tx;
    }
    
    
    /**
     * Asks the manager for the available limit of the trading party, using the default legal
     * entity of the party's organization as the provider.
     */
    protected double getAvailableCreditLimit(TradingParty tp, IdcDate valueDate) {
        LegalEntity creditProviderLe = CreditUtilC.getDefaultlegalEntity(tp.getOrganization());
            Double limit =
            CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(creditProviderLe,
        tp, tp.getLegalEntityOrganization(), valueDate);
        // A null result maps to 0.0, so a return of 0 can mean either no credit left or no value
        // found.
        return (limit != null) ? limit.doubleValue() : 0.0;
    }
    
    /**
     * Returns the limit of the first utilization whose rule is a daily rule, from the collection
     * fetched with the last argument 1, or 0.0 when none is daily.
     */
    protected double getTotalDailyCreditLimit(TradingParty tp, IdcDate valueDate) {
        LegalEntity creditProviderLe = CreditUtilC.getDefaultlegalEntity(tp.getOrganization());
        Collection<CreditUtilization> col =
            CreditUtilizationManagerC.getInstance().getCreditUtilizations(creditProviderLe,
        tp.getLegalEntityOrganization(), tp, valueDate, 1);
        for (CreditUtilization cu : col) {
            if (cu.getCreditLimitRule() instanceof DailyCreditLimitRule) {
                return cu.getLimit();
            }
        }
        return 0.0;
    }
    /**
     * Returns the smallest limit across every utilization of every child rule of the active
     * counterparty rule. For example, limits of 5,000, 3,000 and 4,000 give 3,000, and no
     * utilizations at all give 0.0.
     */
    protected double getTotalCreditLimit(Organization creditProviderOrg, TradingParty creditCpty) {
        CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
        Collection<Rule> rules = cclr.getChildrenRules();
        double limitAmt = 0.0;
        // isInitial makes the first limit the starting value. Comparing it with the 0.0 start
        // instead would make every result 0.
        boolean isInitial = true;
        for (Rule rule : rules) {
            CreditLimitRule clr = (CreditLimitRule)rule;
            Collection<CreditUtilization> creditUtils = clr.getCreditUtilizations();
            for (CreditUtilization cu : creditUtils) {
                double cuLimit = cu.getLimit();
                if (isInitial) {
                    limitAmt = cuLimit;
                    isInitial = false;
                    continue;
                }
                if (cuLimit < limitAmt) {
                    limitAmt = cuLimit;
                }
            }
        }
        return limitAmt;
    }
    
    /**
     * Returns the available margin reserve amount of the first utilization whose rule is enabled
     * and has the same classification as clsf. A null collection or no match gives 0.0.
     */
    protected double getAvailableCreditLimit(TradingParty tp, 
            IdcDate valueDate, CreditLimitClassification clsf) {
        LegalEntity creditProviderLe = CreditUtilC.getDefaultlegalEntity(tp.getOrganization());
        Collection<CreditUtilization> creditUtils =
            CreditUtilizationManagerC.getInstance().getCreditUtilizations(creditProviderLe,
        tp.getLegalEntityOrganization(), tp, valueDate, 2);
        if (creditUtils != null) {
            for (CreditUtilization cu : creditUtils) {
                CreditLimitRule clr = cu.getCreditLimitRule();
                if (clr.isEnabled() && clsf.isSameAs(clr.getClassification())) {
                    return cu.getAvailableMarginReserveAmount();
                }
            }
        }
        return 0.0;
    }
    
    
    /**
     * Flattens the organization's rule set into one list holding the child rules of every
     * counterparty rule. Each entry of the rule set is cast to a counterparty rule.
     */
    protected Collection getCreditLimitRules(Organization org) {
        Collection col = new ArrayList();
        CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(org);
 
        for (Iterator iter=clrs.getRules().iterator();iter.hasNext();) {
            CounterpartyCreditLimitRule cptyCLR = (CounterpartyCreditLimitRule)iter.next();
            // addAll keeps duplicates, so a rule reachable twice would appear twice.
            col.addAll(cptyCLR.getChildrenRules());
        }
       
        return col;
    }
    
    
    
    /**
     * Clears the notification, warning and suspension dates on the organization's rule set and on
     * each counterparty rule in it, all in one commit. It does nothing when the organization has
     * no rule set, and an exception fails the test.
     */
    protected void resetNotificationDate(Organization org1) {
        try {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(org1);
            if (clrs != null) {
                Session session = PersistenceFactory.newSession();
                UnitOfWork uow = session.acquireUnitOfWork();
                CreditLimitRuleSet regClrs = (CreditLimitRuleSet)uow.registerObject(clrs);
                regClrs.setNotificationDate(null);
                regClrs.setWarningDate(null);
                regClrs.setSuspensionDate(null);
                // The rules come from the registered rule set, and each is registered as well, so
                // their date changes are part of the same commit.
                Collection<CounterpartyCreditLimitRule> cclrs = regClrs.getRules();
                for (CounterpartyCreditLimitRule cclr : cclrs) {
                    CounterpartyCreditLimitRule regCclr = (CounterpartyCreditLimitRule)uow.registerObject(cclr);
                    regCclr.setNotificationDate(null);
                    regCclr.setWarningDate(null);
                    regCclr.setSuspensionDate(null);
                }
                uow.commit();
            }
        } catch (Exception e) {
            fail("resetNoticationDate", e);
        }
    }
    
    
    
    /**
     * Scans the utilizations for the settlement date and stops at the first one whose rule is a
     * single credit limit rule. If none matches, the last utilization visited is returned, and an
     * empty collection gives null.
     */
    protected CreditUtilization getAggregateCreditUtilization(LegalEntity creditProviderLe,
            TradingParty creditCpty, IdcDate settlementDate) {
        Collection col = CreditUtilizationManagerC.getInstance().getCreditUtilizations(creditProviderLe,
        creditCpty.getLegalEntityOrganization(), creditCpty, settlementDate, 3);
        Iterator iter = col.iterator();
        CreditUtilization cu =null;
        while (iter.hasNext()) {
            cu = (CreditUtilization)iter.next();
            if (cu.getCreditLimitRule() instanceof SingleCreditLimitRule) {
                break;
            }
        }
        return cu;
    }
    
    
    
    /**
     * Same scan as getAggregateCreditUtilization but for a daily rule. With no match it returns
     * the last utilization visited, or null when the collection is empty.
     */
    protected CreditUtilization getDailyCreditUtilization(LegalEntity creditProviderLe,
            TradingParty creditCpty, IdcDate settlementDate) {
        Collection col = CreditUtilizationManagerC.getInstance().getCreditUtilizations(creditProviderLe,
        creditCpty.getLegalEntityOrganization(), creditCpty, settlementDate, 3);
        Iterator iter = col.iterator();
        CreditUtilization cu =null;
        while (iter.hasNext()) {
            cu = (CreditUtilization)iter.next();
            if (cu.getCreditLimitRule() instanceof DailyCreditLimitRule) {
                break;
            }
        }
        return cu;
    }
    
    
    /**
     * Drops the whole CREDIT database on the mongo connection, then sends getlasterror, which asks
     * the server for the outcome of the last operation.
     */
    protected void dropCreditCollectionFromSpaces() {
        log.info("Dropping CREDIT collection from spaces ");
        DB db = mongo.getDB("CREDIT");
        db.dropDatabase();
        db.command("getlasterror");
    }
    
    /**
     * Returns an organization's credit utilization to a zero state. It empties the manager's
     * pending persistence work and deletes each utilization event in the rule set's namespace. It
     * then zeroes usage and positions on the utilizations those events referenced, and next on any
     * utilization still holding usage or a limit override. When spaces are enabled, utilizations
     * referenced by spaces events are reset too. Errors are logged, not thrown.
     */
    protected void removeExistingCreditUtilizationEvents(Organization org1) {
        try {
            log.info("Removing  CUEs for org "+ org1);
            // Pending persistence work is cleared before the rule set check, so it is emptied even
            // for an organization without a rule set.
            CreditUtilizationManagerC.getInstance().getCreditUtilizationPersistenceTask().clear();
            if (CreditUtilC.getCreditLimitRuleSet(org1) == null) return;
            
            long t0 = System.currentTimeMillis();
            Session session = PersistenceFactory.newSession();
            UnitOfWork uow = session.acquireUnitOfWork();
            // Rule and rule set classes are read-only in this unit of work, so the commit writes
            // only events and utilizations.
            uow.addReadOnlyClass(CreditLimitRuleC.class);
            uow.addReadOnlyClass(DailyCreditLimitRuleC.class);
            uow.addReadOnlyClass(SingleCreditLimitRuleC.class);
            uow.addReadOnlyClass(CreditLimitRuleSetC.class);
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(CreditUtilizationEvent.class);
            // Selects every event whose namespace equals the rule set's namespace.
            raq.setSelectionCriteria(getCreditUtilizationEventsExpression(CreditUtilC.getCreditLimitRuleSet(org1)));
            Collection<CreditUtilizationEvent> col = (Collection<CreditUtilizationEvent>)session.executeQuery(raq);
            // The set holds each referenced utilization once, even when many events point at the
            // same one.
            Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(col.size());
            for (CreditUtilizationEvent cue : col) {
                if (cue.getCreditUtilization() != null) {
                    creditUtils.add(cue.getCreditUtilization());
                }
                
                CreditUtilizationEvent registeredCue = (CreditUtilizationEvent)uow.registerObject(cue);
                // The event's link is cleared on the registered clone before deletion; the
                // utilization itself is reset in the next loop.
                registeredCue.setCreditUtilization(null);
                uow.deleteObject(registeredCue);
            }
            for (CreditUtilization cu : creditUtils) {
                log.info("Resestting " + cu.getObjectId());
                // Must remove the positions
                cu.resetCurrencyPositions("Test", true);
                cu.setPositions(" ");
                
                CreditUtilization registeredCu = (CreditUtilization)uow.registerObject(cu);
                registeredCu.setReservedAmount(0.0);
                registeredCu.setUsedAmount(0.0);
                registeredCu.resetCurrencyPositions("Test", true);
                registeredCu.setPositions(null);
            }
            
            // A single commit deletes the events and writes the zeroed utilizations.
            uow.commit();
            
            // Each utilization is refreshed from the database. Events still linked to it are only
            // logged, not treated as a failure.
            Iterator cuRefreshIter = creditUtils.iterator();
            while (cuRefreshIter.hasNext()) {
                CreditUtilization cu = (CreditUtilization)cuRefreshIter.next();
                cu = (CreditUtilization)getPersistenceSession().refreshObject(cu);
                Collection events = CreditUtilC.getCreditUtilizationEvents(cu);
                if (events != null && !events.isEmpty()) {
                    log("***************STILL EVENTS!!!!");
                }
                
            }
            long t1 = System.currentTimeMillis();
            log("CreditLimitServicePTestC.removeExistingCreditUtilizationEvents took : " + (t1 - t0));
            
            // This second pass in a new unit of work reaches utilizations that are not linked to
            // any event. Each match gets zero used and reserved amounts, no limit override and no
            // positions.
            UnitOfWork uow1 = session.acquireUnitOfWork();
            uow1.addReadOnlyClass(CreditLimitRuleC.class);
            uow1.addReadOnlyClass(DailyCreditLimitRuleC.class);
            uow1.addReadOnlyClass(SingleCreditLimitRuleC.class);
            uow1.addReadOnlyClass(CreditLimitRuleSetC.class);
            ReadAllQuery raq1 = new ReadAllQuery();
            raq1.setReferenceClass(CreditUtilization.class);
            raq1.setSelectionCriteria(getUtilizedCreditUtilizationExpression(CreditUtilC.getCreditLimitRuleSet(org1)));
            Collection<CreditUtilization> col1 = (Collection<CreditUtilization>)session.executeQuery(raq1);
            if (col1 != null && ! col1.isEmpty()) {
                for  (CreditUtilization cu : col1) {
                    CreditUtilization regCu = (CreditUtilization)uow1.registerObject(cu);
                    regCu.setUsedAmount(0.0);
                    regCu.setReservedAmount(0.0);
                    regCu.setLimitAmount(null);
                    regCu.setPositions(null);
                }
            }
            uow1.commit();
            
            // Utilizations referenced from spaces events are reset only when the server has spaces
            // enabled.
            if (ConfigurationFactory.getServerMBean().isIntegralSpacesEnabled()) {
                resetCreditUtilizationForSpaces(org1);
            }
        } catch (Exception e) {
            log.error("CreditLimitServicePTestC.removeExistingCreditUtilizationEvents", e);
        }
    }
    
    /**
     * Reads events for the organization's namespace from the spaces store and resets each
     * referenced utilization like the database pass. Positions are cleared on the cached object,
     * and the registered clone gets zero amounts and no positions. Nothing is registered or
     * committed when no event is found.
     */
    protected void resetCreditUtilizationForSpaces(Organization org1) throws Exception {
        // The local variable shadows the static field of the same name and holds the same shared
        // instance.
        CreditUtilizationEventQueryService cueq = CreditLimitServicePTestC.cueq;
        Iterator<CreditUtilizationEvent> eventItr = cueq.getCreditUtilizationEvents(org1.getNamespace());
        if (eventItr.hasNext()) {
            Session session = PersistenceFactory.newSession();
            UnitOfWork uow = session.acquireUnitOfWork();
            uow.addReadOnlyClass(CreditLimitRuleC.class);
            uow.addReadOnlyClass(DailyCreditLimitRuleC.class);
            uow.addReadOnlyClass(SingleCreditLimitRuleC.class);
            uow.addReadOnlyClass(CreditLimitRuleSetC.class);
            while (eventItr.hasNext()) {
                CreditUtilization cu = eventItr.next().getCreditUtilization();
                 log.info("Resestting " + cu.getObjectId());
                cu.resetCurrencyPositions("Test", true);
                
                cu.setPositions(" ");
                CreditUtilization registeredCu = (CreditUtilization)uow.registerObject(cu);
                registeredCu.setReservedAmount(0.0);
                registeredCu.setUsedAmount(0.0);
                 registeredCu.resetCurrencyPositions("Test", true);
                registeredCu.setPositions(null);
            }
            uow.commit();
        }
    }
    
    
    
    
    /**
     * Returns the available margin reserve amount of the first daily-rule utilization fetched with
     * argument 2, or 0.0 when there is none.
     */
    protected double getDailyAvailableCreditLimit(TradingParty tp, IdcDate valueDate) {
        LegalEntity creditProviderLe = CreditUtilC.getDefaultlegalEntity(tp.getOrganization());
        Collection col = CreditUtilizationManagerC.getInstance().getCreditUtilizations(creditProviderLe,
        tp.getLegalEntityOrganization(), tp, valueDate, 2);
        Iterator iter = col.iterator();
        while (iter.hasNext()) {
            CreditUtilization cu = (CreditUtilization)iter.next();
            if (cu.getCreditLimitRule() instanceof DailyCreditLimitRule) {
                return cu.getAvailableMarginReserveAmount();
            }
        }
        return 0.0;
    }
    
    
    /**
     * Returns the realtime utilized amount of the first daily-rule utilization, or 0.0 when there
     * is none.
     */
    protected double getRealtimeDailyUtilizedAmount(TradingParty tp, IdcDate valueDate) {
        LegalEntity creditProviderLe = CreditUtilC.getDefaultlegalEntity(tp.getOrganization());
        Collection<CreditUtilization> col =
            CreditUtilizationManagerC.getInstance().getCreditUtilizations(creditProviderLe,
        tp.getLegalEntityOrganization(), tp, valueDate, 3);
        for (CreditUtilization cu : col) {
            if (cu.getCreditLimitRule() instanceof DailyCreditLimitRule) {
                // The calculator comes from the utilization's own rule, so the amount follows
                // whatever calculator setCalcAndLimit installed for it.
                return cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeUtilizationAmount(cu);
            }
        }
        return 0.0;
    }
    
    
    /**
     * Same as getRealtimeDailyUtilizedAmount, but for the first single-rule utilization, fetched
     * with argument 1.
     */
    protected double getRealtimeAggregateUtilizedAmount(TradingParty tp, IdcDate valueDate) {
        LegalEntity creditProviderLe = CreditUtilC.getDefaultlegalEntity(tp.getOrganization());
        Collection<CreditUtilization> col =
            CreditUtilizationManagerC.getInstance().getCreditUtilizations(creditProviderLe,
        tp.getLegalEntityOrganization(), tp, valueDate, 1);
        for (CreditUtilization cu : col) {
            if (cu.getCreditLimitRule() instanceof SingleCreditLimitRule) {
                return cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeUtilizationAmount(cu);
            }
        }
        return 0.0;
    }
    
    /**
     * Returns the available margin reserve amount of the first single-rule utilization fetched
     * with argument 3, or 0.0 when there is none.
     */
    protected double getGrossNotionalAvailableCreditLimit(TradingParty tp, IdcDate valueDate) {
        LegalEntity creditProviderLe = CreditUtilC.getDefaultlegalEntity(tp.getOrganization());
        Collection col = CreditUtilizationManagerC.getInstance().getCreditUtilizations(creditProviderLe,
        tp.getLegalEntityOrganization(), tp, valueDate, 3);
        Iterator iter = col.iterator();
        while (iter.hasNext()) {
            CreditUtilization cu = (CreditUtilization)iter.next();
            if (cu.getCreditLimitRule() instanceof SingleCreditLimitRule) {
                return cu.getAvailableMarginReserveAmount();
            }
        }
        return 0.0;
    }
    
    
    /**
     * Checks each event in a workflow message against the message outcome, and every event must
     * carry the organization's namespace. On success, reserve or use events must have status 'A',
     * remove events status 'P' with last action 'R', and each needs a trading party organization.
     * Also on success, at most one event per settlement date may carry a counterparty rule, and at
     * least one must. On failure, amounts must be near zero, and reserve or use events must be 'P'
     * without last action 'A'.
     */
    protected void validateCreditUtilizationEvents(CreditWorkflowMessage cwm) {
        Collection cues = cwm.getCreditUtilizationEvents();
        Iterator iter = cues.iterator();
        
        // Records, per settlement date, whether an event carrying a counterparty rule has already
        // been seen.
        Map<IdcDate, Boolean> cptyRuleAttach = new HashMap<IdcDate, Boolean>(2);
        
        while (iter.hasNext()) {
            CreditUtilizationEvent cue = (CreditUtilizationEvent)iter.next();
            IdcDate posDate = cue.getSettlementDate();
            assertEquals("validateCreditUtilizationEvents. cue namespace : " + cue.getNamespace(),
            cue.getNamespace(), cwm.getOrganization().getNamespace());
            if (cwm.getStatus().equals(MessageStatus.SUCCESS)) {
                if (cwm.getEvent().equals(CreditMessageEvent.RESERVE) ||
                        cwm.getEventName().equals(CreditMessageEvent.USE)) {
                    
                    assertEquals("validateCreditUtilizationEvents. cue status : " + cue.getStatus(),
                            cue.getStatus(), 'A');
                    
                    // A reserve message expects last action 'E' and a use message expects 'A'.
                    char lastAction = cwm.getEvent().equals(CreditMessageEvent.RESERVE) ? 'E' : 'A';
                    
                    assertEquals("validateCreditUtilizationEvents. cue lastAction : " + cue.getLastAction(),
                            cue.getLastAction(), new Character(lastAction));
                } else if (cwm.getEventName().equals(CreditMessageEvent.REMOVE)) {
                    assertEquals("validateCreditUtilizationEvents. cue status : " + cue.getStatus(),
                            cue.getStatus(), 'P');
                    assertEquals("validateCreditUtilizationEvents. cue lastAction : " + cue.getLastAction(),
                    cue.getLastAction(), new Character('R'));
                }
                
                // Every event of a successful message must name a trading party organization.
                assertEquals("cue. tpOrg=" + cue.getTradingPartyOrganization(), (cue.getTradingPartyOrganization() != null), true);
                
                if (cue.getCounterpartyCreditLimitRule() != null) {
                    // A second event with a counterparty rule on the same settlement date fails
                    // the test.
                    if (cptyRuleAttach.get(posDate) != null) fail("counterparty rule attached mulitple times.");
                    cptyRuleAttach.put(posDate, Boolean.TRUE);
                }
                
            } else {
                // Failed messages must leave amounts below 0.00001. The reserved amount is
                // compared directly and the used amount by absolute value.
                assertEquals("validateCreditUtilizationEvents. cue reserved amt : " + cue.getReservedAmount(),
                        (cue.getReservedAmount() < 0.00001), true);
                
                assertEquals("validateCreditUtilizationEvents. cue used amt : " + cue.getUsedAmount(),
                        (Math.abs(cue.getUsedAmount()) < 0.00001), true);
                
                assertEquals("validateCreditUtilizationEvents. cue namespace : " + cue.getNamespace(),
                        cue.getNamespace(), cwm.getOrganization().getNamespace());
                
                if (cwm.getEvent().equals(CreditMessageEvent.RESERVE) || cwm.getEventName().equals(CreditMessageEvent.USE)) {
                    assertEquals("validateCreditUtilizationEvents. cue status : " + cue.getStatus(),
                            cue.getStatus(), 'P');
                    assertEquals("validateCreditUtilizationEvents. cue lastAction : " + cue.getLastAction(),
                            cue.getLastAction().equals(new Character('A')), false);
                }
            }
            
            // Each utilization is compared with the database only when periodic persistence is
            // disabled.
            if (!configMBean.isCreditUtilizationPeriodicPersistenceEnabled()) {
                checkCreditUtilizationPersistence(cue);
            }
        }
        
        // A successful message in which no event holds a counterparty rule fails the test.
        if (cwm.getStatus().equals(MessageStatus.SUCCESS) && cptyRuleAttach.isEmpty()) {
            fail("No counterparty credit limit rule attached.");
        }
    }
    
    /**
     * Compares the in-memory used and reserved amounts of the event's utilization with a fresh
     * database read, within 0.00001. It is skipped when the event has no utilization or the
     * session manager reports an open transaction. Exceptions are printed, not failed.
     */
    protected void checkCreditUtilizationPersistence(CreditUtilizationEvent cue) {
        if (cue.getCreditUtilization() != null &&
            IdcSessionManager.getInstance().getTransaction() == null) {
            CreditUtilization cu = cue.getCreditUtilization();
            // Amounts are captured before the refresh, so the comparison is between the values
            // held before and after reading back.
            double usedAmt = cu.getUsedAmount();
            double reserveAmt = cu.getReservedAmount();
            try {
                CreditUtilization refreshedCu = (CreditUtilization)PersistenceFactory.newSession().refreshObject(cu);
                assertEquals("Check persistence of cu used amount=" + usedAmt + ",refreshCuAmt=" + refreshedCu.getUsedAmount(),
                (Math.abs(refreshedCu.getUsedAmount() - usedAmt) < 0.00001), true);
                assertEquals("Check persistence of cu reserved amount=" + reserveAmt + ",refreshCuAmt=" + refreshedCu.getReservedAmount(),(Math.abs(refreshedCu.getReservedAmount() - reserveAmt) < 0.00001), true);
            } catch (Exception e) { 
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Matches every event whose namespace equals the rule set's namespace.
     */
    protected Expression getCreditUtilizationEventsExpression(RuleSet clrs) {
        ExpressionBuilder eb = new ExpressionBuilder();
        return eb.get("namespace").equal(clrs.getNamespace());
    }
    
    /**
     * Builds the condition (rule set matches AND (used != 0 OR reserved != 0)) OR limitAmount is
     * not null. By that grouping, a utilization with a non-null limit amount matches whatever its
     * rule set.
     */
    protected Expression getUtilizedCreditUtilizationExpression(CreditLimitRuleSet clrs) {
        ExpressionBuilder eb = new ExpressionBuilder();
        Expression clrExpr = eb.get("creditLimitRule").get("ruleParent").get("ruleSet").equal(clrs);
        Expression usedExpr = eb.get("usedAmount").notEqual(0).or(eb.get("reservedAmount").notEqual(0));
        Expression overriddenLimitExpr = eb.get("limitAmount").notNull();
        
        return clrExpr.and(usedExpr).or(overriddenLimitExpr);
    }
    
    /**
     * Logs each event's utilization with its currency positions, skipping events that have no
     * utilization.
     */
    protected void printCurrencyPositions(CreditWorkflowMessage cwm) {
        Collection cues = cwm.getCreditUtilizationEvents();
        Iterator iter = cues.iterator();
        while (iter.hasNext()) {
            CreditUtilizationEvent cue = (CreditUtilizationEvent)iter.next();
            if (cue.getCreditUtilization() != null) {
                log("Cu=" + cue.getCreditUtilization() + ",ccyPos=" + cue.getCreditUtilization().getCurrencyPositions());
            }
        }
    }
    
    /**
     * First clears the counterparty rule's notification, warning and suspension dates. The three
     * percentages and the email are then written on the organization's rule set when isOrgLevel is
     * true, otherwise on the counterparty rule. The rule set is registered in both cases, and
     * errors are logged, not thrown.
     */
    protected void setNotificationSettings(Organization creditProviderOrg,
            TradingParty creditCpty, String email,
            boolean isOrgLevel, Double notification, Double warning, Double suspension) {
        try {
            UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)uow.registerObject(clrs);
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
            CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule)uow.registerObject(cclr);
            registeredCclr.setNotificationDate(null);
            registeredCclr.setWarningDate(null);
            registeredCclr.setSuspensionDate(null);
            if (isOrgLevel) {
                
                registeredClrs.setNotificationPercentage(notification);
                
                registeredClrs.setWarningPercentage(warning);
                
                registeredClrs.setSuspensionPercentage(suspension);
                
                registeredClrs.setNotificationEmailAddress(email);
            } else {
                registeredCclr.setNotificationPercentage(notification);
                registeredCclr.setWarningPercentage(warning);
                registeredCclr.setSuspensionPercentage(suspension);
                registeredCclr.setNotificationEmailAddress(email);
            }
            uow.commit();
        } catch (Exception e) {
            log.error("CreditLimitServicePTestC.setNotificationSettings.ERROR : creditProviderOrg=" + creditProviderOrg +
                    ",creditCpty=" + creditCpty, e);
        }
    }
    
    /**
     * Configures one classification for a counterparty. It enables credit at organization and
     * counterparty level and sets the calculator, and the limit in the counterparty's limit
     * currency. It also sets leverage 1.0, no P&L and a 98% suspension level for both the
     * organization and the counterparty.
     */
    protected void setCalcAndLimit(Organization creditProviderOrg, TradingParty creditCpty,
            CreditLimitClassification clsf, CreditUtilizationCalculator calc, double limit)  {
        creditAdminSvc.setCreditEnabled(creditProviderOrg, true);
        creditAdminSvc.setCreditEnabled(creditProviderOrg, creditCpty, true);
        creditAdminSvc.setNettingMethodology(creditProviderOrg, creditCpty, clsf, calc);
        creditAdminSvc.setCreditLimit(creditProviderOrg, creditCpty, clsf, limit,
        // Use the counterparty's credit limit currency
        CreditUtilC.getCounterpartyCreditLimitCurrency(creditProviderOrg,creditCpty.getLegalEntityOrganization(), creditCpty));
        creditAdminSvc.setLeverageFactor(creditProviderOrg, creditCpty, clsf, 1.0);
        creditAdminSvc.setApplyPandL(creditProviderOrg, creditCpty, clsf, false);
        // Current-date positions are ignored only for the aggregate NPR settlement calculator; any
        // other calculator, or null, takes the else branch.
        if (calc != null && calc.isSameAs(AGGREGATE_NPR_SETTLEMENT_CALCULATOR))  {
            creditAdminSvc.setIgnoreCurrDatePositions(creditProviderOrg, creditCpty, clsf, true);
        } else {
            creditAdminSvc.setIgnoreCurrDatePositions(creditProviderOrg, creditCpty, clsf, false);
        }
        
        // Counterparty credit is enabled again after the other settings are in place.
        creditAdminSvc.setCreditEnabled(creditProviderOrg, creditCpty, true);
        creditAdminSvc.setSuspensionPercentage(creditProviderOrg, 98.0);
        creditAdminSvc.setSuspensionPercentage(creditProviderOrg, creditCpty, 98.0);
    }
    
    
    /**
     * Converts amt in ccy into the counterparty's limit currency using the provider's spot rate
     * for the limit/ccy pair.
     */
    protected double getLimitCurrencyAmount(Organization creditProviderOrg, TradingParty creditTp,
            String ccy, double amt, boolean isBuy) {
        Currency otherCcy = CurrencyFactory.getCurrency(ccy);
        Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(creditProviderOrg,
        creditTp.getLegalEntityOrganization(), creditTp);
        // The pair is built limit currency first, but the rate basis of the element found decides
        // which currency is base, so isAmtCcyBase is read from that basis.
        CurrencyPair ccyPair = CurrencyFactory.newCurrencyPair(limitCcy, otherCcy);
        
        FXMarketDataElement fxMde = ((FXMarketDataSet)
        CreditUtilC.getMarketDataSet(creditProviderOrg)).findFXRate(ccyPair, true, Tenor.SPOT_TENOR);
        FXRateBasis fxRateBasis = fxMde.getFXRate().getFXRateBasis();
        
        // Check if the currency supplied matches the base currency
        boolean isAmtCcyBase = CurrencyFactory.getCurrency(ccy).isSameAs(fxRateBasis.getBaseCurrency());
        // Offer is used when buying with ccy as base or selling with ccy as quote, and bid
        // otherwise. For example, isBuy true with ccy as base picks offer, while isBuy false with
        // ccy as base picks bid.
        FXRate fxRate = (isBuy && isAmtCcyBase|| (! isBuy && ! isAmtCcyBase)) ? fxMde.getFXPrice().getOfferFXRate() : fxMde.getFXPrice().getBidFXRate();
        // Return the appropriate leg amount
        return fxRate.getAmount(amt, otherCcy);
    }
    
    /**
     * Returns currency1's amount when ccyStr matches currency1, otherwise currency2's amount, even
     * when ccyStr matches neither. The trade must be an FXSingleLeg or the cast throws.
     */
    protected double getTradeAmount(Trade trade, String ccyStr) {
        FXSingleLeg fxTrade = (FXSingleLeg)trade;
        FXPaymentParameters fxPmt = fxTrade.getFXLeg().getFXPayment();
        Currency ccy = CurrencyFactory.getCurrency(ccyStr);
        return (ccy.isSameAs(fxPmt.getCurrency1())) ? fxPmt.getCurrency1Amount() : fxPmt.getCurrency2Amount();
    }
    
    /**
     * Collects the distinct classifications of the active counterparty rule's child rules, logging
     * each rule. The set is empty when no active rule exists.
     */
    protected Collection<CreditLimitClassification> getCreditLimitClassifications(Organization creditProviderOrg,
        TradingParty creditCpty, Organization creditCptyOrg) {
        Set<CreditLimitClassification> clsfs = new HashSet<CreditLimitClassification>(2);
        CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
        if (cptyRule != null) {       
            Collection<CreditLimitRule> rules = cptyRule.getChildrenRules();
            log("CreditLimitServicePTestC.getCreditLimitClassifications - Number of credit limit rules=" + rules.size());
            for (CreditLimitRule rule : rules) {
                CreditLimitRule clr = rule;
                log("CreditLimitServicePTestC.getCreditLimitClassifications - Rule=" + clr);
                clsfs.add(clr.getClassification());
            }
        }
        return clsfs;
    }
    
    /**
     * Sets the limit in the provider organization's limit currency, unlike setCalcAndLimit, which
     * uses the counterparty's limit currency.
     */
    protected void setCreditLimit(Organization creditProviderOrg, TradingParty creditCpty,
            CreditLimitClassification clsf, double limit) {
        Currency limitCcy = CreditUtilC.getLimitCurrency(creditProviderOrg);
        creditAdminSvc.setCreditLimit(creditProviderOrg, creditCpty, clsf, limit, limitCcy);
    }
    
    /**
     * Delegates with null and false, the same arguments testASanityCheck passes for each
     * organization.
     */
    protected boolean sanityCheck(Organization creditProviderOrg) {
        return CreditUtilC.sanityCheck(creditProviderOrg, null, false);
    }
    
    /**
     * Runs a fixed sequence of workflow calls for one provider and counterparty and validates each
     * message. It covers buys and a sell on EUR/USD and EUR/GBP, an undo, a far value date, an
     * oversized trade, a cross pair and an earlier value date. It ends with a trade without
     * counterparty A and a reserve request. Available limits are logged but not asserted.
     */
    protected void executeCreditWorkflows(Organization creditProviderOrg,
            LegalEntity creditProviderLe,Organization creditCptyOrg,
            TradingParty creditCpty) {
        double tradeAmt = 1000.00;
        
        Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
        creditProviderOrg, creditCpty, bidRates[0], spotDate);
        
        CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, creditProviderLe, creditCptyOrg, creditCpty);
        // The spot-date available limit is read after each take, for logging only.
        double limit1 = getAvailableCreditLimit(creditCpty, spotDate);
        
        log("Credit limit after first bid trade take Credit : " + limit1 +
                " success : " + cwm1.getStatus() + ",events=" + cwm1.getCreditUtilizationEvents());
        validateCreditUtilizationEvents(cwm1);

        // Check a second trade with a buy on a different currency pair
        Trade trade2 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP",
                creditProviderOrg, creditCpty, bidRates[0], spotDate);
        CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, creditProviderLe,
                creditCptyOrg, creditCpty);
        double limit2 = getAvailableCreditLimit(creditCpty, spotDate);
        
        log("Credit limit after first bid trade take Credit : " + limit2 +
                " success : " + cwm2.getStatus() + ",events=" + cwm2.getCreditUtilizationEvents());
        validateCreditUtilizationEvents(cwm2);

        //Check a third trade with a sell and the currency pair
        Trade trade3 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP",
                creditProviderOrg, creditCpty, bidRates[0], spotDate);
        CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, creditProviderLe,
                creditCptyOrg, creditCpty);
        double limit3 = getAvailableCreditLimit(creditCpty, spotDate);
        
        log("Credit limit after first bid trade take Credit : " + limit3 +
                " success : " + cwm3.getStatus() + ",events=" + cwm3.getCreditUtilizationEvents());
        validateCreditUtilizationEvents(cwm3);

        // Now undo the third trade
        CreditWorkflowMessage cwm4 = creditMgr.undoCredit(trade3, creditProviderLe,
                creditCptyOrg, creditCpty);
        // The undo of the third trade goes through the same event validation.
        validateCreditUtilizationEvents(cwm4);

        // Check a buy trade with a far value date
        Trade trade5 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP",
                creditProviderOrg, creditCpty, bidRates[0], spotDate.addDays(1000));
        // The trade's value date is 1000 days after spot, but the limit below is still read for
        // the spot date.
        CreditWorkflowMessage cwm5 = creditMgr.takeCredit(trade5, creditProviderLe,
                creditCptyOrg, creditCpty);
        double limit5 = getAvailableCreditLimit(creditCpty, spotDate);

        log("Credit limit after first bid trade take Credit : " + limit5 +
                " success : " + cwm5.getStatus() + ",events=" + cwm5.getCreditUtilizationEvents());

        validateCreditUtilizationEvents(cwm5);

        
        // Check if a failure does not affect the other trades
        Trade trade6 = prepareSingleLegTrade(tradeAmt * 1000000000l, true, false, "EUR/GBP",
                creditProviderOrg, creditCpty, bidRates[0], spotDate);
        // The amount is 1,000 × 1,000,000,000 = 1e12, far above the 1,000,000 daily default, so
        // the failure branch of the validation is the one exercised.
        CreditWorkflowMessage cwm6 = creditMgr.takeCredit(trade6, creditProviderLe,
                creditCptyOrg, creditCpty);
        double limit6 = getAvailableCreditLimit(creditCpty, spotDate);
        
        log("Credit limit after first bid trade take Credit : " + limit6 +
                " success : " + cwm6.getStatus() + ",events=" + cwm6.getCreditUtilizationEvents());

        validateCreditUtilizationEvents(cwm6);
        
        // Check a trade in a cross currency pair
        Trade trade7 = prepareSingleLegTrade(tradeAmt, true, false, "AUD/NZD",
        creditProviderOrg, creditCpty, bidRates[0], spotDate);
        CreditWorkflowMessage cwm7 = creditMgr.takeCredit(trade7, creditProviderLe, creditCptyOrg, creditCpty);
        double limit7 = getAvailableCreditLimit(creditCpty, spotDate);
        
        log("Credit limit after first bid trade take Credit : " + limit7 +
            " success : " + cwm7.getStatus() + ",events=" + cwm7.getCreditUtilizationEvents());
        validateCreditUtilizationEvents(cwm7);
        
        // Check a trade with an earlier value date
        Trade trade8 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
            creditProviderOrg, creditCpty, bidRates[0], spotDate.subtractDays(10));
        CreditWorkflowMessage cwm8 = creditMgr.takeCredit(trade8, creditProviderLe, creditCptyOrg, creditCpty);
        double limit8 = getAvailableCreditLimit(creditCpty, spotDate);
        log("Credit limit after first bid trade take Credit : " + limit8 +
        " success : " + cwm8.getStatus() + ",events=" + cwm8.getCreditUtilizationEvents());
        validateCreditUtilizationEvents(cwm8);

        // Check a FXSingleLeg Trade with no Counterparty A
        Trade trade9 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
            creditProviderOrg, creditCpty, bidRates[0], spotDate.subtractDays(10));
        
        // Counterparty A is cleared after the trade is built and before credit is taken.
        trade9.setCounterpartyA(null);
        CreditWorkflowMessage cwm9 = creditMgr.takeCredit(trade9, creditProviderLe, creditCptyOrg, creditCpty);
        double limit9 = getAvailableCreditLimit(creditCpty, spotDate);
        log("Credit limit after first bid trade take Credit : " + limit9 +
        " success : " + cwm9.getStatus() + ",events=" + cwm9.getCreditUtilizationEvents());
        validateCreditUtilizationEvents(cwm9);

        // Check a reserve request
        FXSingleLeg trade10 = prepareSingleLegTrade(tradeAmt, true, true, "EUR/GBP",
                creditProviderOrg, creditCpty, bidRates[0], spotDate);
        // The trade is wrapped in a request, and credit is reserved against it rather than taken.
        Request request10 = DealingTestUtilC.createTestSingleLegRequest(trade10);
        CreditWorkflowMessage cwm10 = creditMgr.reserveCredit(request10,creditProviderLe,
                creditCptyOrg, creditCpty);
       validateCreditUtilizationEvents(cwm10);
    }

    
    
    
    /**
     * Runs the sanity check on every persisted organization, logging each result, and asserts that
     * all passed. The loop continues after a failure, so every organization's result is logged.
     * Any exception fails the test.
     */
    public void testASanityCheck() {
        try {
            boolean sanityResult = true;
            init(lpUser);
            Collection<Organization> orgs = PersistenceFactory.newSession().readAllObjects(Organization.class);
            for (Organization org1 : orgs) {
                boolean result = CreditUtilC.sanityCheck(org1, null, false);
                log("sanityCheck for org=" + org1 + ",result=" + result);
                if (! result) sanityResult = result;
            }
            // sanityResult is true only when no organization returned false.
            assertEquals("All org sanity check should be true. result=" + sanityResult, sanityResult, true);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
        
    }
    
    /**
     * Runs the same all-organization sanity check as testASanityCheck.
     */
    public void testZSanityCheck() {
        testASanityCheck();
    }
    
    /**
     * Sets up both prime broker organizations as credit providers with the static market data and
     * links takers and makers to their prime brokers. In one transaction, the taker's party for
     * the maker and the maker's party for the taker are set to use prime brokerage credit through
     * their prime broker parties. Further relationships are added only when no active rule exists
     * or the party is non-null, then credit is enabled. Errors are logged, not thrown.
     */
    protected static void initPrimeBrokerCreditRelationship() {
        try {
            creditAdminSvc.setupCreditProvider(makerPbOrg, staticMds);
            creditAdminSvc.setupCreditProvider(takerPbOrg, staticMds);
            creditAdminSvc.establishCreditRelationship(takerOrg, takerTpForTakerPb);
            creditAdminSvc.establishCreditRelationship(takerPbOrg, takerPbTpForTaker);
            creditAdminSvc.establishCreditRelationship(makerOrg, makerTpForMakerPb);
            creditAdminSvc.establishCreditRelationship(makerPbOrg, makerPbTpForMaker);
            IdcTransaction tx = initTransaction(false);
            // These classes are removed from the read-only set so edits to them commit;
            // LegalEntityC, OrganizationC and CreditUtilizationC were added to it by
            // initTransaction.
            tx.getUOW().removeReadOnlyClass(LegalEntityC.class);
            tx.getUOW().removeReadOnlyClass(OrganizationC.class);
            tx.getUOW().removeReadOnlyClass(TradingPartyC.class);
            tx.getUOW().removeReadOnlyClass(CreditUtilizationC.class);
            
            // Both the edited party and the prime broker party assigned to it are the
            // transaction's registered copies, so they belong to the same unit of work.
            TradingParty registerdTakerTpForMaker = (TradingParty)takerTpForMaker.getRegisteredObject();
            registerdTakerTpForMaker.setPrimeBrokerTradingParty(((TradingParty)takerTpForTakerPb.getRegisteredObject()));
            registerdTakerTpForMaker.setPrimeBrokerCreditTradingParty(((TradingParty)takerTpForTakerPb.getRegisteredObject()));
            registerdTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            
            TradingParty registeredMakerTpForTaker  = (TradingParty)makerTpForTaker.getRegisteredObject();
            registeredMakerTpForTaker.setPrimeBrokerTradingParty(((TradingParty)makerTpForMakerPb.getRegisteredObject()));
            registeredMakerTpForTaker.setPrimeBrokerCreditTradingParty(((TradingParty)makerTpForMakerPb.getRegisteredObject()));
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            // The commit writes the prime broker links before the relationship checks below read
            // the rules.
            commitTransaction(tx);
            
            // The direct relationship is created only when no active counterparty rule exists yet,
            // so reruns do not add a second one.
            if (CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(takerOrg, takerTpForMaker) == null) {
                creditAdminSvc.establishCreditRelationship(takerOrg, takerTpForMaker);
            }
            if (CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(makerOrg, makerTpForTaker) == null) {
                creditAdminSvc.establishCreditRelationship(makerOrg, makerTpForTaker);
            }
            if (CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(makerPbOrg, makerPbTpForTaker) == null) {
                creditAdminSvc.establishCreditRelationship(makerPbOrg, makerPbTpForTaker);
            }
            
            // Each of these parties is checked for null before a relationship is created for it.
            if (takerPbTpForMakerPb != null) {
                creditAdminSvc.establishCreditRelationship(takerPbOrg, takerPbTpForMakerPb);
            }
            if (makerPbTpForTakerPb != null) {
                creditAdminSvc.establishCreditRelationship(makerPbOrg, makerPbTpForTakerPb);
            }
            if (takerPbTpForMaker != null) {
                creditAdminSvc.establishCreditRelationship(takerPbOrg, takerPbTpForMaker);
            }
            if (makerPbTpForTaker != null) {
                creditAdminSvc.establishCreditRelationship(makerPbOrg, makerPbTpForTaker);
            }
            if (takerTpForMakerPb != null) {
                creditAdminSvc.establishCreditRelationship(takerOrg, takerTpForMakerPb);
            }
            if (makerTpForTakerPb != null) {
                creditAdminSvc.establishCreditRelationship(makerOrg, makerTpForTakerPb);
            }
            
            // Credit is enabled at organization level for all four organizations, then for each
            // counterparty party.
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            
        } catch (Exception e) {
            log.error("CreditLimitServicePTestC.initPrimeBrokerCreditRelationship.ERROR", e);        
        }
    }
    
    
    /**
     * Gathers the currency pair names of every FX dealing limit subscribed for this provider and
     * party, then unsubscribes them all in one call. It does nothing when no subscription exists.
     */
    protected void removeCreditLimitSubscriptions(LegalEntity creditProviderLe, TradingParty creditTp) {
        Collection<String> ccyPairs = new HashSet<String>();
        DealingLimitCollection dlc =
            CreditUtilizationManagerC.getInstance().
                        getCreditUtilizationCache().getCreditLimitSubscriptions(creditProviderLe, creditTp, creditTp.getLegalEntity().getOrganization());
        if (dlc != null) {
            Collection<DealingLimit> dealingLimits = dlc.getDealingLimits();
            for (DealingLimit dl : dealingLimits) {
                FXDealingLimit fxDl = (FXDealingLimit)dl;
                // The set keeps each pair name once, even when several dealing limits share a
                // pair.
                ccyPairs.add(CurrencyFactory.getCurrencyPairName(fxDl.getBaseCurrency(), fxDl.getVariableCurrency()));
            }
            CreditUtilizationManagerC.getInstance().unsubscribe(creditProviderLe,
        creditTp, creditTp.getLegalEntityOrganization(), ccyPairs);
        }
    }
    
    /**
     * Builds a utilization event from the given principal and price currencies and amounts,
     * settlement date and side, and links it to cu.
     */
    protected CreditUtilizationEvent createCreditUtilizationEvent(CreditUtilization cu, Currency prinCcy, double princAmt,
    Currency priceCcy, double priceAmt, IdcDate posDate, boolean buy) {
        CreditUtilizationEvent cue = CreditLimitFactory.newCreditUtilizationEvent();
        cue.setPrincipalCurrency(prinCcy);
        cue.setPrincipal(princAmt);
        cue.setPriceCurrency(priceCcy);
        cue.setPrice(priceAmt);
        cue.setSettlementDate(posDate);
        // buy maps to 'B', anything else to 'S'.
        cue.setBuySell(buy ? 'B' : 'S');        
        cue.setCreditUtilization(cu);
        return cue;
    }
    
}
