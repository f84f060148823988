package com.galtaren.finance.creditLimit;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.session.IdcTransaction;
import com.galtaren.workflow.State;

import java.util.Collection;

/**
 * Facade over a credit entity for finding, creating and registering the per trading party credit
 * limit workflow states kept in the entity's workflow state map.
 */
public interface CreditLimitEntityFacade extends EntityFacade {
    
    /**
     * Returns a copy of all the Credit Limit Workflow State objects.
     *
     * @return Collection
     */
    public Collection<CreditLimitWorkflowState> getCreditLimitWorkflowStates();
    
    /**
     * Returns the credit limit workflow state for the specified credit requester TradingPARTY.
     *
     * @param tradingParty TradingParty
     * @return CreditLimitWorkflowState
     */
    public CreditLimitWorkflowState getCreditLimitWorkflowState(TradingParty tradingParty);

    /**
     * Returns the credit limit workflow state for the specified credit requester trading party.
     * A new credit limit workflow state will be created if it does not exist and addIfNull is true.
     *
     * @param legalEntity LegalEntity
     * @param tradingParty TradingParty
     * @param addIfNull boolean
     * @param tx IdcTransaction
     * @return CreditLimitWorkflowState
     */
    public CreditLimitWorkflowState getCreditLimitWorkflowState(LegalEntity legalEntity, TradingParty tradingParty, boolean addIfNull, IdcTransaction tx);
    
    /**
     * Returns the credit limit workflow state facade for the specified credit requester trading party.
     * A new credit limit workflow state will be created if it does not exist and create is true.
     *
     * @param legalEntity LegalEntity
     * @param tradingParty TradingParty
     * @param create boolean
     * @param tx IdcTransaction
     * @return CreditLimitWorkflowStateFacade
     */
    public CreditLimitWorkflowStateFacade getCreditLimitWorkflowStateFacade(LegalEntity legalEntity, TradingParty tradingParty, boolean create, IdcTransaction tx);
    
    /**
     * Creates a credit limit workflow state for the specified credit requester trading party.
     *
     * @param legalEntity LegalEntity
     * @param tradingParty TradingParty
     * @param state State
     * @return CreditLimitWorkflowState
     */
    public CreditLimitWorkflowState createCreditLimitWorkflowState(LegalEntity legalEntity, TradingParty tradingParty, State state);
}
