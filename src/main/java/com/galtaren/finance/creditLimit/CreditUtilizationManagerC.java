package com.galtaren.finance.creditLimit;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.admin.CreditFunctor;
import com.galtaren.finance.creditLimit.admin.CreditFunctorServerC;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminServiceFactory;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationFactory;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationMBean;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXLegC;
import com.galtaren.finance.fx.FXPaymentParametersC;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.netting.model.NettingPortfolio;
import com.galtaren.persistence.ClusterCommitEventAdapterC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.RuleExecutionMonitor;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserC;
import com.galtaren.util.StopWatchC;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowStateMapC;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Manager to handle all the management activities around credit utilization agents.
 * This manager caches all the active credit utilization agents and provides method to
 * fetch and update them.
 */
public class CreditUtilizationManagerC {
    protected final static int COMMIT_BATCH_SIZE = 100;
    protected final static int JUMBO_COMMIT_BATCH_SIZE = 500;
    
    /**
     * Logger for this class
     */
    protected Log log = LogFactory.getLog(getClass());
    /**
	 * A vector that will contain all the objects to be included in the read-only index.
	 */
	private static Vector<Class> readOnlyClasses = new Vector<>(20); 
	private static Vector<Class> creditLimitBalanceUpdateReadOnlyClasses = new Vector<>(20); 
    private final static Object cuCreationLock = new Object();

    /*
     * This is the common cache for all the credit utilization agents.
     */
    private CreditUtilizationCache _creditUtilizationCache = null;
    private CreditUtilizationPersistenceTaskC creditUtilUpdateTask = null;
    private CreditUtilizationNotificationTaskC creditUtilNotificationTask = null;
    private CreditUtilizationCacheRevaluationTaskC creditUtilizationCacheRevaluationTask = new CreditUtilizationCacheRevaluationTaskC();
    
    protected CreditAdminConfigurationMBean creditAdminConfigMBean = CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean();

    /**
     * The singleton is built during class initialization, which also starts the background
     * threads.
     */
    private static CreditUtilizationManagerC _creditUtilizationManager = new CreditUtilizationManagerC();

    static {
        setReadOnlyClasses();
        setCreditLimitBalanceUpdateReadOnlyClasses();
    }
    /**
     * Constructs the cache for all the credit utilization agents
     */
    private CreditUtilizationManagerC() {
        _creditUtilizationCache = new CreditUtilizationCacheC();
        creditUtilUpdateTask = new CreditUtilizationPersistenceTaskC();
        // The persistence thread starts only when memory-only updates and periodic persistence are
        // both enabled. Otherwise the task exists but does not run.
        if(CreditLimitConstants.configMBean.isCreditUtilizationMemoryOnlyUpdateEnabled() && 
        		CreditLimitConstants.configMBean.isCreditUtilizationPeriodicPersistenceEnabled()){
        	//create and start the credit util update thread in non blocking mode
        	Thread creditUtilUpdateThread = new Thread(creditUtilUpdateTask);
        	// Daemon threads do not keep the JVM alive when it shuts down.
        	creditUtilUpdateThread.setDaemon(true);
        	creditUtilUpdateThread.start();        	
        }
        if(CreditLimitConstants.adminConfigMBean.isPeriodicRealtimeCreditUtilizationCacheRevaluationEnabled()){
        	//create and start the credit utilization cache revaluation thread in non blocking mode
        	Thread creditRevalThread = new Thread(creditUtilizationCacheRevaluationTask);
        	creditRevalThread.setDaemon(true);
        	creditRevalThread.start();
        }
        // The notification thread always starts, whatever the configuration.
        creditUtilNotificationTask = new CreditUtilizationNotificationTaskC();
        Thread creditUtilNotifierThread = new Thread(creditUtilNotificationTask);
        creditUtilNotifierThread.setDaemon(true);
        creditUtilNotifierThread.start();
    }

    public static CreditUtilizationManagerC getInstance() {
        return _creditUtilizationManager;
    }

    /**
     * Returns the credit utilization timer task object that saves credit utilizations on a regular basis.
     * The getter is added to manually start/stop the timer from a different module.
     * @return
     */
    public CreditUtilizationPersistenceTaskC getCreditUtilizationPersistenceTask(){
    	return creditUtilUpdateTask;
    }

    /**
     * Returns the credit utilization timer task object that notifies the clients about credit utilization status.
     * The getter is added to manually start/stop the timer from a different module.
     * @return
     */
    public CreditUtilizationNotificationTaskC getCreditUtilizationNotificationTask(){
    	return creditUtilNotificationTask;
    }

    /**
     * Returns the periodic task for recalculating real-time credit utilization cache.
     * @return CreditUtilizationCacheRevaluationTaskC
     */
    public CreditUtilizationCacheRevaluationTaskC getCreditUtilizationCacheRevaluationTask(){
    	return creditUtilizationCacheRevaluationTask;
    }

    /**
     * Returns true when a credit limit has been set up for the given counterparty by the given credit organization
     * @param creditProviderOrg
     * @param creditCpty
     * @return boolean
     */
    public boolean isCreditEnabled(Organization creditProviderOrg, TradingParty creditCpty) {
    	return _creditUtilizationCache.isCreditEnabled(creditProviderOrg, creditCpty);
    }
    
    /**
     * Returns one of the credit statuses defined in the interface CreditWorkflowMessage
     * (CREDIT_WORKFLOW_MESSAGE_CREDIT_NOT_ENABLED, CREDIT_WORKFLOW_MESSAGE_ACTIVE, CREDIT_WORKFLOW_MESSAGE_INSUFFICIENT_CREDIT)
     * @param creditProviderOrg
     * @param creditCpty
     * @return int
     * @see CreditWorkflowMessage
     */
    public int getCreditStatus(Organization creditProviderOrg, TradingParty creditCpty) {
    	return _creditUtilizationCache.getCreditStatus(creditProviderOrg, creditCpty);
    }

    /**
     * Returns true when a bilateral credit limit has been set up between le1 and le2
     * @param le1
     * @param le2
     * @return boolean
     */
    public boolean isCreditEnabled(LegalEntity le1, LegalEntity le2) {
    	return CreditLimitSubscriptionManagerC.getInstance().isCreditEnabled(le1, le2);
    }

    /**
     * Returns the underlying credit utilization cache.
     * @return the _creditUtilizationCache
     */
    public CreditUtilizationCache getCreditUtilizationCache() {
        return _creditUtilizationCache;
    }
    /**
     * Registers for notification when credit limits are revised for the un-organised counterparty trading party. The <code>creditCptyOrg</code>
     * passed in this service tells which organised counterparty this subscription should be targeted for.
     * This method is typically used by presentation layer to react to the event of credit limit change as follows
     * <ol>
     * <li>Show warning if the trading party’s credit limit is being exceeded in the current subscription as trader tries to make a trade with a bank
     * <li>Disable the bank as part of available banks
     * <li>Show the counterparty as being not ready for credit
     * </ol>
     * As you can see the <code>creditCptyOrg</code> passed here directs the subscription to this specific organisation as the possible target for credit checking.
     * 
     * @param creditProviderLe the credit provider LE
     * @param creditCpty the requested trading party
     * @param creditCptyOrg the intended party for this credit subscription
     * @param baseCcy base currency of the requested currency pair
     * @param varCcy variable currency of the requested currency pair
     */
    public void subscribe(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, Currency baseCcy, Currency varCcy){
        CreditLimitSubscriptionManagerC.getInstance().subscribe(creditProviderLe, creditCpty, creditCptyOrg, baseCcy, varCcy);
    }

    /**
     * Registers for notification when credit limits are revised. This method is typically used by presentation layer to react to the event of credit limit change as follows
     * <ol>
     * <li>Show warning if the trading party's credit limit is being exceeded in the current subscription as trader tries to make a trade with a bank
     * <li>Disable the bank as part of available banks
     * <li>Show the counterparty as being not ready for credit
     * </ol>
     * @param creditProviderLe the credit provider LE
     * @param creditCpty the requested trading party
     * @param creditCptyOrg the intended party for this credit subscription
	 * @param ccyPairColl The list of currency pair to subscribe for
     */
    public void subscribe(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, Collection<String> ccyPairColl){
        CreditLimitSubscriptionManagerC.getInstance().subscribe(creditProviderLe, creditCpty, creditCptyOrg, ccyPairColl);
    }

    /**
     * Unregisters for notification when credit limits are revised
     * @param creditProviderLe the credit provider LE
     * @param creditCpty the requested trading party
     * @param creditCptyOrg the intended party for this credit subscription
     * @param baseCcy base currency of the requested currency pair
     * @param varCcy variable currency of the requested currency pair
     */
    public void unsubscribe(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, Currency baseCcy, Currency varCcy){
        CreditLimitSubscriptionManagerC.getInstance().unsubscribe(creditProviderLe, creditCpty, creditCptyOrg, baseCcy, varCcy);
    }

    /**
     * Unregisters for notification when credit limits are revised
     * @param creditProviderLe the credit provider LE
     * @param creditCpty the requested trading party
     * @param creditCptyOrg the intended party for this credit subscription
     * @param ccyPairColl The list of currency pair to unsubscribe for
     */
    public void unsubscribe(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, Collection<String> ccyPairColl){
        CreditLimitSubscriptionManagerC.getInstance().unsubscribe(creditProviderLe, creditCpty, creditCptyOrg, ccyPairColl);
    }
    
