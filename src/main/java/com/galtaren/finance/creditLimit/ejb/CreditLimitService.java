package com.galtaren.finance.creditLimit.ejb;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.Entity;
import com.galtaren.session.ejb.IdcSession;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.rmi.RemoteException;
import java.util.Collection;

/**
 * Remote business interface of the credit limit session bean. Every method declares
 * RemoteException because calls may cross the EJB boundary. Most operations build a credit
 * workflow for one legal entity against a trading party within an organization, and return the
 * resulting CreditWorkflowMessage so the caller can read its status and errors.
 */
public interface CreditLimitService extends IdcSession {

  /**
   * @return Organization
   * @throws RemoteException
   */
  public Organization getOrganization()
      throws RemoteException;

  /**
   * @param Entity object
   * @param LegalEntity legalEntity
   * @param Organization organization
   * @param TradingParty tradingParty
   * @return CreditWorkflowMessage
   * @throws RemoteException
   */
  public CreditWorkflowMessage reserveCredit(
      Entity object,
      LegalEntity legalEntity,
      Organization organization,
      TradingParty tradingParty)
      throws RemoteException;
      
  /**
   * This method creates a new undo credit workflow and then sends the
   * message for execution.
   * @param Entity entity
   * @param LegalEntity legalEntity
   * @param Organization organization
   * @param TradingParty tradingParty
   * @return CreditWorkflowMessage
   * @throws RemoteException
   */
  public CreditWorkflowMessage undoReserve(
      Entity entity,
      LegalEntity legalEntity,
      Organization organization,
      TradingParty tradingParty)
      throws RemoteException;
    
  /**
   * This method creates a new use credit workflow and then sends the
   * message for execution.
   * @param Trade trade
   * @param LegalEntity legalEntity
   * @param Organization organization
   * @param TradingParty tradingParty
   * @return CreditWorkflowMessage
   * @throws RemoteException
   */
  public CreditWorkflowMessage takeCredit(Trade trade, LegalEntity legalEntity, Organization organization, TradingParty tradingParty)
      throws RemoteException;

  /**
   * This method creates a new Cancel credit workflow and then sends the
   * message for execution.
   * @param Trade trade
   * @param LegalEntity legalEntity
   * @param Organization organization
   * @param TradingParty tradingParty
   * @return CreditWorkflowMessage
   * @throws RemoteException
   */
  public CreditWorkflowMessage undoCredit(Trade trade, LegalEntity legalEntity, Organization organization, TradingParty tradingParty)
      throws RemoteException;
  
  /**
   * This method creates a new update credit workflow and then sends the
   * message for execution.
   * @param Trade trade
   * @param LegalEntity legalEntity
   * @param Organization organization
   * @param TradingParty tradingParty
   * @return CreditWorkflowMessage
   * @throws RemoteException
   */
  public CreditWorkflowMessage updateCredit(Trade trade, LegalEntity legalEntity, Organization organization, TradingParty tradingParty)
      throws RemoteException;
   /**
    * This method creates a new add credit workflow and then sends the
    * message for execution.
    * @param Trade trade
    * @param LegalEntity legalEntity
    * @param Organization organization
    * @param TradingParty tradingParty
    * @return CreditWorkflowMessage
    * @throws RemoteException
    */
   public CreditWorkflowMessage addCredit(Trade trade, LegalEntity legalEntity, Organization organization, TradingParty tradingParty)
       throws RemoteException;
       
  /**
   * This method creates a new use reserved credit workflow and then
   * sends the message for execution.
   * @param Entity entity
   * @param Trade trade
   * @param LegalEntity legalEntity
   * @param Organization organization
   * @param TradingParty tradingParty
   * @return CreditWorkflowMessage
   * @throws RemoteException
   */
  public CreditWorkflowMessage takeReserve(
      Entity entity,
      Trade trade,
      LegalEntity legalEntity,
      Organization organization,
      TradingParty tradingParty)
      throws RemoteException;

  /**
   * This method creates a new create a check credit workflow and then
   * sends the message for execution without transaction of CUX.
   * @param entity Entity
   * @param legalEntity LegalEntity
   * @param organization Organization
   * @param tradingParty TradingParty
   * @return CreditWorkflowMessage
   * @throws RemoteException
   */
  public CreditWorkflowMessage checkCredit(
      Entity entity,
      LegalEntity legalEntity,
      Organization organization,
      TradingParty tradingParty)
      throws RemoteException;

    /**
     * @param legalEntity
     * @param organization
     * @param tradingParty
     * @param date
     * @return
     * @throws RemoteException
     */
    public Collection getCreditUtilizations(
      LegalEntity legalEntity,
      Organization organization,
      TradingParty tradingParty,
      IdcDate date)
      throws RemoteException;

    /**
     * @param legalEntity
     * @param organization
     * @param tradingParty
     * @param beginDate
     * @param endDate
     * @return
     * @throws RemoteException
     */
    public Collection getCreditUtilizations(
      LegalEntity legalEntity,
      Organization organization,
      TradingParty tradingParty,
      IdcDate beginDate,
      IdcDate endDate)
      throws RemoteException;

  /**
   * @param message
   * @throws RemoteException
   */
  public void perform(CreditWorkflowMessage message)
          throws RemoteException;
          
    /**
     * The bilateral variants work on a trade between two legal entities rather than on one legal
     * entity and a trading party. No Organization or TradingParty is passed, so the implementation
     * must derive both sides from the legal entities and the trade.
     */
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity firstLegalEntity, LegalEntity secondLegalEntity, Trade trade) throws RemoteException;
    /**
     * validateFirst is passed through to the implementation. What it validates, and in which
     * order, is decided there and not in this interface.
     */
    public CreditWorkflowMessage takeBilateralCredit(LegalEntity firstLegalEntity, LegalEntity secondLegalEntity, Trade trade, boolean validateFirst) throws RemoteException;
    public CreditWorkflowMessage undoBilateralCredit(LegalEntity firstLegalEntity, LegalEntity secondLegalEntity, Trade trade) throws RemoteException;
    public CreditWorkflowMessage updateBilateralCredit(LegalEntity firstLegalEntity, LegalEntity secondLegalEntity, Trade trade) throws RemoteException;
    /**
     * Unlike updateCredit, no Organization is passed. The organization must come from the trade,
     * the legal entity or the trading party.
     */
    public CreditWorkflowMessage updateCreditUtilizationAmount(Trade trade, LegalEntity legalEntity, TradingParty tradingParty) throws RemoteException;
    public CreditWorkflowMessage updateBilateralCreditUtilizationAmount(LegalEntity firstLegalEntity, LegalEntity secondLegalEntity, Trade trade) throws RemoteException;
    /**
     * Takes the parent trade together with the child trades given alongside it, so the credit
     * update can cover the whole set in one workflow.
     */
    public CreditWorkflowMessage updateMultiFillCredit(Trade trade, Collection<Trade> bilateralMultiFillchildren, LegalEntity legalEntity,
                    TradingParty tradingParty) throws RemoteException;
    /**
     * Bilateral form of updateMultiFillCredit. Children holds the child trades of the given trade.
     */
    public CreditWorkflowMessage updateBilateralMultiFillCredit(LegalEntity firstLegalEntity, LegalEntity secondLegalEntity, Trade trade, Collection<Trade> Children) throws RemoteException;
    
}
