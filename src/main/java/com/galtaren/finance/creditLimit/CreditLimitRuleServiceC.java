package com.galtaren.finance.creditLimit;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationMBean;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Map;

/**
 * The implementation class for <code>CreditLimitRuleService</code>.
 */
public class CreditLimitRuleServiceC
    implements CreditLimitRuleService {

    // event triggered to take the reserve credit
    protected static final String TAKE_RESERVE_CREDIT_EVENT_NAME = "TakeReserve";

    // event triggered to notify about credit modifications
    public static final String CREDIT_LIMIT_MODIFIED_EVENT_NAME = "Modified";

    /**
     * Volatile so that the double-checked lazy initialisation publishes a fully built manager to
     * other threads.
     */
    private volatile CreditWorkflowManagerC creditWorkflowManager;

    /**
     * Creates a new instance providing a <code>null</code> organization indicating
     * that it should be used in conjunction with organization managers.
     */
    public CreditLimitRuleServiceC() {
    }

    /**
     * Provides an organization.
     *
     * @return <code>null</code>
     */
    @Override
    public Organization getOrganization() {
        // Returns null because this service is not bound to one organization; callers pass the
        // organization on each call.
        return null;
    }

    /**
     * Reserves credit based on a quote.
     */
    @Override
    public CreditWorkflowMessage reserveCredit(Entity creditAction, LegalEntity le, Organization org,
                                               TradingParty tradingParty) {
        // All workflow calls go through the lazily created manager, so the credit configuration is
        // read on first use.
        return getCreditWorkflowManager().reserveCredit(creditAction, le, org, tradingParty);
    }

    /**
     * Removes previously reserved credit based on a quote.
     */
    @Override
    public CreditWorkflowMessage undoReserve(Entity creditAction, LegalEntity le, Organization org,
                                             TradingParty tradingParty) {
        return getCreditWorkflowManager().undoReserve(creditAction, le, org, tradingParty);
    }

    /**
     * Takes credit based on a trade.
     */
    @Override
    public CreditWorkflowMessage takeCredit(Trade trade, LegalEntity le, Organization org, TradingParty tradingParty) {
        return getCreditWorkflowManager().takeCredit(trade, le, org, tradingParty);
    }

    /**
     * Removes credit based on a trade.
     */
    @Override
    public CreditWorkflowMessage undoCredit(Trade trade, LegalEntity le, Organization org, TradingParty tradingParty) {
        return getCreditWorkflowManager().undoCredit(trade, le, org, tradingParty);
    }

    /**
     * Updates credit based on a trade.
     */
    @Override
    public CreditWorkflowMessage updateCredit(Trade trade, LegalEntity le, Organization org, TradingParty newTradingParty) {
        return getCreditWorkflowManager().updateCredit(trade, le, org, newTradingParty);
    }

    /**
     * Throws an exception since there is no add to credit.
     */
    @Override
    public CreditWorkflowMessage addCredit(Trade trade, LegalEntity le, Organization org, TradingParty tp) {
        // Always throws; callers must use takeCredit instead.
        throw new IdcRuntimeException(new UnsupportedOperationException("Add credit is not supported"));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.finance.creditLimit.CreditLimitService#takeReserve(com.galtaren.persistence.Entity,
     * com.galtaren.finance.trade.Trade, com.galtaren.finance.counterparty.LegalEntity, com.galtaren.user.Organization,
     * com.galtaren.finance.counterparty.TradingParty)
     */
    @Override
    public CreditWorkflowMessage takeReserve(Entity creditAction, Trade trade, LegalEntity le, Organization org,
                                             TradingParty tradingParty) {
        return getCreditWorkflowManager().takeReserve(creditAction, trade, le, org, tradingParty);
    }

    /**
     * Checks credit based on an order, quote, or trade.
     */
    @Override
    public CreditWorkflowMessage checkCredit(Entity creditEntity, LegalEntity le, Organization org,
                                             TradingParty tradingParty) {
        return getCreditWorkflowManager().checkCredit(creditEntity, le, org, tradingParty);
    }

    /**
     * Returns the credit utilizations associated with the specified entities.
     */
    @Override
    public Collection<CreditUtilization> getCreditUtilizations(LegalEntity le, Organization org, TradingParty tradingParty,
                                                               IdcDate settlementDate) {
        // Delegates with a fixed final argument of 3.
        return CreditUtilizationManagerC.getInstance()
            .getCreditUtilizations(le, org, tradingParty, settlementDate, 3);
    }

    /**
     * Returns the credit utilizations associated with the specified entities.
     */
    @Override
    public Collection<CreditUtilization> getCreditUtilizations(LegalEntity le, Organization org,
                                                               TradingParty tradingParty, IdcDate startDate, IdcDate endDate) {
        return CreditUtilizationManagerC.getInstance()
            .getCreditUtilizations(le, org, tradingParty, startDate, endDate);
    }

    /**
     * Processes a credit workflow message.
     */
    @Override
    public void perform(CreditWorkflowMessage creditWorkflowMessage) {
        getCreditWorkflowManager().perform(creditWorkflowMessage);
    }

    /**
     * Resets the credit utilization for the supplied trading party.
     */
    @Override
    public CreditWorkflowMessage resetCreditUtilizations(LegalEntity le, Organization org, TradingParty tradingParty) {
        // Utilization maintenance goes straight to the CreditUtilizationManagerC singleton, not to
        // the workflow manager.
        return CreditUtilizationManagerC.getInstance().resetCreditUtilizations(le, org, tradingParty);
    }

    /**
     * Create the credit utilizations for a trading party.
     */
    @Override
    public CreditWorkflowMessage createCreditUtilizations(LegalEntity le, Organization tpOrg,
                                                          TradingParty tp, IdcDate startSettlementDate, IdcDate endSettlementDate) {
        return CreditUtilizationManagerC.getInstance().createCreditUtilizations(
            le, tpOrg, tp, startSettlementDate, endSettlementDate);
    }

    /**
     * Remove the credit utilizations for a trading party.
     */
    @Override
    public CreditWorkflowMessage removeCreditUtilizations(LegalEntity le, Organization tpOrg, TradingParty tp, IdcDate settlementDate) {
        return CreditUtilizationManagerC.getInstance().removeCreditUtilizations(le, tpOrg, tp, settlementDate);
    }

    /**
     * Removes only the Current event, Current usage and Previous Usage.
     * This is used in the CachePurgeJob when the trade is not found in TradeManager.
     */
    @Override
    public CreditWorkflowMessage removeCreditUtilizationEvents(LegalEntity le, Organization tpOrg,
                                                               TradingParty tp, IdcDate settlementDate) {
        return CreditUtilizationManagerC.getInstance().removeCreditUtilizationEvents(le, tpOrg, tp, settlementDate);
    }

    /**
     * Reevaluate the credit utilization events on supplied trading party.
     */
    @Override
    public CreditWorkflowMessage reevaluateCreditUtilizationEvents(LegalEntity le, Organization tpOrg, TradingParty tp, IdcDate businessDate) {
        return CreditUtilizationManagerC.getInstance().reevaluateCreditUtilizationEvents(le, tpOrg, tp, businessDate);
    }

    /**
     * Publish message to re build entire cache for the credit limit entity
     */
    @Override
    public CreditWorkflowMessage sendCreditUtilizationUpdate(final TradingParty creditCpty,
                                                             final Organization creditProviderOrg,
                                                             final Organization creditCptyOrg,
                                                             final Map jmsCriteria) {
        // Passes null as the final argument to the manager.
        return getCreditWorkflowManager().sendCreditUtilizationUpdate(creditCpty, creditProviderOrg,
                                                                      creditCptyOrg, jmsCriteria, null);
    }

    /**
     * Applies credit for the specified trade between two legal entities. The actual
     * methodology used is pluggable and is retrieved from the credit methodology cache.
     * If the trade is a cross-invoice trade, the methodology configured on the cache must
     * be a credit line based methodology.
     * The result of the operation is provided through the returned credit workflow message.
     */
    @Override
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        return getCreditWorkflowManager().takeBilateralCredit(le1, le2, trade);
    }

    /**
     * Applies credit for the specified trade between two legal entities, indicating whether
     * utilization beyond the available credit limit is allowed. The suspended status is checked.
     * The result of the operation is provided through the returned credit workflow message.
     */
    @Override
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade, boolean excessCreditUtilizationAllowed) {
        // This overload always checks the suspended status.
        return getCreditWorkflowManager().takeBilateralCredit(le1, le2, trade, excessCreditUtilizationAllowed, true);
    }

    /* (non-Javadoc)
    * @see CreditLimitService#takeBilateralCredit(LegalEntity, LegalEntity, Trade, boolean, boolean)
    */
    @Override
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade,
                                                     boolean excessCreditUtilizationAllowed, boolean checkSuspendedStatus) {
        return getCreditWorkflowManager().takeBilateralCredit(le1, le2, trade, excessCreditUtilizationAllowed, checkSuspendedStatus);
    }

    /**
     * Removes credit for the specified trade between two legal entities. The actual
     * methodology used is pluggable and is retrieved from the credit methodology cache.
     * If the trade is a cross-invoice trade, the methodology configured on the cache must
     * be a credit line based methodology.
     * The result of the operation is provided through the returned credit workflow message.
     */
    @Override
    public CreditWorkflowMessage undoBilateralCredit(LegalEntity le1, LegalEntity le2, Trade trade) {
        return getCreditWorkflowManager().undoBilateralCredit(le1, le2, trade);
    }

    /**
     * Updates credit for the specified updated trade between two legal entities. The actual
     * methodology used is pluggable and is retrieved from the credit methodology cache.
     * If the trade is a cross-invoice trade, the methodology configured on the cache must
     * be a credit line based methodology.
     * The result of the operation is provided through the returned credit workflow message.
     */
    @Override
    public CreditWorkflowMessage updateBilateralCredit(LegalEntity le1, LegalEntity le2, Trade updatedTrade) {
        return getCreditWorkflowManager().updateBilateralCredit(le1, le2, updatedTrade);
    }

    /**
     * Updates credit utilization for the specified updated trade with the specified trading party.
     * The actual methodology used is pluggable and is retrieved from the credit methodology cache.
     * The result of the operation is provided through the returned credit workflow message.
     */
    @Override
    public CreditWorkflowMessage updateCreditUtilizationAmount(Trade updatedTrade, LegalEntity le, TradingParty tp) {
        return getCreditWorkflowManager().updateCreditUtilizationAmount(updatedTrade, le, tp);
    }

    /**
     * Updates credit utilization for the specified updated trade between two legal entities.
     * The actual methodology used is pluggable and is retrieved from the credit methodology cache.
     * If the trade is a cross-invoice trade, the methodology configured on the cache must
     * be a credit line based methodology. The result of the operation is provided through the
     * returned credit workflow message.
     */
    @Override
    public CreditWorkflowMessage updateBilateralCreditUtilizationAmount(LegalEntity le1, LegalEntity le2, Trade updatedTrade) {
        return getCreditWorkflowManager().updateBilateralCreditUtilizationAmount(le1, le2, updatedTrade);
    }

    /**
     * Updates credit for the specified original trade and its fill trades with the specified
     * trading party. The result of the operation is provided through the returned credit workflow message.
     */
    @Override
    public CreditWorkflowMessage updateMultiFillCredit(Trade parentTrade,
                                                       Collection<Trade> fillTrades, LegalEntity le, TradingParty updatedTradingParty) {
        return getCreditWorkflowManager().updateMultiFillCredit(parentTrade, fillTrades, le, updatedTradingParty);
    }

    /**
     * Updates the credit utilizations for the multi-fill case in bilateral trades.
     */
    @Override
    public CreditWorkflowMessage updateBilateralMultiFillCredit(LegalEntity le1, LegalEntity le2, Trade parentTrade,
                                                                Collection<Trade> fillTrades) {
        return getCreditWorkflowManager().updateBilateralMultiFillCredit(le1, le2, parentTrade, fillTrades);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// PRIVATE METHODS ///////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private CreditWorkflowManagerC getCreditWorkflowManager() {
        // Fast path with no lock once the manager exists.
        if (creditWorkflowManager == null) {
            synchronized (this) {
                // Checked again under the lock so that two racing threads cannot both build a
                // manager.
                if (creditWorkflowManager == null) {
                    // Assigned only after it is fully configured, so other threads never see a
                    // partly set-up manager.
                    creditWorkflowManager = initCreditWorkflowManager();
                }
            }
        }
        return creditWorkflowManager;
    }

    private CreditWorkflowManagerC initCreditWorkflowManager() {
        CreditWorkflowManagerC mgr = new CreditWorkflowManagerC();
        CreditConfigurationMBean creditConfigMBean = CreditConfigurationFactory.getCreditConfigurationMBean();
        // The JMS destination is set from the credit configuration on every initialisation.
        mgr.setJMSDestinationForCreditUtilizationUpdates(creditConfigMBean.getJmsDestinationCreditUtilizationUpdates());
        Boolean allowExcessCreditUtilization = creditConfigMBean.isAllowExcessCreditUtilization();
        // A null setting leaves the manager's own default for excess utilization in place.
        if (allowExcessCreditUtilization != null) {
            mgr.setExcessCreditUtilizationAllowed(allowExcessCreditUtilization);
        }
        // Suppression is configured for two events, USE and TakeReserve; null keeps the manager
        // default.
        Boolean suppressTakeCreditFailure = creditConfigMBean.isSuppressCreditActionFailure(CreditMessageEvent.USE.getName());
        if (suppressTakeCreditFailure != null) {
            mgr.setSuppressCreditActionFailure(CreditMessageEvent.USE.getName(), suppressTakeCreditFailure);
        }
        Boolean suppressTakeReserveFailure = creditConfigMBean.isSuppressCreditActionFailure(TAKE_RESERVE_CREDIT_EVENT_NAME);
        if (suppressTakeReserveFailure != null) {
            mgr.setSuppressCreditActionFailure(TAKE_RESERVE_CREDIT_EVENT_NAME, suppressTakeReserveFailure);
        }
        return mgr;
    }
}