    /**
     * Registers for notification when credit limits are revised - Special case where both les are not really participant organisations
     *
     * @param le1 The LE for which subscription is being requested
     * @param le2 LE against which credit check is sought
     * @param baseCcy base currency
     * @param varCcy variable currency
     */
    public void subscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Currency baseCcy, Currency varCcy){
        CreditLimitSubscriptionManagerC.getInstance().subscribeBilateralCreditLimitUpdate(le1, le2, baseCcy, varCcy);
    }
    
    /**
     * Registers for notification when credit limits are revised - Special case where both les are not really participant organisations
     *
     * @param le1 The LE for which subscription is being requested
     * @param le2 LE against which credit check is sought
     * @param ccyPairColl list of currency pairs to be subscribed
     */
    public void subscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Collection<String> ccyPairColl){
        CreditLimitSubscriptionManagerC.getInstance().subscribeBilateralCreditLimitUpdate(le1, le2, ccyPairColl);
    }
    
    /**
     * Registers for notification when credit limits are revised for a bilateral credit subscription.
     *
     * @param le1 The LE for which subscription is being requested
     * @param le2 LE against which credit check is sought
     * @param baseCcy base currency
     * @param varCcy variable currency
     * @param isLe1Maker flag identifying whether le1 is the maker for this deal in the intended credit evaluation
     * @param isServerSideProvisioning
     */
    public void subscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Currency baseCcy, Currency varCcy, boolean isLe1Maker, boolean isServerSideProvisioning){
        CreditLimitSubscriptionManagerC.getInstance().subscribeBilateralCreditLimitUpdate(le1, le2, baseCcy, varCcy, isLe1Maker, isServerSideProvisioning);
    }

    /**
     * Unregisters for notification when credit limits are revised  - Special case where both les are not really participant organisations
     * 
     * @param le1 The LE for which subscription is being requested
     * @param le2 LE against which credit check is sought
     * @param baseCcy base currency
     * @param varCcy variable currency
     */
    public void unsubscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Currency baseCcy, Currency varCcy){
        CreditLimitSubscriptionManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(le1, le2, baseCcy, varCcy);
    }

    /**
     * Unregisters for notification when credit limits are revised  - Special case where both les are not really participant organisations
     * 
     * @param le1 The LE for which subscription is being requested
     * @param le2 LE against which credit check is sought
     * @param ccyPairColl list of currency pairs to be unsubscribed
     */
    public void unsubscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Collection<String> ccyPairColl){
        CreditLimitSubscriptionManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(le1, le2, ccyPairColl);
    }

    /**
     * Unregisters for notification when credit limits are revised for a bilateral credit subscription
     * 
     * @param le1 The LE for which subscription is being requested
     * @param le2 LE against which credit check is sought
     * @param baseCcy base currency
     * @param varCcy variable currency
     * @param isLe1Maker flag identifying whether le1 is the maker for this deal in the intended credit evaluation
     * @param isServerSideProvisioning
     */
    public void unsubscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Currency baseCcy, Currency varCcy, boolean isLe1Maker, boolean isServerSideProvisioning){
        CreditLimitSubscriptionManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(le1, le2, baseCcy, varCcy, isLe1Maker, isServerSideProvisioning);
    }

    /**
     * Returns the available amount of credit limit.
     * @param creditProviderLe the credit provider LE
     * @param creditCpty the requested trading party
     * @param creditCptyOrg the intended party for this credit subscription
     * @param settlementDate
     * @return Double
     */
    public Double getAvailableCreditLimit(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, IdcDate settlementDate){
        return CreditLimitSubscriptionManagerC.getInstance().getAvailableCreditLimit(creditProviderLe, creditCpty, creditCptyOrg, settlementDate);
    }

    /**
     * Returns the available amount of credit limit for the bilateral credit subscription.
     * @param le1
     * @param le2
     * @param date
     * @return Double
     */
    public Double getAvailableBilateralCreditLimit(LegalEntity le1, LegalEntity le2, IdcDate date){
        return CreditLimitSubscriptionManagerC.getInstance().getAvailableBilateralCreditLimit(le1, le2, date);
    }

    /**
     * Returns the available credit limit amount as an AmountOfInstrument.
     * @param creditProviderLe the credit provider LE
     * @param creditCpty the requested trading party
     * @param creditCptyOrg the intended party for this credit subscription
     * @param settlementDate
     * @return AmountOfInstrument
     */
    public AmountOfInstrument getAvailableLimitAmountOfInstrument(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, IdcDate settlementDate){
        return CreditLimitSubscriptionManagerC.getInstance().getAvailableLimitAmountOfInstrument(creditProviderLe, creditCpty, creditCptyOrg, settlementDate);
    }

    /**
     * Returns the available bilateral credit limit amount as an AmountOfInstrument.
     * @param le1 first le
     * @param le2 second le
     * @param date date when the amount is required
     * @return AmountOfInstrument
     */
    public AmountOfInstrument getAvailableBilateralCreditLimitAmountOfInstrument(LegalEntity le1, LegalEntity le2, IdcDate date){
        return CreditLimitSubscriptionManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(le1, le2, date);
    }

    /**
     * Returns the available trilateral credit limit amount as an AmountOfInstrument.
     * @param primaryLe the first le to check for trilateral credit
     * @param relatedLe1 second le in the trilateral credit check
     * @param relatedLe2 third le in the trilateral credit check
     * @param date date when the amount is required
     * @return AmountOfInstrument
     */
    public AmountOfInstrument getAvailableTrilateralCreditLimitAmountOfInstrument(LegalEntity primaryLe, LegalEntity relatedLe1, LegalEntity relatedLe2, IdcDate date){
        return CreditLimitSubscriptionManagerC.getInstance().getAvailableTrilateralCreditLimitAmountOfInstrument(primaryLe, relatedLe1, relatedLe2, date);
    }

    /**
     * Returns the available base currency credit limit in the form of common DealingLimit
     * @param creditProviderLe the credit provider LE
     * @param creditCpty the requested trading party
     * @param creditCptyOrg the intended party for this credit subscription
     * @param settlementDate
     * @param baseCcy base currency of the requested currency pair
     * @param varCcy variable currency of the requested currency pair
	 * @param isCreditProviderLeMaker flag identifying whether creditProviderLe is the maker for this deal in the intended credit evaluation
     * @return DealingLimit
     */
    public DealingLimit getAvailableBaseCurrencyCreditLimit(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, IdcDate settlementDate, Currency baseCcy,
            Currency varCcy, boolean isCreditProviderLeMaker){
        return CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(creditProviderLe, creditCpty, creditCptyOrg, settlementDate, baseCcy, varCcy, 
                isCreditProviderLeMaker, new HashMap<>());
    }

    /**
     * Returns the available base currency credit limit for a bilateral credit subscription in the form of common DealingLimit
     * @param le1 first le
     * @param le2 second le
     * @param date date used to check the available limit
     * @param baseCcy base currency of the requested currency pair
     * @param varCcy variable currency of the requested currency pair
	 * @param isLe1Maker flag identifying whether le1 is the maker for this deal in the intended credit evaluation
     * @return DealingLimit
     */
    public DealingLimit getAvailableBaseCurrencyBilateralCreditLimit(LegalEntity le1, LegalEntity le2, IdcDate date, Currency baseCcy,
            Currency varCcy, boolean isLe1Maker){
        return CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(le1, le2, date, baseCcy, varCcy, isLe1Maker);
    }


    /**
     * Returns the available base currency credit limit for a bilateral credit subscription
     * @param le1 first le
     * @param le2 second le
     * @param date date used to check the available limit
     * @param baseCcy base currency of the requested currency pair
     * @param varCcy variable currency of the requested currency pair
	 * @param isLe1Maker flag identifying whether le1 is the maker for this deal in the intended credit evaluation
     * @param bidLimit Bid/Long amount allowed by the Limit
     * @param offerLimit Offer/Short amount allowed by the limit
     * @param isMultiTier flag indicating whether this is a multi tier subscription
     * @return boolean
     */
    public boolean getAvailableBaseCurrencyBilateralCreditLimit(LegalEntity le1, LegalEntity le2, IdcDate date, Currency baseCcy,
            Currency varCcy, boolean isLe1Maker, double[] bidLimit, double[] offerLimit, boolean isMultiTier){
        return CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(le1, le2, date, baseCcy, varCcy, isLe1Maker, bidLimit, offerLimit, isMultiTier);
    }

    /**
     * Returns all the available base currency credit limit for a bilateral credit subscription in the form of common DealingLimit
     * @param le1 first le
     * @param le2 second le
     * @param date date used to check the available limit
	 * @param isLe1Maker flag identifying whether le1 is the maker for this deal in the intended credit evaluation
     * @return DealingLimitCollection
     */
    public DealingLimitCollection getAvailableBilateralCreditLimitCollection(LegalEntity le1, LegalEntity le2, IdcDate date, boolean isLe1Maker){
        return CreditLimitSubscriptionManagerC.getInstance().getAvailableBilateralCreditLimitCollection(le1, le2, date, isLe1Maker);
    }

    /**
     * Returns the available base currency credit limit for a trilateral credit check in the form of common DealingLimit
     * @param primaryLe the first le to check for trilateral credit
     * @param relatedLe1 second le in the trilateral credit check
     * @param relatedLe2 third le in the trilateral credit check
     * @param date date used to check the available limit
     * @param baseCcy base currency of the requested currency pair
     * @param varCcy variable currency of the requested currency pair
     * @return DealingLimit
     */
    public DealingLimit getAvailableBaseCurrencyTrilateralCreditLimit(LegalEntity primaryLe, LegalEntity relatedLe1, LegalEntity relatedLe2, IdcDate date, Currency baseCcy, Currency varCcy){
        return CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyTrilateralCreditLimit(primaryLe, relatedLe1, relatedLe2, date, baseCcy, varCcy);
    }

    /**
     * Returns the matching credit utilizations
     * @param creditProviderLe
     * @param creditCptyOrg
     * @param creditCpty
     * @param settlementDate
     * @param eventCode
     * @return Collection
     */
    public Collection<CreditUtilization> getCreditUtilizations(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate settlementDate, int eventCode){
        return CreditLimitSubscriptionManagerC.getInstance().getCreditUtilizations(creditProviderLe, creditCptyOrg, creditCpty, settlementDate, eventCode);
    }

    /**
     * Returns matched cache entries
     * @param creditProviderLe
     * @param creditCptyOrg
     * @param creditCpty
     * @param creditEntity
     * @return Collection
     */
    public Collection<CreditUtilizationCacheEntry> getCreditUtilizationCacheEntries(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, Entity creditEntity){
        return CreditLimitSubscriptionManagerC.getInstance().getCreditUtilizationCacheEntries(creditProviderLe, creditCptyOrg, creditCpty, creditEntity);
    }

    public CreditUtilizationCacheEntry getCreditUtilizationCacheEntry(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate settlementDate, int eventCode){
        return CreditLimitSubscriptionManagerC.getInstance().getCreditUtilizationCacheEntry(creditProviderLe, creditCptyOrg, creditCpty, settlementDate, eventCode, false);
    }

    /**
     * Returns all the daily credit utilizations for the specified credit provider LE and trading party between the given dates
     * @param creditProviderLe
     * @param creditCptyOrg
     * @param creditCpty
     * @param startDate starting date to check the utilization
     * @param endDate end date to check the utilization
     * @return Collection
     */
    public Collection<CreditUtilization> getCreditUtilizations(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate startDate, IdcDate endDate){
        TradingParty tp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderLe.getOrganization());
        return getDailyCreditUtilizations(CreditUtilC.getCreditUtilizationBetweenDatesExpression(CreditUtilC.getCreditLimitRuleSet(creditProviderLe.getOrganization()),
                tp, startDate, endDate));
    }

    /**
     * Creates all the credit utilization objects corresponding to the credit limit rules of the counterparty credit rules that match
     * the given credit provider and trading party for the given date range.
     * @param creditProviderLe the LE desiring to provide credit
     * @param creditCptyOrg the organization that is looking for the credit
     * @param creditCpty the trading party under this organization
     * @param startSettlementDate start date
     * @param endSettlementDate end date
     */
    public CreditWorkflowMessage createCreditUtilizations(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate startSettlementDate, IdcDate endSettlementDate) {
        return createCreditUtilizations(creditProviderLe, creditCptyOrg, creditCpty, startSettlementDate, endSettlementDate, false);
    }

    /**
     * Creates all the credit utilization objects corresponding to the credit limit rules of the counterparty credit rules that match
     * the given credit provider and trading party for the given date range.
     * @param creditProviderLe the LE desiring to provide credit
     * @param creditCptyOrg the organization that is looking for the credit
     * @param creditCpty the trading party under this organization
     * @param startSettlementDate start date
     * @param endSettlementDate end date
     * @param endDateCheckOnly flag to skip creating its utilisation objects if the credit utilisation objects exist for the end date.
     */
    public CreditWorkflowMessage createCreditUtilizations(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate startSettlementDate,
            IdcDate endSettlementDate, boolean endDateCheckOnly) {
        log.info("CUM.createCreditUtilizations - Creating utilizations for tp="+creditCpty+",le="+creditProviderLe+",tpOrg="+creditCptyOrg+",startDate="+startSettlementDate+",endDate="+endSettlementDate);
        StopWatchC watch = null;
        if(LogFactory.isTimingEnabled(getClass())){
            watch = LogFactory.getStopWatch(getClass(), "CUM.createCreditUtilizations");
        }
        Organization creditProviderOrg = creditProviderLe.getOrganization();
        TradingParty tp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
        // A null or empty list of counterparty rules, or rules with no child rules, leaves nothing
        // to create.
        Collection<CounterpartyCreditLimitRule> cptyRules = CreditUtilC.getAllCounterpartyCreditLimitRulesForTradingParty(creditProviderOrg, tp, false);
        if(cptyRules == null || cptyRules.isEmpty()){
            log.info("CUM.createCreditUtilizations - No cpty rules for tp="+creditCpty+",le="+creditProviderLe+",tpOrg="+creditCptyOrg);
            return null;
        }
        Collection<CreditLimitRule> creditLimitRules = new ArrayList<>(4);
        for(CounterpartyCreditLimitRule cclr:cptyRules){
        	creditLimitRules.addAll(cclr.getChildrenRules());
        }
        if(creditLimitRules.isEmpty()){
        	log.info("CUM.createCreditUtilizations : No credit limit rules matched for creditProviderOrg="+creditProviderOrg+",creditCptyOrg="+creditCptyOrg+"creditCpty="+creditCpty);
        	return null;
        }
        for(CreditLimitRule rule:creditLimitRules){
            CreditLimitRule creditLimitRule = rule;
            createCreditUtilizations(creditLimitRule, startSettlementDate, endSettlementDate, creditProviderOrg, endDateCheckOnly);
        }
        if(watch != null) watch.stopAndLog();
        if(log.isDebugEnabled()) log.debug("CUM.createCreditUtilizations.DEBUG - end. tp="+tp);
        return null;
    }

    /**
     * Removes the daily credit utilization objects earlier than the given settlement date for the given trading party
     * @param creditProviderLe the LE desiring to provide credit
     * @param creditCptyOrg the organization that is looking for the credit
     * @param creditCpty the trading party under this organization
     * @param settlementDate
     */
    public CreditWorkflowMessage removeCreditUtilizations(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate settlementDate) {
        log.info("CUM.removeCreditUtilizations - Removing old utilizations for tp="+creditCpty+",le="+creditProviderLe+",tpOrg="+creditCptyOrg+",date="+settlementDate);
        StopWatchC watch = null;
        if(LogFactory.isTimingEnabled(getClass())){
            watch = LogFactory.getStopWatch(getClass(), "CUM.removeCreditUtilizations");
        }
        Organization creditProviderOrg = creditProviderLe.getOrganization();
        TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
        deleteDailyCreditUtilizations(creditProviderOrg, creditTp, settlementDate);
        if(watch != null) watch.stopAndLog();
        if(log.isDebugEnabled()) log.debug("CUM.removeCreditUtilizations.DEBUG - end for tp="+creditTp);
        return null;
    }

    /**
     * Removes the daily credit utilization objects earlier than the given settlement date for the given counterparty credit rule
     * @param cclr
     * @param settlementDate
     * @return CreditWorkflowMessage
     */
    public CreditWorkflowMessage removeCreditUtilizationsForCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cclr, IdcDate settlementDate) {
    	try{
	        log.info("CUM.removeCreditUtilizationsForCounterpartyCreditLimitRule - Removing old utilizations for cclr="+cclr+",creditCpty="+cclr.getTradingParty()+",tpOrg="+cclr.getTradingPartyOrganization()+",date="+settlementDate);
	        StopWatchC watch = null;
	        if(LogFactory.isTimingEnabled(getClass())){
	            watch = LogFactory.getStopWatch(getClass(), "CUM.removeCreditUtilizations");
	        }
	        deleteDailyCreditUtilizationsForCounterpartyCreditLimitRule(cclr, settlementDate);
	        if(watch != null) watch.stopAndLog();
	        if(log.isDebugEnabled()) log.debug("CUM.removeCreditUtilizationsForCounterpartyCreditLimitRule.DEBUG - end for cclr="+cclr);
    	}catch(Exception e){
    		log.error("CUM.removeCreditUtilizationsForCounterpartyCreditLimitRule : cclr="+cclr);
    	}
        return null;
    }

    /**
     * Does nothing and returns null.
     * @param creditProviderLe the LE desiring to provide credit
     * @param creditCptyOrg the organization that is looking for the credit
     * @param creditCpty the trading party under this organization
     * @param settlementDate
     */
    public CreditWorkflowMessage removeCreditUtilizationEvents(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate settlementDate) {
        return null;
    }

    /**
     * Removes old daily credit utilizations and reevaluates the remaining credit utilizations for the given trading party
     * @param creditProviderLe the LE desiring to provide credit
     * @param creditCptyOrg the organization that is looking for the credit
     * @param creditCpty the trading party under this organization
     * @param businessDate the business date to be used
     */
    public CreditWorkflowMessage reevaluateCreditUtilizationEvents(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate businessDate) {
        log.info("CUM.reevaluateCreditUtilizationEvents - Regenerating credit for tp="+creditCpty+",le="+creditProviderLe+",tpOrg="+creditCptyOrg+",date="+businessDate);
        StopWatchC watch = null;
        if(LogFactory.isTimingEnabled(getClass())){
            watch = LogFactory.getStopWatch(getClass(), "CUM.reevaluateCreditUtilizationEvents");
        }
        Organization creditProviderOrg = creditProviderLe.getOrganization();
        TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
        MarketDataSet mds = CreditUtilC.getMarketDataSet(creditProviderOrg);
        // Old daily utilizations are deleted before reevaluation so that settled days are not
        // recalculated.
        deleteDailyCreditUtilizations(creditProviderOrg, creditTp, businessDate);
        reevaluateSingleCreditUtilizations(creditProviderLe, creditTp, businessDate, mds);
        reevaluateDailyCreditUtilizations(creditProviderLe, creditTp, businessDate, mds);
        if(watch != null) watch.stopAndLog();
        if(log.isDebugEnabled()) log.debug("CUM.reevaluateCreditUtilizationEvents.DEBUG - end. tp="+creditTp);
        return null;
    }

    /**
     * Updates the credit limit utilizations
     * @param creditProviderLe the LE desiring to provide credit
     * @param creditCptyOrg the organization that is looking for the credit
     * @param creditCpty the trading party under this organization
     * @param businessDate the business date to be used
     */
    public CreditWorkflowMessage updateCreditUtilizations(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate businessDate) {
        log.info("CUM.updateCreditUtilizations - Updating utilizations for tp="+creditCpty+",le="+creditProviderLe+",tpOrg="+creditCptyOrg+",date="+businessDate);
        StopWatchC watch = null;
        if(LogFactory.isTimingEnabled(getClass())){
            watch = LogFactory.getStopWatch(getClass(), "CUM.updateCreditUtilizations");
        }
        Organization creditProviderOrg = creditProviderLe.getOrganization();
        TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
        MarketDataSet mds = CreditUtilC.getMarketDataSet(creditProviderOrg);
        reevaluateSingleCreditUtilizations(creditProviderLe, creditTp, businessDate, mds);
        reevaluateDailyCreditUtilizations(creditProviderLe, creditTp, businessDate, mds);
        if(watch != null) watch.stopAndLog();
        if(log.isDebugEnabled()) log.debug("CUM.updateCreditUtilizations.DEBUG - end. tp="+creditTp);
        return null;
    }

    /**
     * Update all credit utilizations for a credit counterparty
     * @param cclr
     * @param businessDate the business date to be used
     * @return CreditWorkflowMessage
     */
    public CreditWorkflowMessage updateCreditUtilizationsForCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cclr, IdcDate businessDate) {
    	try{
    		Organization creditProviderOrg = ((CreditLimitRuleSet)cclr.getRuleSet()).getOrganization();
	        log.info("CUM.updateCreditUtilizationsForCounterpartyCreditLimitRule - Updating utilizations for cclr="+cclr+",tp="+cclr.getTradingParty()+",tpOrg="+cclr.getTradingPartyOrganization()+",date="+businessDate+",creditProviderOrg="+creditProviderOrg);
	        StopWatchC watch = null;
	        if(LogFactory.isTimingEnabled(getClass())){
	            watch = LogFactory.getStopWatch(getClass(), "CUM.updateCreditUtilizationsForCounterpartyCreditLimitRule");
	        }        
	        MarketDataSet mds = CreditUtilC.getMarketDataSet(creditProviderOrg);
	
	        reevaluateSingleCreditUtilizationsForCounterpartyCreditLimitRule(cclr, businessDate, mds, CreditUtilC.getDefaultlegalEntity(creditProviderOrg));
	        reevaluateDailyCreditUtilizationsForCounterpartyCreditLimitRule(cclr, businessDate, mds, CreditUtilC.getDefaultlegalEntity(creditProviderOrg));
	
	        if(watch != null) watch.stopAndLog();
	        if(log.isDebugEnabled()) log.debug("CUM.updateCreditUtilizationsForCounterpartyCreditLimitRule.DEBUG - end. cclr="+cclr);
    	}catch(Exception ue){
    		log.error("CUM.updateCreditUtilizationsForCounterpartyCreditLimitRule : cclr="+cclr,ue);
        }
        return null;
    }

    /**
     * Executes a drool credit limit rule set
     * @param cwm
     */
    public void executeCreditLimitRuleSet(CreditWorkflowMessage cwm) {
    	try{
	        // Disable the rule stack during execution
	        boolean ruleStackEnabled = RuleExecutionMonitor.getStackEnabled();
    	// The previous stack setting is restored only when execute returns normally. If the rule
    	// set throws, the stack stays disabled.
    	RuleExecutionMonitor.setStackEnabled(false);
    	// execute the rule set
        cwm.getRuleSet().execute(cwm);
    	// restore previous setting
    	RuleExecutionMonitor.setStackEnabled(ruleStackEnabled);
    	}catch(Exception ue){
    		log.error("CUM.executeCreditLimitRuleSet : Error while executing the credit limit ruleset : "+cwm.getRuleSet(), ue);
    	}
    }
    /**
     * Executes the credit limit rule set for the given trading party and resets the credit utilizations of the matched rules
     * @param creditProviderLe the LE desiring to provide credit
     * @param creditCptyOrg the organization that is looking for the credit
     * @param creditCpty the trading party under this organization
     */
    public CreditWorkflowMessage resetCreditUtilizations(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty) {
        if(log.isDebugEnabled()) log.debug("CUM.resetCreditUtilizations.DEBUG - begin");
        Organization creditProviderOrg = creditProviderLe.getOrganization();
	    TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
        CreditWorkflowMessage cwm = CreditUtilC.initialiseCreditWorkflowMessage(creditTp, creditCptyOrg, creditProviderLe);
        cwm.setRuleSet(CreditUtilC.getCreditLimitRuleSet(creditProviderOrg));
        cwm.setEvent(CreditMessageEvent.RESERVE);
        getInstance().executeCreditLimitRuleSet(cwm);
        Collection<CreditLimitRule> creditLimitRules = cwm.getCreditLimitRules();
        if(creditLimitRules != null && !creditLimitRules.isEmpty()){
            for(CreditLimitRule rule:creditLimitRules){
                CreditLimitRule clr = rule;
                clr.resetCreditUtilizations();
            }
        }
        if(log.isDebugEnabled()) log.debug("CUM.resetCreditUtilizations.DEBUG - end");
        return null;
    }

    /**
     * Returns the credit utilization object of given credit limit rule for the given date.
     * @param clr
     * @param date
     * @return CreditUtilization
     */
    public CreditUtilization getCreditUtilizationForDate(CreditLimitRule clr, IdcDate date){
    	return getCreditUtilizationForDate(clr, date, true);
    }

    /**
     * Recalculates the active aggregate credit utilizations with non-zero used amount for the given trading party.
     * @param creditProviderLe
     * @param tp
     * @param businessDate
     * @return CreditWorkflowMessage
     */
    public CreditWorkflowMessage recalculateTradingPartyAggregateCreditUtilizations(LegalEntity creditProviderLe, TradingParty tp, IdcDate businessDate) {
    	long t0 = System.currentTimeMillis();
        if(log.isDebugEnabled()) log.debug("CUM.recalculateTradingPartyAggregateCreditUtilizations.DEBUG - begin. tp : "+tp);
    	
    	if(tp==null){
    		log.info("CUM.recalculateTradingPartyAggregateCreditUtilizations : No trading party specified. creditProviderLe="+creditProviderLe);
    		return null;
    	}
        int num = 0;
        int totalSingleCreditUtilsUpdated = 0;
        CursoredStream cursor = null;
        try{
            Session session = PersistenceFactory.newSession();
            ExpressionBuilder eb = new ExpressionBuilder();
                    Expression activeCUExpr = eb.get("status").equal('A');
                    Expression singleCLRExpr = eb.get("date").isNull();
                    Expression eventsExistsExpr = eb.get("usedAmount").notEqual(0);
                    Expression expr = activeCUExpr.and(singleCLRExpr).and(eventsExistsExpr);
                    // The trading party is matched on the raw cptyId column of the parent rule.
                    Expression tpExpr = eb.get("creditLimitRule").get("ruleParent").getField("cptyId").equal(tp.getObjectID());
                    expr = expr.and(tpExpr);
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setReferenceClass(CreditUtilization.class);
            // The cursor fetches rows in pages of COMMIT_BATCH_SIZE, and releasePrevious drops
            // rows already handled so that memory stays bounded on large result sets.
            raq.useCursoredStream(COMMIT_BATCH_SIZE, COMMIT_BATCH_SIZE);
            raq.setSelectionCriteria(expr);
            cursor = (CursoredStream) session.executeQuery(raq);
            Collection<CreditUtilization> creditUtilList = null;
            while (!cursor.atEnd()) {
                // A new list starts after each flushed batch. Passing the old list to the
                // recalculation and then replacing it keeps the batches from overlapping.
                if (num == 0)
                    creditUtilList = new ArrayList<>(COMMIT_BATCH_SIZE);
                creditUtilList.add((CreditUtilization)cursor.read());
                num++;
                totalSingleCreditUtilsUpdated++;
                if (num >= COMMIT_BATCH_SIZE) {
                        recalculateCreditUtilizationCollection(session, creditUtilList, false);
                        num = 0;
                        cursor.releasePrevious();
                }
            }
            // Rows left over after the last full batch are flushed here, for example 250 rows give
            // batches of 100, 100 and 50.
            if (num > 0) {
                recalculateCreditUtilizationCollection(session, creditUtilList, false);
            }
            cursor.close();
       }catch(Exception ue){
           log.error("CUM.recalculateTradingPartyAggregateCreditUtilizations - Exception while recalculating single credit utilizations. tp : "+tp, ue);
           if (cursor != null) {
               cursor.close();
           }
       }
       if(log.isDebugEnabled()) log.debug("CUM.recalculateTradingPartyAggregateCreditUtilizations.DEBUG - end. Total updated : "+totalSingleCreditUtilsUpdated);
       log.info("CUM.recalculateTradingPartyAggregateCreditUtilizations : Finished. creditProviderLe="+creditProviderLe.getShortName()+",tp="+tp.getShortName()+",count="+totalSingleCreditUtilsUpdated+" took ms="+(System.currentTimeMillis()-t0));
       return null;
    }

    /**
     * Recalculates the active aggregate credit utilizations with non-zero used amount in the namespace of the credit provider LE.
     * @param creditProviderLe
     * @param businessDate
     * @return CreditWorkflowMessage
     */
    public CreditWorkflowMessage recalculateOrganizationAggregateCreditUtilizations(LegalEntity creditProviderLe, IdcDate businessDate) {
        if(log.isDebugEnabled()) log.debug("CUM.recalculateOrganizationAggregateCreditUtilizations.DEBUG - begin. creditProviderLe : "+creditProviderLe);
    	long t0 = System.currentTimeMillis();
        int num = 0;
        int totalSingleCreditUtilsUpdated = 0;
        CursoredStream cursor = null;
        try{
            Session session = PersistenceFactory.newSession();
            ExpressionBuilder eb = new ExpressionBuilder();
                    Expression activeCUExpr = eb.get("status").equal('A');
                    Expression singleCLRExpr = eb.get("date").isNull();
                    Expression eventsExistsExpr = eb.get("usedAmount").notEqual(0);
                    Expression expr = activeCUExpr.and(singleCLRExpr).and(eventsExistsExpr);
                    // Only utilizations in the namespace of the credit provider LE are matched.
                    Expression orgExpr = eb.get("creditLimitRule").get("ruleParent").get("ruleSet").get("namespace").equal(creditProviderLe.getNamespace());
                    expr = expr.and(orgExpr);
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setReferenceClass(CreditUtilization.class);
            raq.useCursoredStream(COMMIT_BATCH_SIZE, COMMIT_BATCH_SIZE);
            raq.setSelectionCriteria(expr);
            cursor = (CursoredStream) session.executeQuery(raq);
            Collection<CreditUtilization> creditUtilList = null;
            while (!cursor.atEnd()) {
                if (num == 0)
                    creditUtilList = new ArrayList<>(COMMIT_BATCH_SIZE);
                creditUtilList.add((CreditUtilization)cursor.read());
                num++;
                totalSingleCreditUtilsUpdated++;
                if (num >= COMMIT_BATCH_SIZE) {
                        recalculateCreditUtilizationCollection(session, creditUtilList, false);
                        num = 0;
                        cursor.releasePrevious();
                }
            }
            if (num > 0) {
                recalculateCreditUtilizationCollection(session, creditUtilList, false);
            }
            cursor.close();
       }catch(Exception ue){
           log.error("CUM.recalculateOrganizationAggregateCreditUtilizations - Exception while recalculating single credit utilizations. creditProviderLe="+creditProviderLe, ue);
           if (cursor != null) {
               cursor.close();
           }
       }
       if(log.isDebugEnabled()) log.debug("CUM.recalculateOrganizationAggregateCreditUtilizations.DEBUG - end. Total updated : "+totalSingleCreditUtilsUpdated);
       log.info("CUM.recalculateOrganizationAggregateCreditUtilizations : Finished. creditProviderLe="+creditProviderLe.getShortName()+",count="+totalSingleCreditUtilsUpdated+" took ms="+(System.currentTimeMillis()-t0));
       return null;
    }
	
    /**
     * Recalculates all the aggregate credit utilizations using the stand-alone revaluation functor.
     * @param businessDate
     * @return CreditWorkflowMessage
     */
    public CreditWorkflowMessage recalculateAllAggregateCreditUtilizations(IdcDate businessDate) {
        return recalculateAllAggregateCreditUtilizations(businessDate, CreditFunctorServerC.getInstance().getStandAloneCreditFunctor("RevaluateAggregateCreditUtilization"));
    }

    /**
     * Recalculates all the aggregate credit utilizations with non-zero used amount and updates the credit balance with P&L where applicable.
     * Stops when the given functor is disabled.
     * @param businessDate
     * @param creditFunctor
     * @return CreditWorkflowMessage
     */
    public CreditWorkflowMessage recalculateAllAggregateCreditUtilizations(IdcDate businessDate, CreditFunctor creditFunctor) {
    	if(creditFunctor != null && !creditFunctor.isEnabled()){
    		log.info("CUM.recalculateAllAggregateCreditUtilizations : Disabled Functor="+creditFunctor);
    		return null;
    	}
    	log.info("CUM.recalculateAllAggregateCreditUtilizations : Begin. businessDate="+businessDate+",functor="+creditFunctor);
    	long t0 = System.currentTimeMillis();
        int num = 0;
        int totalSingleCreditUtilsUpdated = 0;
        CursoredStream cursor = null;
        Collection<CreditUtilization> pLUpdateList = new HashSet<>();
        try{
            Session session = PersistenceFactory.newSession();
            ExpressionBuilder eb = new ExpressionBuilder();
                    Expression singleCLRExpr = eb.get("date").isNull();
                    Expression eventsExistsExpr = eb.get("usedAmount").notEqual(0);
                    Expression expr = singleCLRExpr.and(eventsExistsExpr);
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setReferenceClass(CreditUtilization.class);
            raq.useCursoredStream(COMMIT_BATCH_SIZE, COMMIT_BATCH_SIZE);
            raq.setSelectionCriteria(expr);
            cursor = (CursoredStream) session.executeQuery(raq);
            Collection<CreditUtilization> creditUtilList = null;
            while (!cursor.atEnd()) {
            	// The functor is checked before each row, so disabling it stops the scan partway
            	// through. The P&L balance update is then skipped as well, because the method
            	// returns before reaching it.
            	if(creditFunctor != null && !creditFunctor.isEnabled()){
                    log.info("CUM.recalculateAllAggregateCreditUtilizations : Disabled Functor="+creditFunctor);
                    cursor.close();
            		return null;
            	}
                if (num == 0)
                    creditUtilList = new ArrayList<>(COMMIT_BATCH_SIZE);
                CreditUtilization cu = (CreditUtilization)cursor.read();
                if(cu != null && cu.isActive() && cu.getCreditLimitRule() != null){
                	// Rows whose rule has no calculator are skipped without being counted or
                	// logged.
                	if(cu.getCreditLimitRule().getCreditUtilizationCalculator() == null) continue;
                    creditUtilList.add(cu);
	                num++;
	                totalSingleCreditUtilsUpdated++;
		            // Utilizations that apply P&L to the balance are collected here and updated
		            // only after the whole recalculation pass has finished.
		            if(cu.isApplyPandL() && cu.isUpdateBalanceWithPL())
		                pLUpdateList.add(cu);
		            if (num >= COMMIT_BATCH_SIZE) {
		                // Passing true resets the reserved amount to zero during recalculation,
		                // which the per-party and per-org recalculations leave unchanged.
		                recalculateCreditUtilizationCollection(session, creditUtilList, true);
	                    num = 0;
	                    cursor.releasePrevious();
		            }
                }
                else{
                	log.warn("CUM.recalculateAllAggregateCreditUtilizations : credit util is either null or does not have a rule."+cu);
                }
            }
            if (num > 0) {
                recalculateCreditUtilizationCollection(session, creditUtilList, true);
            }
       }catch(Exception ue){
           log.error("CUM.recalculateAllAggregateCreditUtilizations - Exception while recalculating all single credit utilizations. businessDate="+businessDate, ue);
       }
       finally{
     	  if (cursor != null) {
               cursor.close();
           }
       }
       try{
           if(!pLUpdateList.isEmpty())
               updateCreditBalanceAggregateCreditUtilizations(pLUpdateList, businessDate);
       }catch(Exception ue){
           log.error("CUM.recalculateAllAggregateCreditUtilizations - Exception while updating P/L at end of day. businessDate="+businessDate, ue);
	   }
       if(log.isDebugEnabled()) log.debug("CUM.recalculateAllAggregateCreditUtilizations.DEBUG - end. Total updated : "+totalSingleCreditUtilsUpdated);
       log.info("CUM.recalculateAllAggregateCreditUtilizations : Finished. businessDate="+businessDate+",count="+totalSingleCreditUtilsUpdated+" took ms="+(System.currentTimeMillis()-t0));
       return null;
    }

    /**
     * Updates the credit limit balance with P&L for the given aggregate credit utilizations in batches.
     * @param creditUtils
     * @param businessDate
     * @return CreditWorkflowMessage
     */
    public CreditWorkflowMessage updateCreditBalanceAggregateCreditUtilizations(Collection<CreditUtilization> creditUtils, IdcDate businessDate) {
    	log.info("CUM.updateCreditBalanceAggregateCreditUtilizations : Begin. businessDate="+businessDate);
    	long t0 = System.currentTimeMillis();
        int num = 0;
        int totalSingleCreditUtilsUpdated = 0;
        Collection<CreditUtilization> cus = null;
        // Every utilization starts out pending. Each batch is removed only after its commit
        // succeeds, so on an optimistic lock the remaining ones are retried one at a time.
        Collection<CreditUtilization> pendingList = new HashSet<>(creditUtils);
        try{
	        for(CreditUtilization cu:creditUtils) {
	        	if (cu.isActive() && cu.getCreditLimitRule().getCreditUtilizationCalculator() != null) {
        	        if(cu.isApplyPandL() && cu.isUpdateBalanceWithPL()){
        	            if (num == 0)
        	                cus = new ArrayList<>(COMMIT_BATCH_SIZE);
                    	num++;
	                    totalSingleCreditUtilsUpdated++;
        	        	cus.add(cu);
        	        	if (num >= COMMIT_BATCH_SIZE) {
        	                // The balance-update read-only set also marks CreditUtilizationC
        	                // read-only, so utilizations are not written back in this transaction.
        	                IdcTransaction tx = CreditUtilC.startTransaction(getCreditLimitBalanceUpdateReadOnlyClasses());
                            updateCreditBalance(cus, businessDate);
                            tx.commit();
                            num = 0;
                            pendingList.removeAll(cus);
        	        	}
        	        }
	        	}
	        }
            if (num > 0) {
                IdcTransaction tx = CreditUtilC.startTransaction(getCreditLimitBalanceUpdateReadOnlyClasses());
                updateCreditBalance(cus, businessDate);
                tx.commit();
                pendingList.removeAll(cus);
	        }
       }catch(IdcOptimisticLockException ole){
    	   log.info("CUM.updateCreditBalanceAggregateCreditUtilizations : OptimisticLockException while updating P/L. pendingList="+pendingList);
    	   for(CreditUtilization cu:pendingList){
    		   updateCreditBalance(cu, businessDate);
    	   }
       }
       catch(Exception ue){
           log.error("CUM.updateCreditBalanceAggregateCreditUtilizations - Exception while recalculating all single credit utilizations. businessDate="+businessDate, ue);
       }
       if(log.isDebugEnabled()) log.debug("CUM.updateCreditBalanceAggregateCreditUtilizations.DEBUG - end. Total updated : "+totalSingleCreditUtilsUpdated);
       log.info("CUM.updateCreditBalanceAggregateCreditUtilizations : Finished. businessDate="+businessDate+",count="+totalSingleCreditUtilsUpdated+" took ms="+(System.currentTimeMillis()-t0));
       return null;
    }
    
    public void updateCreditBalance(Collection<CreditUtilization> creditUtils, IdcDate businessDate){
        try{
        	if(creditUtils == null || creditUtils.isEmpty())
        		return;
        	for(CreditUtilization aggregateCu:creditUtils)
        		updateCreditBalance(aggregateCu, businessDate);
       }
       catch(Exception ue){
           log.error("CUM.updateCreditBalance : Exception while updating balance. businessDate="+businessDate+",cus="+creditUtils, ue);
       }
    }
    
    public void updateCreditBalance(CreditUtilization aggregateCu, IdcDate businessDate){
    	try{
    		if(aggregateCu == null)
    			return;
            // One rate map is shared by both net-amount calculations so that current and settled
            // P&L are valued at the same rates.
            Map<String, FXPrice> rateMap = new HashMap<>();
            CreditLimitRule clr = aggregateCu.getCreditLimitRule();
            CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)clr.getParentRule();
            CreditLimitRuleSet clrs = (CreditLimitRuleSet)cclr.getRuleSet();
            Organization creditProviderOrg = clrs.getOrganization();
            FXMarketDataSet fxMds = (FXMarketDataSet)CreditUtilC.getMarketDataSet(creditProviderOrg);
            TradingParty creditTp = cclr.getTradingParty();
            if (creditTp == null) {
                // When the rule has no trading party of its own, the default LE of the
                // counterparty org is used instead.
                creditTp =  CounterpartyUtilC.getTradingParty(CreditUtilC.getDefaultlegalEntity(cclr.getTradingPartyOrganization()), creditProviderOrg);
            }
            IdcDate lastPositionDate = aggregateCu.getCreditLimitRule().getPLPositionDate();
            // P&L settles through the business date when current-date positions are ignored and
            // P&L is not daily, otherwise through the day before. For example, with a business
            // date of the 10th, the end date is the 10th in the first case and the 9th in the
            // second.
            IdcDate settledPosEndDate = (aggregateCu.ignoreCurrentDatePositions() && !aggregateCu.isDailyPL())? businessDate:businessDate.subtractDays(1);
            IdcDate settledPosStartDate = settledPosEndDate;
            IdcDate lastUpdatedDate = aggregateCu.getCreditLimitRule().getLastBalanceUpdateWithPLDate();
            // The update is skipped if the balance was already updated on or after this business
            // date, or if the last position date already covers the settled window. Either
            // condition keeps P&L from being applied twice for the same day.
            boolean endOfDayAlreadyUpdated = (lastUpdatedDate != null && lastUpdatedDate.isLaterThanOrEqualTo(businessDate));
            boolean positionDateAlreadyConsidered = (lastPositionDate != null && lastPositionDate.isLaterThanOrEqualTo(settledPosStartDate));
            if(!(endOfDayAlreadyUpdated || positionDateAlreadyConsidered)){
	            CurrencyPositionCollection currentCps = aggregateCu.getCurrencyPositions();
	            // A position collection whose base date is before the business date is stale, so
	            // it is rebuilt before net amounts and P&L are read from it.
	            if (currentCps != null && currentCps.getBaseDate().isEarlierThan(businessDate)) {
	                log.info("CUM.updateCreditBalance : Current position's base date is older than current business date for cu="+aggregateCu+",businessDate="+businessDate+",currentCps.baseDate="+currentCps.getBaseDate());
	                aggregateCu.rebuildCurrencyPositions("CacheSyncMiscReset",true);
	                currentCps = aggregateCu.getCurrencyPositions();
	            }
                double[] currentNetAmounts =  currentCps.getNetAmounts(aggregateCu.getCurrency(), fxMds, rateMap);
                double currentPL = currentCps.getProfitAndLoss(currentNetAmounts[2], currentNetAmounts[3], true);
                // A gap of more than one day since the last position date widens the window back
                // to the day after it. For example, a last position date of the 5th and a start
                // date of the 9th gives a new start of the 6th, so the 6th through the 8th are not
                // lost.
                if (lastPositionDate != null && lastPositionDate.isEarlierThan(settledPosStartDate.subtractDays(1))) {
                    settledPosStartDate = lastPositionDate.addDays(1);
                }
                CurrencyPositionCollection cpsWithSettledPositions = aggregateCu.getCreditLimitRule().getCreditUtilizationCalculator().getCurrencyPositions(aggregateCu, aggregateCu.ignoreCurrentDatePositions() && !aggregateCu.isDailyPL()?settledPosStartDate.subtractDays(1):settledPosStartDate);
                double[] netAmounts = cpsWithSettledPositions.getNetAmounts(aggregateCu.getCurrency(), fxMds, rateMap);
                double pLWithSettledPos = cpsWithSettledPositions.getProfitAndLoss(netAmounts[2], netAmounts[3], true);
                // The settled P&L is the P&L including settled positions minus the current P&L.
                // Only this difference is posted to the balance, for example 1200 - 1000 = 200.
                double settledPosPL = pLWithSettledPos - currentPL;
                log.info("CUM.updateCreditBalance : Updating credit limit balance with P&L for cu="+aggregateCu+",businessDate="+businessDate+",currentP&L="+currentPL+",lastPosDate="+lastPositionDate+",settledPosStartDate="+settledPosStartDate+",pLWithSettledPos="+pLWithSettledPos+",settledPosPL="+settledPosPL+",creditTp="+creditTp+",currentCps="+currentCps+",cpsWithSettled="+cpsWithSettledPositions+",settledPosEndDate="+settledPosEndDate+",rateMap="+cpsWithSettledPositions.getMarketRates(rateMap));
                CreditLimitAdminServiceFactory.getCreditLimitAdminService().updateCreditBalanceWithProfitAndLoss(creditProviderOrg, creditTp, clr.getClassification(), settledPosPL, settledPosEndDate);
            }
            else{
                log.info("CUM.updateCreditBalance : Skip updating credit limit balance with P&L for cu="+aggregateCu+",businessDate="+businessDate+",lastPosDate="+lastPositionDate+",settledPosStartDate="+settledPosStartDate+",settledPosEndDate="+settledPosEndDate+",creditTp="+creditTp+",lastUpdatedDate="+lastUpdatedDate);
            }
         }
        catch(Exception ue){
            log.error("CUM.updateCreditBalance : Exception while updating balance. businessDate="+businessDate+",cu="+aggregateCu, ue);
        }
    }
    
    public CreditUtilizationCacheEntry getAggregateCreditUtililzations(Organization creditProviderOrg){
    	CreditUtilizationCacheEntry cce = getCreditUtilizationCache().getAggregateCreditUtilizationCacheEntry(creditProviderOrg);
    	if(cce == null){
            Collection<CreditUtilization> cus = CreditUtilC.getAggregateCreditUtilizations(creditProviderOrg);
            // Utilizations already in the cache only refresh their positions, while uncached ones
            // have their positions rebuilt.
            Collection<CreditUtilization> cusInCache = getInstance().getCreditUtilizationCache().getAllCreditUtilizations();
            Collection<CreditUtilization> cuList = new ArrayList<>(cus);
            for(CreditUtilization cu:cus){
                CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)cu.getCreditLimitRule().getParentRule();
                CreditLimitRuleSet clrs = (CreditLimitRuleSet)cclr.getRuleSet();
                if(clrs.isEnabled() && cclr.isEnabled()){                	
	                if(cusInCache.contains(cu)) {
	                	if(log.isDebugEnabled()) log.debug("CUM.getAggregateCreditUtililzations : cu exists in the cache. cu="+cu);
	                    cu.getCurrencyPositions(true);
	                }
	                else{
	                    cu.rebuildCurrencyPositions("CacheEntryResetAggregate",true);
	                }
	                cu.recalculateRealtimeCreditUtilization();
                }
                else{
                   	// Utilizations whose rule set or counterparty rule is disabled are dropped
                   	// from the cache entry.
                   	cuList.remove(cu);
                }
            }
            cce = new CreditUtilizationCacheEntryC(null, cuList, null, creditProviderOrg,true);
            getCreditUtilizationCache().addAggregateCreditUtilizationCacheEntry(cce, creditProviderOrg);
        }
        return cce;
    }

    public void updateAggregateCreditUtililzationCacheEntry(Organization creditProviderOrg, String eventName){
    	CreditUtilizationCacheEntry cce = getCreditUtilizationCache().getAggregateCreditUtilizationCacheEntry(creditProviderOrg);
    	// The entry is rebuilt only when one is already cached. If none exists, nothing is created
    	// here.
    	if(cce != null){
            Collection<CreditUtilization> cus = CreditUtilC.getAggregateCreditUtilizations(creditProviderOrg);
            Collection<CreditUtilization> cusInCache = cce.getCreditUtilizations();
            Collection<CreditUtilization> cuList = new ArrayList<>(cus);
            for(CreditUtilization cu:cus){
                CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)cu.getCreditLimitRule().getParentRule();
                CreditLimitRuleSet clrs = (CreditLimitRuleSet)cclr.getRuleSet();
                if(clrs.isEnabled() && cclr.isEnabled()){
	                if(cusInCache != null && cusInCache.contains(cu)) {
	                	if(log.isDebugEnabled()) log.debug("CUM.getAggregateCreditUtililzations : cu exists in the cache. cu="+cu);
	                    cu.getCurrencyPositions(true);
	                }
	                else {
	                    cu.rebuildCurrencyPositions("CacheEntryResetAggregate",true);
	                }
	                cu.recalculateRealtimeCreditUtilization();
                }
                else{                	
	               	cuList.remove(cu);
                }
            }
            cce = new CreditUtilizationCacheEntryC(null, cuList, null, creditProviderOrg,true);
	        getCreditUtilizationCache().addAggregateCreditUtilizationCacheEntry(cce, creditProviderOrg);            
        }
    }

    /**
     * Returns the credit utilization object of given credit limit rule for the given date.
     * @param clr
     * @param date
     * @return CreditUtilization
     */
    private CreditUtilization getCreditUtilizationForDate(CreditLimitRule clr, IdcDate date, boolean logError){
    	CreditUtilization cu = null;
        if(clr instanceof DailyCreditLimitRule)
        	cu = getDailyCreditUtilization((DailyCreditLimitRule)clr, date);
        else if(clr instanceof SingleCreditLimitRule){
            SingleCreditLimitRule sclr = (SingleCreditLimitRule)clr;
            cu = sclr.getCreditUtilization();
        }
        // A missing utilization for today or a future date is logged as an error, while one for a
        // past date is only a warning.
        if(cu == null && logError){
        	// Give error only for future credit utilization
            if (date != null && date.isLaterThanOrEqualTo(DateTimeFactory.newDate()))
                log.error("CUM.getCreditUtilizationForDate No credit utilization found in the credit rule="+clr+",date="+date);
            else
                log.warn("CUM.getCreditUtilizationForDate No credit utilization found in the credit rule="+clr+",date="+date);
        }
        return cu;
    }

    /**
     * Returns the daily credit utilization object of given credit limit rule for the given date.
     * @param dclr
     * @param date
     * @return CreditUtilization
     */
    private CreditUtilization getDailyCreditUtilization(DailyCreditLimitRule dclr, IdcDate date){
        try{
        	// A null date yields null without a query, which matches
        	// getCreditUtilizationForDateExpression returning null for a null date.
        	if(date == null) return null;
            return (CreditUtilization)PersistenceFactory.newSession().readObject(DailyCreditUtilization.class, getCreditUtilizationForDateExpression(dclr, date));
        }
        catch(Exception e){
            log.error("CUM.getCreditUtilizationForDate : Error getting credit util for date="+date+",rule="+dclr, e);
            return null;
        }
     }

    private Expression getCreditUtilizationForDateExpression(DailyCreditLimitRule dclr, IdcDate date) {
    	if (date != null) {
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression clrExpr = eb.get("creditLimitRule").get("objectID").equal(dclr.getObjectID());
            Expression dateExpr = eb.get("date").equal(date);
            return clrExpr.and(dateExpr);
        }
        return null;
    }

    private CreditWorkflowMessage reevaluateDailyCreditUtilizations(LegalEntity creditProviderLe, TradingParty creditCpty, IdcDate businessDate, MarketDataSet mds) {
        Organization creditProviderOrg = creditProviderLe.getOrganization();
        CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
        Expression expr = getDailyCreditUtilizationExpressionForTradingParty(clrs, creditCpty);
        return reevaluateDailyCreditUtilizationsUsingExpression(expr,creditProviderLe, creditCpty, businessDate, mds);
    }

    private CreditWorkflowMessage reevaluateDailyCreditUtilizationsUsingExpression(Expression expr, LegalEntity creditProviderLe, TradingParty creditCpty, IdcDate businessDate, MarketDataSet mds) {
    	if(log.isDebugEnabled()) log.debug("CUM.reevaluateDailyCreditUtilizations.DEBUG - begin");
        StopWatchC watch = null;
        if(LogFactory.isTimingEnabled(getClass())){
            watch = LogFactory.getStopWatch(getClass(), "CUM.reevaluateDailyCreditUtilizations");
        }
        int num = 0;
        int totalDailyCreditUtilsUpdated = 0;
        CursoredStream cursor = null;
        try{
            Session session = PersistenceFactory.newSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(DailyCreditUtilization.class);
            raq.useCursoredStream(COMMIT_BATCH_SIZE, COMMIT_BATCH_SIZE);
            raq.setSelectionCriteria(expr);
            cursor = (CursoredStream) session.executeQuery(raq);
            Collection<CreditUtilization> creditUtilList = null;
            while (!cursor.atEnd()) {
                if (num == 0)
                creditUtilList = new ArrayList<>(COMMIT_BATCH_SIZE);
                creditUtilList.add((CreditUtilization)cursor.read());
                num++;
                totalDailyCreditUtilsUpdated++;
                if (num >= COMMIT_BATCH_SIZE) {
                        reevaluateCreditUtilizationCollection(session, creditUtilList, businessDate, creditProviderLe, mds);
                        num = 0;
                        cursor.releasePrevious();
                }
            }
            if (num > 0) {
                reevaluateCreditUtilizationCollection(session, creditUtilList, businessDate, creditProviderLe, mds);
            }
            cursor.close();
        }catch(Exception ue){
            log.error("CUM.reevaluateDailyCreditUtilizations - Exception while reevaluating daily credit utilizations. tp : "+creditCpty, ue);
            if (cursor != null) {
                cursor.close();
            }
        }
        if(watch != null) watch.stopAndLog();
        if(log.isDebugEnabled()) log.debug("CUM.reevaluateDailyCreditUtilizations.DEBUG - end. Total Updated : "+totalDailyCreditUtilsUpdated);
        return null;
    }

    /**
     * Reevaluates all the daily credit utilizations for the given credit limit rules as per the utilization calculator logic
     * @param cclr
     * @param businessDate
     * @param mds
     * @param creditProviderLe
     * @return CreditWorkflowMessage
     */
    private CreditWorkflowMessage reevaluateDailyCreditUtilizationsForCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cclr, IdcDate businessDate, MarketDataSet mds, LegalEntity creditProviderLe) {
        Expression expr = getDailyCreditUtilizationExpressionForCounterpartyCreditLimitRule(cclr);
        return reevaluateDailyCreditUtilizationsUsingExpression(expr, creditProviderLe, cclr.getTradingParty(), businessDate, mds);
    }

    /**
     * Reevaluates all the single credit utilizations for the given trading party as per the utilization calculator logic
     * @param creditProviderLe
     * @param creditCpty
     * @param businessDate
     * @param mds
     * @return CreditWorkflowMessage
     */
    private CreditWorkflowMessage reevaluateSingleCreditUtilizations(LegalEntity creditProviderLe, TradingParty creditCpty, IdcDate businessDate, MarketDataSet mds) {
        Organization creditProviderOrg = creditProviderLe.getOrganization();
        CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
        Expression expr = getSingleCreditUtilizationExpressionForTradingParty(clrs, creditCpty);
        return reevaluateSingleCreditUtilizationsUsingExpression(expr, creditProviderLe, creditCpty, businessDate, mds);
    }

    private CreditWorkflowMessage reevaluateSingleCreditUtilizationsUsingExpression(Expression expr, LegalEntity creditProviderLe, TradingParty creditCpty, IdcDate businessDate, MarketDataSet mds) {
        if(log.isDebugEnabled()) log.debug("CUM.reevaluateSingleCreditUtilizations.DEBUG - begin. tp : "+creditCpty);
        StopWatchC watch = null;
        if(LogFactory.isTimingEnabled(getClass())){
            watch = LogFactory.getStopWatch(getClass(), "CUM.reevaluateSingleCreditUtilizations");
        }
        int num = 0;
        int totalSingleCreditUtilsUpdated = 0;

        CursoredStream cursor = null;
        try{
            Session session = PersistenceFactory.newSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(CreditUtilization.class);
            raq.useCursoredStream(COMMIT_BATCH_SIZE, COMMIT_BATCH_SIZE);
            raq.setSelectionCriteria(expr);
            cursor = (CursoredStream) session.executeQuery(raq);
            Collection<CreditUtilization> creditUtilList = null;
            while (!cursor.atEnd()) {
                if (num == 0)
                    creditUtilList = new ArrayList<>(COMMIT_BATCH_SIZE);
                creditUtilList.add((CreditUtilization)cursor.read());
                num++;
                totalSingleCreditUtilsUpdated++;
                if (num >= COMMIT_BATCH_SIZE) {
                        reevaluateCreditUtilizationCollection(session, creditUtilList, businessDate, creditProviderLe, mds);
                        num = 0;
                        cursor.releasePrevious();
                }
            }
            if (num > 0) {
                reevaluateCreditUtilizationCollection(session, creditUtilList, businessDate, creditProviderLe, mds);
            }
            cursor.close();
       }catch(Exception ue){
           log.error("CUM.reevaluateSingleCreditUtilizations - Exception while reevaluating single credit utilizations. tp : "+creditCpty, ue);
           if (cursor != null) {
               cursor.close();
           }
       }
       if(watch != null) watch.stopAndLog();
       if(log.isDebugEnabled()) log.debug("CUM.reevaluateSingleCreditUtilizations.DEBUG - end. Total updated : "+totalSingleCreditUtilsUpdated);
       return null;
    }

    /**
     * Reevaluates all the single credit utilizations for the given credit limit rules as per the utilization calculator logic
     * @param cclr
     * @param businessDate
     * @param mds
     * @param creditProviderLe
     * @return CreditWorkflowMessage
     */
    private CreditWorkflowMessage reevaluateSingleCreditUtilizationsForCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cclr, IdcDate businessDate, MarketDataSet mds, LegalEntity creditProviderLe) {
        Expression expr = getSingleCreditUtilizationExpressionForCounterpartyCreditLimitRule(cclr);
        return reevaluateSingleCreditUtilizationsUsingExpression(expr, creditProviderLe, cclr.getTradingParty(), businessDate, mds);
    }

    /**
     * Deletes the daily credit util objects earlier than the given settlement date for the given trading party
     * @param creditProviderOrg
     * @param creditCpty
     * @param settlementDate
     * @return CreditWorkflowMessage
     */
    private CreditWorkflowMessage deleteDailyCreditUtilizations(Organization creditProviderOrg, TradingParty creditCpty, IdcDate settlementDate) {
        Expression expr = getCreditUtilizationEarlierThanDateExpression(CreditUtilC.getCreditLimitRuleSet(creditProviderOrg), creditCpty, settlementDate);
        Organization creditCptyOrg = (creditCpty != null)?creditCpty.getLegalEntityOrganization():null;
        return deleteDailyCreditUtilizationsUsingExpression(expr, creditProviderOrg, creditCpty, creditCptyOrg);
    }

    /**
     * Deletes the daily credit util objects earlier than the given settlement date for the given counterparty credit rule
     * @param cclr
     * @param settlementDate
     * @return CreditWorkflowMessage
     */
    private CreditWorkflowMessage deleteDailyCreditUtilizationsForCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cclr, IdcDate settlementDate) {
        Organization creditProviderOrg = ((CreditLimitRuleSet)cclr.getRuleSet()).getOrganization();
        return deleteDailyCreditUtilizationsUsingExpression(getCreditUtilizationEarlierThanDateExpressionForCounterpartyCreditLimitRule(cclr, settlementDate), creditProviderOrg, cclr.getTradingParty(), cclr.getTradingPartyOrganization());
    }

    /**
     * Deletes the daily credit utilizations identified as per the expression. This will also remove the related credit events.
     * @param expr
     * @return CreditWorkflowMessage
     */
    private CreditWorkflowMessage deleteDailyCreditUtilizationsUsingExpression(Expression expr, Organization creditProviderOrg, TradingParty creditCpty, Organization creditCptyOrg) {
        int num = 0;
        int totalRemoved = 0;
        CursoredStream cursor = null;
        try{
            Session session = PersistenceFactory.newSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(DailyCreditUtilization.class);
            raq.useCursoredStream(COMMIT_BATCH_SIZE, COMMIT_BATCH_SIZE);
            raq.setSelectionCriteria(expr);
            cursor = (CursoredStream) session.executeQuery(raq);
            Collection<CreditUtilization> creditUtilList = null;
            while (!cursor.atEnd()) {
                if (num == 0)
                    creditUtilList = new ArrayList<>(COMMIT_BATCH_SIZE);
                creditUtilList.add((CreditUtilization)cursor.read());
                num++;
                totalRemoved++;
                if (num >= COMMIT_BATCH_SIZE) {
                    deleteDailyCreditUtilizationCollection(session, creditUtilList);
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            if (num > 0) {
                deleteDailyCreditUtilizationCollection(session, creditUtilList);
            }
            if(log.isInfoEnabled()) log.info("CUM.deleteDailyCreditUtilizationsUsingExpression : Removed count="+totalRemoved+",creditProviderOrg="+creditProviderOrg+",creditCpty="+creditCpty+",creditCptyOrg="+creditCptyOrg);
            cursor.close();
        }catch(Exception ue){
            log.error("CUM.deleteDailyCreditUtilizationsUsingExpression : creditProviderOrg="+creditProviderOrg+",creditCpty="+creditCpty+",creditCptyOrg="+creditCptyOrg, ue);
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }



    private CreditWorkflowMessage recalculateCreditUtilizationCollection(Session session, Collection<CreditUtilization> creditUtilList, boolean resetReserved) throws IdcException {
        try {
            UnitOfWork uow = session.acquireUnitOfWork();
            uow.addReadOnlyClasses(getReadOnlyClasses());
            for (CreditUtilization cu:creditUtilList) {
                if(cu != null){
                    String pos = cu.getPositions();
                    // Appending a space to the positions string always changes it. This forces the
                    // unit of work to see the object as dirty, so the commit raises its version
                    // and clashes with any concurrent writer.
                    cu.setPositions(pos != null ? pos+' ' : "");
                    CreditUtilization cu1 = (CreditUtilization)uow.registerObject(cu);
                    if(cu1.getCreditLimitRule() != null && cu1.getCreditLimitRule().getCreditUtilizationCalculator()!=null){
                        double oldUsedAmt = cu1.getUsedAmount();
                        IdcDate oldPositionDate = cu1.getPositionsDate();
                        String posBefore = cu1.getPositions();
                        cu1.getCreditLimitRule().getCreditUtilizationCalculator().recalculateUtilization(cu1);
                        // The positions date is stamped with the current trade date from the
                        // end-of-day service, not with the business date argument.
                        IdcDate newPositionDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
                        cu1.setPositionsDate(newPositionDate); 
                        String posAfter = cu1.getPositions();
                        double newUsedAmt = cu1.getUsedAmount();
                        log.info("CUM.recalculateCreditUtilizationCollection : recalculated utilization for cu="+cu1+",clr="+cu1.getCreditLimitRule()+",beforePositions="+posBefore+",afterPositions="+posAfter+",oldPositionDate="+oldPositionDate+",newPositionDate="+newPositionDate+",oldUsedAmt="+oldUsedAmt+",newUsedAmt="+newUsedAmt);
                    }
                    else{
                        log.info("CUM.recalculateCreditUtilizationCollection : no credit limit rule or calculator for cu="+cu1+",clr="+cu1.getCreditLimitRule());
                    }
                    if(resetReserved) cu1.setReservedAmount(0.0d);
                }
            }
            uow.commit();
        }catch(IdcOptimisticLockException ole){
        	log.info("CUM.recalculateCreditUtilizationCollection : OptimisticLockException while recalculating credit util.");
        	for(CreditUtilization cu:creditUtilList){
        		refreshAndRecalculateCreditUtilization(session, cu, resetReserved);
        	}
        }
        catch (Exception e) {
            log.error("CUM.recalculateCreditUtilizationCollection - Exception while recalculating credit util.", e);
        }
        return null;
    }

    /**
     * Each try refreshes from the database before recalculating. After three optimistic-lock
     * failures the method logs the failure and gives up silently. Any other exception ends it at
     * once.
     */
    private CreditWorkflowMessage refreshAndRecalculateCreditUtilization(Session session, CreditUtilization cu, boolean resetReserved) {
        int retryNum = 0;
        boolean success = false;
        while (!success) {
            try {
                UnitOfWork uow = session.acquireUnitOfWork();
                uow.addReadOnlyClasses(getReadOnlyClasses());
                // The refresh runs inside the new unit of work, so every retry starts from the
                // latest committed state.
                cu = (CreditUtilization)uow.refreshObject(cu);
                if(cu != null){
                    String pos = cu.getPositions();
                    cu.setPositions(pos != null ? pos+' ' : "");
                    CreditUtilization cu1 = (CreditUtilization)uow.registerObject(cu);
                    if(cu1.getCreditLimitRule() != null && cu1.getCreditLimitRule().getCreditUtilizationCalculator()!=null){
                        double oldUsedAmt = cu1.getUsedAmount();
                        IdcDate oldPositionDate = cu1.getPositionsDate();
                        String posBefore = cu1.getPositions();
                        cu1.getCreditLimitRule().getCreditUtilizationCalculator().recalculateUtilization(cu1);
                        IdcDate newPositionDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
                        cu1.setPositionsDate(EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate());
                        String posAfter = cu1.getPositions();
                        double newUsedAmt = cu1.getUsedAmount();
                        log.info("CUM.refreshAndRecalculateCreditUtilization : recalculated utilization for cu="+cu1+",clr="+cu1.getCreditLimitRule()+",beforePositions="+posBefore+",afterPositions="+posAfter+",oldPositionDate="+oldPositionDate+",newPositionDate="+newPositionDate+",oldUsedAmt="+oldUsedAmt+",newUsedAmt="+newUsedAmt);
                    }
                    else{
                        log.info("CUM.refreshAndRecalculateCreditUtilization : no credit limit rule or calculator for cu="+cu+",clr="+cu.getCreditLimitRule());
                    }
                    if(resetReserved) cu1.setReservedAmount(0.0d);
                }
                uow.commit();
                success = true;
            }catch(IdcOptimisticLockException ole){
                log.info("CUM.refreshAndRecalculateCreditUtilization : OptimisticLockException while recalculating credit util. Retry : "+retryNum);
                retryNum++;
                if (retryNum < 3) {
                    continue;
                }
                log.info("CUM.refreshAndRecalculateCreditUtilization : OptimisticLockException maximum retry exceeded for cu="+cu);
            }
            catch (Exception e) {
                log.error("CUM.refreshAndRecalculateCreditUtilization - Exception while recalculating credit util.", e);
            }
            break;
        }
        return null;
    }

    /**
     * Deletion retries up to three times on an optimistic lock and refreshes each utilization from
     * the second try on. After the third failure it throws, which aborts the cursor loop of the
     * caller.
     */
    private CreditWorkflowMessage deleteDailyCreditUtilizationCollection(Session session, Collection<CreditUtilization> utilList) throws IdcException {
        int retryNum = 0;
        boolean success = false;
        while (!success) {
		    try {
		        UnitOfWork uow = session.acquireUnitOfWork();
		        uow.addReadOnlyClasses(getReadOnlyClasses());
		        // The credit limit rule classes are taken out of the read-only set because each
		        // rule's utilization map is edited and must be committed.
		        uow.removeReadOnlyClass(CreditLimitRuleC.class);
		        uow.removeReadOnlyClass(DailyCreditLimitRuleC.class);
		        uow.removeReadOnlyClass(SingleCreditLimitRuleC.class);
		        for (CreditUtilization cu:utilList) {
                    DailyCreditUtilization dcu = (DailyCreditUtilization)cu;
                    if (retryNum > 0)
                    	dcu = (DailyCreditUtilization) uow.refreshObject(dcu);
                    if (dcu != null) {
			            dcu = (DailyCreditUtilization) uow.registerObject(dcu);
                        DailyCreditLimitRule dclr = (DailyCreditLimitRule) dcu.getCreditLimitRule();
                        dclr = (DailyCreditLimitRule) uow.registerObject(dclr);
                        // The map entry is removed before the utilization is deleted so that the
                        // cached map of the rule no longer points at a deleted row.
                        dclr.getCreditUtilizationMap().remove(dcu.getDate());
		                // Events belonging to the utilization are deleted in the same unit of
		                // work, so the utilization and its events are removed together or not at
		                // all.
		                Collection<CreditUtilizationEvent> cues = CreditUtilC.getCreditUtilizationEvents(dcu);
		                if(cues != null && !cues.isEmpty()){
		                	for(CreditUtilizationEvent cue:cues){
		                		uow.deleteObject(uow.registerObject(cue));
		                	}
		                }
		                uow.deleteObject(dcu);
                    }
		        }
		        uow.commit();
            }catch(IdcOptimisticLockException ole){
                retryNum++;
                if (retryNum < 3) {
                	continue;
                }
                log.info("CUM.recalculateCreditUtilizationCollection : OptimisticLockException maximum retry exceeded.");
                throw new IdcException();
            }
	        success = true;
	    }
	    return null;
	}

    private CreditWorkflowMessage reevaluateCreditUtilizationCollection(Session session, Collection<CreditUtilization> creditUtilList, IdcDate businessDate, LegalEntity creditProviderLe, MarketDataSet mds) throws IdcException {
		int retryNum = 0;
	    boolean success = false;
	    while (!success) {
		    try {
		        UnitOfWork uow = session.acquireUnitOfWork();
		        uow.addReadOnlyClasses(getReadOnlyClasses());
		        for (CreditUtilization cu:creditUtilList) {
	                // The refresh uses the session, not the unit of work, so each retry sees
	                // committed state. A utilization that is no longer found is skipped.
	                cu = (CreditUtilization) session.refreshObject(cu);
	                if(cu == null) continue;
			        cu = (CreditUtilization) uow.registerObject(cu);
                    cu.setNamespace(creditProviderLe.getNamespace());
                    CreditLimitRule clr = cu.getCreditLimitRule();
                    // With no market data set the utilization is still registered and its
                    // namespace still set, but nothing is recalculated.
                    if(mds == null){
                        log.info("CUM.reevaluateCreditUtilizationCollection : No market data set found for clr : "+clr+ " creditProviderLe : "+creditProviderLe+" cu : "+cu);
                        continue;
                    }
		            Collection<CreditUtilizationEvent> cueList = CreditUtilC.getCreditUtilizationEvents(cu);
		            if(cueList != null && !cueList.isEmpty()){
                        // Amounts are zeroed before events are checked. Events still valid for the
                        // business date are kept, and the calculator then rebuilds the amounts
                        // from them.
                        cu.setUsedAmount(0.0d);
                        cu.setReservedAmount(0.0d);
		            	for(CreditUtilizationEvent cue:cueList){
                            try{
                            	// Remove credit events that are no longer valid for the business date
                                if(!CreditUtilC.isValidCreditUtilizationEvent(cue, businessDate))
                                	uow.deleteObject(uow.registerObject(cue));
                            }
                            catch(Exception e){
                                log.error("CUM.reevaluateCreditUtilizationCollection - Exception. cue : "+cue, e);
                            }
		            	}
		            }
		            else if(cu.getUsedAmount() != 0.0d || cu.getReservedAmount() != 0.0d){
                        cu = (CreditUtilization)uow.registerObject(cu);
	                	cu.setUsedAmount(0.0d);
		                cu.setReservedAmount(0.0d);
		            }
                    if(cu.getCreditLimitRule().getCreditUtilizationCalculator()!=null){
                        cu.getCreditLimitRule().getCreditUtilizationCalculator().recalculateUtilization(cu);
                    }
		        }

		        uow.commit();
            }catch(IdcOptimisticLockException ole){
                log.error("CUM.reevaluateCreditUtilizationCollection - OptimisticLockException while reevaluating credit util. Retry : "+retryNum, ole);
                retryNum++;
                if (retryNum < 3) {
                	continue;
                }
                log.info("CUM.reevaluateCreditUtilizationCollection : OptimisticLockException maximum retry exceeded.");
                throw new IdcException();
            }catch (Exception e) {
                log.error("CUM.reevaluateCreditUtilizationCollection - Exception while reevaluating credit util.", e);
            }
	        success = true;
	    }
        return null;
    }


    public CreditWorkflowMessage createCreditUtilizations(CreditLimitRule creditLimitRule, IdcDate startSettlementDate, IdcDate endSettlementDate, Organization creditProviderOrg, boolean endDateCheckOnly) {
        return createCreditUtilizations(creditLimitRule, startSettlementDate, endSettlementDate, creditProviderOrg, endDateCheckOnly, false);
    }
    
    /**
     * Creates all the credit utilization objects corresponding to the credit limit rule for the given date range
     *
     * @param creditLimitRule
     *            clr for which the utilizations are to be created
     * @param startSettlementDate
     *            start date for computing the settlement dates
     * @param endSettlementDate
     *            end date for computing the settlement dates
     * @param creditProviderOrg
     *            credit provider organisation
     * @param endDateCheckOnly
     *            flag to skip creating its utilisation objects if the credit utilisation objects exist for the end date.
     * @param disableJMSSend Flag to toggle sending JMS notification to other apps for commit 
     */
    public CreditWorkflowMessage createCreditUtilizations(CreditLimitRule creditLimitRule, IdcDate startSettlementDate, IdcDate endSettlementDate, Organization creditProviderOrg, boolean endDateCheckOnly, boolean disableJMSSend) {
        StopWatchC watch = null;
        if(LogFactory.isTimingEnabled(getClass())){
            watch = LogFactory.getStopWatch(getClass(), "CUM.createCreditUtilizations for a credit limit rule");
        }
        try {
	        Session session = PersistenceFactory.newSession();
	        // Creation is serialized across all callers so that two threads cannot create a
	        // utilization for the same rule and date at once.
	        synchronized(cuCreationLock){
		        if (creditLimitRule instanceof DailyCreditLimitRule) {
		            DailyCreditLimitRule dailyClr = (DailyCreditLimitRule)creditLimitRule;
		            int newOrUpdatedCreditUtilizationsNum = 0;
		            IdcDate startDateInUOW = startSettlementDate;
		            int retryNum = 0;
		            if (endDateCheckOnly) {
		            	// With endDateCheckOnly set, the probe date is either the end date itself
		            	// or one week after it, chosen at random with even odds.
		            	int offset = (Math.random() > 0.5)?0:7;
		            	endSettlementDate=endSettlementDate.addDays(offset);
		            	CreditUtilization endDateCreditUtil = getCreditUtilizationForDate(dailyClr, endSettlementDate, false);
		            	if (endDateCreditUtil != null) {
		            		if(log.isDebugEnabled()) {
			            		TradingParty tp = ((CounterpartyCreditLimitRule)creditLimitRule.getParentRule()).getTradingParty();
			            		log.debug("CUM.createCreditUtilizations : End date has credit util for tp="+tp+"endSettlementDate="+endSettlementDate+",offset="+offset);
		            		}
		            		return null;
		            	}
		            }
		            Map<IdcDate, CreditUtilization> map = dailyClr.getCreditUtilizationMap();
		            // Randomly pad the end date by one or two weeks; exact adherence to the end date is not required.
		            int padWeek = (Math.random() > 0.5)?2:1;
		            // For example, an end date of the 1st becomes the 8th or the 15th.
		            endSettlementDate=endSettlementDate.addDays(7*padWeek);
		            while (startDateInUOW.isEarlierThanOrEqualTo(endSettlementDate)) {
		                boolean success = false;
		                // Each pass commits at most COMMIT_BATCH_SIZE new or reactivated
		                // utilizations, then resumes from the day after the last date visited.
		                // Existing active dates do not count toward the batch.
		                while (!success) {
		                    IdcDate date = startDateInUOW;
		                    try {
		                        UnitOfWork uow = session.acquireUnitOfWork();
		                        uow.addReadOnlyClasses(getReadOnlyClasses());
		                        // Events and the rule classes are read-only here, so only the
		                        // utilizations themselves are written. The rule is updated later
		                        // in a separate unit of work.
		                        uow.addReadOnlyClass(CreditUtilizationEventC.class);
		                        uow.addReadOnlyClass(CreditLimitRuleC.class);
		                        uow.addReadOnlyClass(DailyCreditLimitRuleC.class);
		                        uow.addReadOnlyClass(SingleCreditLimitRuleC.class);
		                        if(disableJMSSend)
		                            uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
		                        int numOfCommittable = 0;
		                        while (date.isEarlierThanOrEqualTo(endSettlementDate)) {
		                        	CreditUtilization creditUtil = map.get(date);
		                            // A passive utilization that already exists for a date is
		                            // reactivated with status 'A' rather than created again.
		                            if(creditUtil!=null && creditUtil.isPassive()) {
		                                CreditUtilization cu = (CreditUtilization) uow.registerObject(creditUtil);
		                                cu.setNamespace(creditProviderOrg.getNamespace());
		                                cu.setStatus('A');
		                                numOfCommittable++;
		                                newOrUpdatedCreditUtilizationsNum++;
		                            }
		                            else if (creditUtil == null){
		                                DailyCreditUtilization cu = CreditLimitFactory.newDailyCreditUtilization();
		                                cu = (DailyCreditUtilization) uow.registerObject(cu);
		                                cu.setNamespace(creditProviderOrg.getNamespace());
		                                cu.setCreditLimitRule(dailyClr);
		                                cu.setDate(date);
		                                // The new utilization is put into the rule's in-memory map
		                                // at once, so later dates in the same pass and later
		                                // callers see it.
		                                map.put(date, cu);
		                                numOfCommittable++;
		                                newOrUpdatedCreditUtilizationsNum++;
		                            }
		                            date = date.addDays(1);
		                            if (numOfCommittable >= COMMIT_BATCH_SIZE)
		                                break;
		                        }
		                        uow.commit();
		                        success = true;
		                        startDateInUOW = date;
		                    }catch(IdcOptimisticLockException ole){
		                        log.error("CUM.createCreditUtilizations - OptimisticLockException while creating credit utils. Retry : "+retryNum, ole);
		                        retryNum++;
		                        if (retryNum < 3)
		                            continue;
		                        log.info("CUM.createCreditUtilizations : OptimisticLockException maximum retry exceeded.");
		                        // After three optimistic-lock failures the thrown Exception leaves
		                        // the loops and is logged by the catch at the end of the method.
		                        throw new Exception();
		                    }
		                    catch (Exception e) {
		                        log.error("CUM.createCreditUtilizations - Exception while creating credit utils.", e);
		                        // Treating the error as success stops the inner retry loop.
		                        // The start date is moved past the end date so that the outer
		                        // loop stops and the remaining dates are not created in this call.
		                        success = true;
		                        startDateInUOW = endSettlementDate.addDays(1);
		                    }
		                }
		            }
		            // If anything was created or reactivated, the rule is refreshed and updated,
		            // and the transients of the rule set are reset so that cached rule data picks
		            // up the new utilizations.
		            if(newOrUpdatedCreditUtilizationsNum > 0){
		                creditLimitRule = (CreditLimitRule)session.refreshObject(creditLimitRule);
		                UnitOfWork uow = session.acquireUnitOfWork();
		                uow.addReadOnlyClasses(getReadOnlyClasses());
		                creditLimitRule = (CreditLimitRule)uow.registerObject(creditLimitRule);
		                CreditLimitRuleSetC clrs = (CreditLimitRuleSetC)CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
		                clrs.resetTransients();
		                creditLimitRule.update();
		                uow.commit();
		            }
		        }
		        else if (creditLimitRule instanceof SingleCreditLimitRule) {
		            SingleCreditLimitRule singleClr = (SingleCreditLimitRule)creditLimitRule;
		            // Only one utilization is created for a single rule, and only when none is
		            // attached yet.
		            if (singleClr.getCreditUtilization() == null) {
		            	UnitOfWork uow = session.acquireUnitOfWork();
		                uow.addReadOnlyClasses(getReadOnlyClasses());
		                singleClr = (SingleCreditLimitRule) uow.registerObject(singleClr);
		                CreditUtilization cu = CreditLimitFactory.newCreditUtilization();
		                cu = (CreditUtilization) uow.registerObject(cu);
		                cu.setNamespace(creditLimitRule.getNamespace());
		                cu.setCreditLimitRule(creditLimitRule);
		                singleClr.setCreditUtilization(cu);
		                uow.commit();
		            }
		        }
	        }
        }
    	catch(Exception e){
    		log.error("CUM.createCreditUtilizations.Error -  while creating credit utilizations.",e);
    	}
        if(watch != null) watch.stopAndLog();
        return null;
    }

    private static Vector getReadOnlyClasses() {
    	return readOnlyClasses;
   	}

    private static void setReadOnlyClasses() {
        readOnlyClasses.add(CreditLimitRuleSetC.class);
        readOnlyClasses.add(CreditLimitClassificationC.class);
        readOnlyClasses.add(CreditLimitWorkflowStateC.class);
        readOnlyClasses.add(CounterpartyCreditLimitRuleC.class);
        readOnlyClasses.add(UserC.class);
        readOnlyClasses.add(OrganizationC.class);
        readOnlyClasses.add(NamespaceC.class);
        readOnlyClasses.add(StateC.class);
        readOnlyClasses.add(TradingPartyC.class);
        readOnlyClasses.add(LegalEntityC.class);
        readOnlyClasses.add(FXPaymentParametersC.class);
        readOnlyClasses.add(FXLegC.class);
        readOnlyClasses.add(WorkflowStateMapC.class);
        readOnlyClasses.add(FXMarketDataSetC.class);
    }

    private static Vector getCreditLimitBalanceUpdateReadOnlyClasses() {
        return creditLimitBalanceUpdateReadOnlyClasses;

    }

    private static void setCreditLimitBalanceUpdateReadOnlyClasses(){
        // The balance-update set is built from the general read-only set, so setReadOnlyClasses
        // must run first. The static block calls them in that order.
        creditLimitBalanceUpdateReadOnlyClasses.addAll(getReadOnlyClasses());
        creditLimitBalanceUpdateReadOnlyClasses.add(CreditUtilizationC.class);
    }

    private Expression getCreditUtilizationEarlierThanDateExpression(CreditLimitRuleSet clrs, TradingParty creditCpty, IdcDate settlementDate) {
        ExpressionBuilder eb = new ExpressionBuilder();
            Expression clrsExpr = eb.get("creditLimitRule").get("ruleParent").get("ruleSet").equal(clrs);
            // The comparison is strict, so utilizations dated on the settlement date itself are
            // kept.
            Expression settlementDateExpr = eb.get("date").lessThan(settlementDate.asSqlDate());
        Expression expr= clrsExpr.and(settlementDateExpr);
        if (creditCpty != null) {
            expr = expr.and(eb.get("creditLimitRule").get("ruleParent").getField("cptyId").equal(creditCpty.getObjectID()));
        }
        return expr;
    }

    private Expression getSingleCreditUtilizationExpressionForCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cclr) {
        ExpressionBuilder eb = new ExpressionBuilder();
            Expression activeCUExpr = eb.get("status").equal('A');
            Expression activeCLRExpr = eb.get("creditLimitRule").get("ruleParent").equal(cclr);
	        // Single utilizations are chosen by the rule short name "GrossNotional", not by rule
	        // type.
	        Expression singleCLRExpr = eb.get("creditLimitRule").get("shortName").equal("GrossNotional");
	    return activeCUExpr.and(activeCLRExpr).and(singleCLRExpr);
    }

    private Expression getSingleCreditUtilizationExpressionForTradingParty(CreditLimitRuleSet clrs, TradingParty creditCpty) {
        ExpressionBuilder eb = new ExpressionBuilder();
            Expression activeCUExpr = eb.get("status").equal('A');
                Expression activeCLRExpr = eb.get("creditLimitRule").get("status").equal('A');
                Expression singleCLRExpr = eb.get("creditLimitRule").get("shortName").equal("GrossNotional");
            Expression expr = activeCUExpr.and(activeCLRExpr).and(singleCLRExpr);
        if (creditCpty != null) {
                Expression tpExpr = eb.get("creditLimitRule").get("ruleParent").getField("cptyId").equal(creditCpty.getObjectID());
                expr = expr.and(tpExpr);
        }
        else {
                Expression clrsExpr = eb.get("creditLimitRule").get("ruleParent").get("ruleSet").equal(clrs);
                expr = expr.and(clrsExpr);
        }
        return expr;
    }

    private Expression getDailyCreditUtilizationExpressionForCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cclr) {
        ExpressionBuilder eb = new ExpressionBuilder();
            Expression activeCUExpr = eb.get("status").equal('A');
            Expression activeCLRExpr = eb.get("creditLimitRule").get("ruleParent").equal(cclr);
            Expression dateExpr = eb.get("date").notNull();
            // Only daily utilizations that have at least one event are chosen, since those are the
            // only ones whose amounts need rebuilding.
            Expression eventsExistsExpr = eb.anyOf("creditUtilizationEvents").get("objectID").greaterThan(0);
        Expression expr = activeCUExpr.and(activeCLRExpr).and(dateExpr).and(eventsExistsExpr);
        return expr;
    }

    private Expression getDailyCreditUtilizationExpressionForTradingParty(CreditLimitRuleSet clrs, TradingParty creditCpty) {
        ExpressionBuilder eb = new ExpressionBuilder();
            Expression activeCUExpr = eb.get("status").equal('A');
                Expression activeCLRExpr = eb.get("creditLimitRule").get("status").equal('A');
            Expression dateExpr = eb.get("date").notNull();
            Expression eventsExistsExpr = eb.anyOf("creditUtilizationEvents").get("objectID").greaterThan(0);
            Expression expr = activeCUExpr.and(activeCLRExpr).and(dateExpr).and(eventsExistsExpr);
        if (creditCpty != null) {
                Expression tpExpr = eb.get("creditLimitRule").get("ruleParent").getField("cptyId").equal(creditCpty.getObjectID());
                expr = expr.and(tpExpr);
        }
        else {
                Expression clrsExpr = eb.get("creditLimitRule").get("ruleParent").get("ruleSet").equal(clrs);
                expr = expr.and(clrsExpr);
        }
        return expr;
    }

    private Expression getCreditUtilizationEarlierThanDateExpressionForCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cclr, IdcDate settlementDate) {
        ExpressionBuilder eb = new ExpressionBuilder();
            Expression cclrExpr = eb.get("creditLimitRule").get("ruleParent").equal(cclr);
            Expression settlementDateExpr = eb.get("date").lessThan(settlementDate.asSqlDate());
        Expression expr = cclrExpr.and(settlementDateExpr);
        return expr;
    }

    private Collection<CreditUtilization> getDailyCreditUtilizations(Expression expr) {
        Collection<CreditUtilization> creditUtilsList = new ArrayList<>(100);
        try{
            Session session = PersistenceFactory.newSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(DailyCreditUtilization.class);
            raq.setSelectionCriteria(expr);
        creditUtilsList.addAll( (Collection)session.executeQuery(raq));
        }catch(PersistenceException pe){
            log.error("CUM.getCreditUtilizations.Error - while querying the credit utilizations", pe);
        }
        return creditUtilsList;
    }

    /**
     * Deletes settled credit utilization events in batches of 500.
     * @param businessDate
     * @return CreditWorkflowMessage
     */
    public CreditWorkflowMessage deleteSettledCreditUtilizationEvents(IdcDate businessDate, int batchCount, boolean disableJMSSend, CreditFunctor functor) {
    	long t0 = System.currentTimeMillis();
        log.info("CUM.deleteSettledCreditUtilizationEvents : Start deleting old credit events. Date="+businessDate);
        int num = 0;
        int totalRemoved = 0;
        int completedBatchCount = 0;
        CursoredStream cursor = null;
        try{
            Session session = PersistenceFactory.newSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(CreditUtilizationEventC.class);
            raq.useCursoredStream(JUMBO_COMMIT_BATCH_SIZE, JUMBO_COMMIT_BATCH_SIZE);
            raq.setSelectionCriteria(getSettledCreditUtilizationEventsExpression(businessDate));
            cursor = (CursoredStream) session.executeQuery(raq);
            Collection<CreditUtilizationEvent> cues = null;
            while (!cursor.atEnd()) {
                // The enable checks run only at the start of each batch, so a config change takes
                // effect at the next batch boundary.
                if (num == 0){
                    cues = new ArrayList<>(JUMBO_COMMIT_BATCH_SIZE);
                    if((functor != null && !functor.isEnabled()) || !creditAdminConfigMBean.isRemoveCreditEnabled()){
                        log.info("CUM.deleteSettledCreditUtilizationEvents : Skipping further deletion due to config change. functor="+functor+",creditAdminConfigMBean.isRemoveCreditEnabled="+creditAdminConfigMBean.isRemoveCreditEnabled());
                        break;
                    }
                }
                cues.add((CreditUtilizationEvent)cursor.read());
                num++;
                totalRemoved++;
                if (num >= JUMBO_COMMIT_BATCH_SIZE) {
                	deleteSettledCreditUtilizationEventsCollection(session, cues, disableJMSSend);
                    num = 0;
                    cursor.releasePrevious();
                    completedBatchCount++;
                    log.info("CUM.deleteSettledCreditUtilizationEvents : totalRemoved="+totalRemoved+",batchNum="+completedBatchCount);
                }
                // Stops after batchCount full batches, for example 3 batches of 500 removes at
                // most 1500 events.
                if(completedBatchCount >= batchCount){
                    log.info("CUM.deleteSettledCreditUtilizationEvents : Specified batches of execution completed.");
                    break;
                }
            }
            if (num > 0) {
                deleteSettledCreditUtilizationEventsCollection(session, cues, disableJMSSend);
            }
            if(log.isInfoEnabled()) log.info("CUM.deleteSettledCreditUtilizationEvents : Removed count="+totalRemoved+",businessDate="+businessDate);
            cursor.close();
        }catch(Exception ue){
            log.error("CUM.deleteSettledCreditUtilizationEvents : businessDate="+businessDate, ue);
        }finally{
        	if (cursor != null) {
        		cursor.close();
          }

        }
        log.info("CUM.deleteSettledCreditUtilizationEvents : End deleting old credit events. Date="+businessDate+",totalRemoved="+totalRemoved+" took ms="+(System.currentTimeMillis()-t0));
        return null;
    }

    private Expression getSettledCreditUtilizationEventsExpression(IdcDate settlementDate) {
        ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("settlementDate").lessThan(settlementDate.asSqlDate());
            return expr;
    }

    /**
     * After three optimistic-lock failures the batch is abandoned with only a log line, and the
     * caller goes on with the next batch.
     */
    private CreditWorkflowMessage deleteSettledCreditUtilizationEventsCollection(Session session, Collection<CreditUtilizationEvent> cues, boolean disableJMSSend) {
    	int retryNum = 0;
    	boolean success = false;
    	while (!success) {
    		try {
    			UnitOfWork uow = session.acquireUnitOfWork();
    			uow.addReadOnlyClasses(getReadOnlyClasses());
                // Utilizations are made read-only so that deleting events never writes to their
                // parent utilization rows.
                uow.addReadOnlyClass(CreditUtilizationC.class);
                if(disableJMSSend)
                    uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
                for (CreditUtilizationEvent cue:cues) {
    			    if (retryNum > 0)
    			        cue = (CreditUtilizationEvent) uow.refreshObject(cue);
			    	if (cue != null) {
			    		cue = (CreditUtilizationEvent) uow.registerObject(cue);
			    		uow.deleteObject(cue);
			    	}
    			}
    			uow.commit();
                success = true;
    		}catch(IdcOptimisticLockException ole){
                retryNum++;
                if (retryNum < 3) {
                	continue;
                }
                log.info("CUM.deleteSettledCreditUtilizationEventsCollection : OptimisticLockException maximum retry exceeded.");
            }
    		success = true;
    	}
    	return null;
    }

    /**
     * Deletes daily credit utilizations which are settled in batches of 500.
     * @param businessDate
     * @return CreditWorkflowMessage
     */
    public CreditWorkflowMessage deleteSettledDailyCreditUtilizations(IdcDate businessDate, int batchCount, boolean disableJMSSend, CreditFunctor functor) {
    	long t0 = System.currentTimeMillis();
        log.info("CUM.deleteSettledDailyCreditUtilizations : Start deleting old credit events. Date="+businessDate);
        int num = 0;
        int totalRemoved = 0;
        int completedBatchCount = 0;
        CursoredStream cursor = null;
        try{
            Session session = PersistenceFactory.newSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(DailyCreditUtilizationC.class);
            raq.useCursoredStream(JUMBO_COMMIT_BATCH_SIZE, JUMBO_COMMIT_BATCH_SIZE);
            raq.setSelectionCriteria(getSettledDailyCreditUtilizationExpression(businessDate));
            cursor = (CursoredStream) session.executeQuery(raq);
            Collection<DailyCreditUtilization> cus = null;
            while (!cursor.atEnd()) {
                if (num == 0){
                    cus = new ArrayList<>(JUMBO_COMMIT_BATCH_SIZE);
                    if((functor != null && !functor.isEnabled()) || !creditAdminConfigMBean.isRemoveCreditEnabled()){
                        log.info("CUM.deleteSettledDailyCreditUtilizations : Skipping further deletion due to config change. functor="+functor+",creditAdminConfigMBean.isRemoveCreditEnabled="+creditAdminConfigMBean.isRemoveCreditEnabled());
                        break;
                    }
                }
                cus.add((DailyCreditUtilization)cursor.read());
                num++;
                totalRemoved++;
                if (num >= JUMBO_COMMIT_BATCH_SIZE) {
                	deleteSettledDailyCreditUtilizationCollection(session, cus, disableJMSSend);
                    num = 0;
                    cursor.releasePrevious();
                    completedBatchCount++;
                    log.info("CUM.deleteSettledDailyCreditUtilizations : totalRemoved="+totalRemoved+",batchNum="+completedBatchCount);
                }
                // The check here is strictly greater, so one more full batch runs than for events.
                // For example, a batchCount of 3 removes up to 4 × 500 = 2000 utilizations.
                if(completedBatchCount > batchCount){
                    log.info("CUM.deleteSettledDailyCreditUtilizations : Specified batches of execution completed.");
                    break;
                }
            }
            if (num > 0) {
            	deleteSettledDailyCreditUtilizationCollection(session, cus, disableJMSSend);
            }
            if(log.isInfoEnabled()) log.info("CUM.deleteSettledDailyCreditUtilizations : Removed count="+totalRemoved+",businessDate="+businessDate);
            cursor.close();
        }catch(Exception ue){
            log.error("CUM.deleteSettledDailyCreditUtilizations : businessDate="+businessDate, ue);
        }finally{
        	if (cursor != null) {
        		cursor.close();
          }
        }
        log.info("CUM.deleteSettledDailyCreditUtilizations : End deleting old credit utils. Date="+businessDate+",totalRemoved="+totalRemoved+" took ms="+(System.currentTimeMillis()-t0));
        return null;
    }

    public CreditWorkflowMessage checkPortfolioCredit(NettingPortfolio np) {
        return CreditLimitSubscriptionManagerC.getInstance().checkPortfolioCredit(np);
    }

    /**
     * Checks credit for a multi-leg FX trade.
     * 
     * @param trade trade to be checked for credit
     * @param takerLe taker LE of the trade
     * @param makerLe maker LE of the trade
     * @return CreditWorkflowMessage
     */
    public CreditWorkflowMessage checkMultiLegFXTradeCredit(FXTrade trade, LegalEntity takerLe, LegalEntity makerLe){
        return CreditLimitSubscriptionManagerC.getInstance().checkMultiLegFXTradeCredit(trade, takerLe, makerLe);
    }
    
    private Expression getSettledDailyCreditUtilizationExpression(IdcDate settlementDate) {
        ExpressionBuilder eb = new ExpressionBuilder();
        Expression expr = eb.get("date").lessThan(settlementDate.asSqlDate());
        return expr;
    }

    private CreditWorkflowMessage deleteSettledDailyCreditUtilizationCollection(Session session, Collection<DailyCreditUtilization> cus, boolean disableJMSSend) {
    	int retryNum = 0;
    	boolean success = false;
    	while (!success) {
    		try {
    			UnitOfWork uow = session.acquireUnitOfWork();
    			uow.addReadOnlyClasses(getReadOnlyClasses());
                if(disableJMSSend)
                    uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
                for (DailyCreditUtilization cu:cus) {
    			    if (retryNum > 0)
    			        cu = (DailyCreditUtilization) uow.refreshObject(cu);
			    	if (cu != null) {
			    		cu = (DailyCreditUtilization) uow.registerObject(cu);
			    		uow.deleteObject(cu);
			    	}
    			}
    			uow.commit();
                success = true;
    		}catch(IdcOptimisticLockException ole){
                retryNum++;
                if (retryNum < 3) {
                	continue;
                }
                log.info("CUM.deleteSettledDailyCreditUtilizationCollection : OptimisticLockException maximum retry exceeded.");
            }
    		success = true;
    	}
    	return null;
    }
}
