/*
 * Contract for the persistent state of one credit check: the utilization and audit events it
 * records, a primary and a secondary authorizing user, a manual authorization code, and the
 * trading party and legal entity involved.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.user.User;
import com.galtaren.workflow.NamedWorkflowState;

import java.util.Collection;

public interface CreditLimitWorkflowState extends NamedWorkflowState {

   public Collection<CreditUtilizationEvent> getCreditUtilizationEvents();

   /**
    * In CreditLimitWorkflowStateC this empties and refills the existing collection instead of
    * keeping the one passed in.
    */
   public void setCreditUtilizationEvents(Collection<CreditUtilizationEvent> events);

   public Collection<AuditEvent> getCreditAuditEvents();

   public void setCreditAuditEvents(Collection<AuditEvent> auditEvents);

   public User getPrimaryAuthorizationUser();
   
   public void setPrimaryAuthorizationUser(User user);

   public User getSecondaryAuthorizationUser();

   public void setSecondaryAuthorizationUser(User user);
   
   public String getManualAuthorizationCode();

   public void setManualAuthorizationCode(String code);

   public TradingParty getTradingParty();
   
   public void setTradingParty(TradingParty tradingParty);

   public LegalEntity getLegalEntity();
   
   public void setLegalEntity(LegalEntity legalEntity);

}
