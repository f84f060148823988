package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Map;

/**
 * The <code>Organizations</code> who wish to periodically reset or reinitiate their credit utilization will use the
 * <code>CreditLimitRuleService</code> interface.  It provides additional functionality that allows for credit
 * utilization to be reset or rebuilt based on specific circumstances.
 */
public interface CreditLimitRuleService extends CreditLimitService {

    /**
     * Resets credit utilization for the supplied trading party.
     *
     * @param le  The legal entity which the trading party represents.
     * @param org The organization which owns the trading party.
     * @param tp  The trading party.
     * @return A <code>CreditWorkflowMessage</code> providing any possible errors.
     */
    CreditWorkflowMessage resetCreditUtilizations(LegalEntity le, Organization org, TradingParty tp);

    /**
     * Create the credit utilizations for a trading party.
     *
     * @param le                   The legal entity which the trading party represents.
     * @param tpOrg                The organization which owns the trading party.
     * @param tp                   The trading party populated with the credit limit set
     * @param startSettlementDate  The settlement date to start rebuilding from.
     * @param endSettlementDate    The settlement date to end rebuilding from.
     * @return A <code>CreditWorkflowMessage</code> providing any possible errors.
     */
    CreditWorkflowMessage createCreditUtilizations(LegalEntity le, Organization tpOrg, TradingParty tp, IdcDate startSettlementDate, IdcDate endSettlementDate);

    /**
     * Remove the credit utilizations for a trading party.
     *
     * @param le                   The legal entity which the trading party represents.
     * @param tpOrg                The organization which owns the trading party.
     * @param tp                   The trading party that will be updated.
     * @param settlementDate       The settlement date corresponding to the credit utilizations.
     * @return A <code>CreditWorkflowMessage</code> providing any possible errors.
     */
    CreditWorkflowMessage removeCreditUtilizations(LegalEntity le, Organization tpOrg, TradingParty tp, IdcDate settlementDate);

    /**
     * Removes only the Current event, Current usage and Previous Usage.
     * This is used in the CachePurgeJob when the trade is not found in TradeManager.
     *
     * @param le                   The legal entity which the trading party represents.
     * @param tpOrg                The organization which owns the trading party.
     * @param tp                   The trading party.
     * @param settlementDate       The settlement date corresponding to the credit utilizations.
     * @return A <code>CreditWorkflowMessage</code> providing any possible errors.
     */
    CreditWorkflowMessage removeCreditUtilizationEvents(LegalEntity le, Organization tpOrg, TradingParty tp, IdcDate settlementDate);

    /**
     * Reevaluate the credit utilization events on supplied trading party.
     *
     * @param le           The legal entity which the trading party represents.
     * @param tpOrg        The organization which owns the trading party.
     * @param tp           The trading party.
     * @param businessDate The business date
     * @return A <code>CreditWorkflowMessage</code> providing any possible errors.
     */
     CreditWorkflowMessage reevaluateCreditUtilizationEvents(LegalEntity le, Organization tpOrg, TradingParty tp, IdcDate businessDate);

    /**
     * Publish message to re build entire cache for the credit limit entity
     *
     * @param creditCpty        The credit counterparty trading party.
     * @param creditProviderOrg The organization which owns the trading party.
     * @param creditCptyOrg     The organization of the credit counterparty.
     * @param jmsCriteria       The jms properties
     * @return A <code>CreditWorkflowMessage</code> providing any possible errors.
     */
    CreditWorkflowMessage sendCreditUtilizationUpdate(final TradingParty creditCpty,
                                              final Organization creditProviderOrg,
                                              final Organization creditCptyOrg,
                                              final Map jmsCriteria );

}
