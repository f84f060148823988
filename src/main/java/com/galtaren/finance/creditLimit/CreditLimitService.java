package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * Defines the behavior associated with managing credit.
 *
 */
public interface CreditLimitService {
    
    /**
     * Returns the organization this credit service acts for; the interface itself places no other
     * rule on the value.
     */
    public Organization getOrganization();
    
    /**
     * Initiates the Credit workflow to check/reserve Credit to facilitate a
     * quote response.
     * @param entity the entity for the check/reserve.
     * @param ple the providing entity
     * @param eo the organization using credit
     * @param tp the counterparty
     * @return a CreditWorkflowMessage with the methods to check the check/reserve
     * status.
     */
    public CreditWorkflowMessage reserveCredit(Entity entity, LegalEntity ple, Organization eo, TradingParty tp);
    
    /**
     * Initiates the Credit workflow to cancel a Credit reservation.
     * @param entity the entity for which to undo the reservation
     * @param ple the providing entity
     * @param eo the organization using credit
     * @param tp the counterparty
     * @return a CreditWorkflowMessage with methods to indicate the workflow
     * message status.
     */
    public CreditWorkflowMessage undoReserve(Entity entity, LegalEntity ple, Organization eo, TradingParty tp);
    
    /**
     * Initiates the Credit workflow to take Credit for a specified trade.
     * @param trade the trade for which to take credit
     * @param ple the providing entity
     * @param eo the organization using credit
     * @param tp the counterparty
     * @return a CreditWorkflowMessage with methods to indicate the workflow status.
     */
    public CreditWorkflowMessage takeCredit(Trade trade, LegalEntity ple, Organization eo, TradingParty tp);
    
    /**
     * Initiates the Credit workflow to undo the taking of Credit for
     * a specified trade.
     * @param trade the trade for which to undo credit
     * @param ple the providing entity
     * @param eo the organization using credit
     * @param tp the counterparty
     * @return a CreditWorkflowMessage with methods to indicate the workflow status.
     */
    public CreditWorkflowMessage undoCredit(Trade trade, LegalEntity ple, Organization eo, TradingParty tp);
    
    /**
     * This method should be called whenever an existing trade is updated (e.g., purchase
     * amount).
     * @param trade the trade to update
     * @param ple the providing entity
     * @param eo the organization using credit
     * @param tp the counterparty
     * @return a CreditWorkflowMessage with methods to indicate the workflow status
     */
    public CreditWorkflowMessage updateCredit(Trade trade, LegalEntity ple, Organization eo, TradingParty tp);
    
    /**
     * Adds a trade to the credit limits, similar to take Credit, but done outside of a quote + request
     * flow.
     *
     * @param trade the trade to add
     * @param ple the providing entity
     * @param eo the organization using credit
     * @param tp the counterparty
     * @return workflow msg regarding this CU add
     */
    public CreditWorkflowMessage addCredit(Trade trade, LegalEntity ple, Organization eo, TradingParty tp);

    /**
     * Initiates the workflow to take Credit by moving the reserved amount from one
     * credit line usage to another. This is analogous to undo reserve + reserve.
     * @param entity the reserving entity
     * @param trade the trade which has the actual CU to be used
     * @param ple the providing entity
     * @param eo the organization using credit
     * @param tp the counterparty
     * @return the status of the operation
     */
    public CreditWorkflowMessage takeReserve(Entity entity, Trade trade, LegalEntity ple, Organization eo, TradingParty tp);
    
    /**
     * Initiates a hard credit check using the requested quote amount.
     * @param entity a quote or a request.
     * @param ple the providing entity
     * @param eo the accessing entity
     * @param tp the counterparty
     * @return the status of the operation
     */
    public CreditWorkflowMessage checkCredit(Entity entity, LegalEntity ple, Organization eo, TradingParty tp);
    
    /**
     * Return collection of outstanding credit utilizations for this
     * entity's legal entity and counterparty.
     * @param legalEntity the LegalEntity for which to retrieve credit
     * utilizations.
     * @param foFromDate the date as of which the credit utilizations are to be
     * displayed.
     * @return the collection of outstanding credit utilizations.
     */
    Collection getCreditUtilizations(LegalEntity legalEntity, Organization player, TradingParty counterparty, IdcDate foFromDate);
    
    /**
     * Return collection of outstanding credit utilizations for this
     * entity's legal entity and counterparty.
     * @param legalEntity the LegalEntity for which to retrieve credit
     * utilizations.
     * @param foFromDate the FX spot date as of which the credit utilizations are to be
     * displayed.
     * @param foToDate the FX spot date until which the credit utilizations are to be
     * displayed.
     * @return the collection of outstanding credit utilizations.
     */
    Collection getCreditUtilizations(LegalEntity legalEntity, Organization player,
                                    TradingParty tp, IdcDate foFromDate, IdcDate foToDate);

    /**
     * Perform a credit workflow.
     * @param workflowMessage a Credit workflow message.
     */
    public void perform(CreditWorkflowMessage workflowMessage);
    
    /**
     * This method computes the credit currency amount for a trade using the provider LegalEntity's 
     * credit currency pair and passing the FX Forward rate via the Request and 
     * Trade objects.
     */
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity ple, LegalEntity cple, Trade trade);

    /**
     * Takes bilateral credit; the boolean parameter indicates whether the trade is being dealt.
     *  
     * @param ple the providing entity
     * @param cple the counterparty entity
     * @param trade the trade
     * @param isDealing whether the trade is being dealt
     */
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity ple, LegalEntity cple, Trade trade, boolean isDealing);
    
    /**
     * @param ple the providing entity
     * @param cple the counterparty entity
     * @param trade the trade
     * @param isDealing whether the trade is being dealt
     * @param isSplitTrade whether the trade is a split trade
     */
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity ple, LegalEntity cple, Trade trade, boolean isDealing, boolean isSplitTrade);

    /**
     * Given a bilateral credit relationship you can undo a trade
     * @param ple the providing entity
     * @param cple the counterparty entity
     * @param trade the trade to undo
     */
    public CreditWorkflowMessage undoBilateralCredit(LegalEntity ple, LegalEntity cple, Trade trade);
    
    /**
     * This method computes the credit currency amount for a trade using the provider LegalEntity's 
     * credit currency pair and passing the FX Forward rate via the Request and 
     * Trade objects.
     */
    public CreditWorkflowMessage updateBilateralCredit(LegalEntity ple, LegalEntity cple, Trade trade);
    
    /**
     * Updates the credit utilization amount for the given trade.
     */
    public CreditWorkflowMessage updateCreditUtilizationAmount(Trade trade, LegalEntity ple, TradingParty tp);
    
    /**
     * Updates the bilateral credit utilization amount for the given trade.
     */
    public CreditWorkflowMessage updateBilateralCreditUtilizationAmount(LegalEntity ple, LegalEntity cple, Trade trade);

    /**
     * This method updates the credit position for a trade that is partially filled using credit
     * arising from other trades that were previously done, but all of which have the same request and/or quote.
     */
    public CreditWorkflowMessage updateMultiFillCredit(Trade trade, Collection<Trade> outstandingTrades,
                                                       LegalEntity ple, TradingParty tp);

    /**
     * This method updates the bilateral credit position for a trade that is partially filled using credit
     * arising from other trades that were previously done, but all of which have the same request and/or quote.
     */
    public CreditWorkflowMessage updateBilateralMultiFillCredit(LegalEntity ple, LegalEntity cple, Trade trade, Collection<Trade>outstandingTrades);

}
