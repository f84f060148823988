/*
 * Stores a credit check's workflow state as a named workflow entity. Relations live in EclipseLink
 * ValueHolders. The two event lists are exposed through OwnedEntityCollectionC wrappers that are
 * built on first access and cached in transient fields. Setters clear and refill those wrappers
 * rather than swapping the underlying list. resetTransients drops the cached wrappers, so the next
 * getter rebuilds them over whatever holder the field then contains.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.user.User;
import com.galtaren.workflow.NamedWorkflowStateC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CreditLimitWorkflowStateC extends NamedWorkflowStateC implements CreditLimitWorkflowState {

   /**
    * The authorization-user holders start null and are created on the first set; their getters
    * return null while no holder exists.
    */
   private ValueHolderInterface primaryAuthorizationUser;
   private ValueHolderInterface secondaryAuthorizationUser;
   private String manualAuthorizationCode = null;
   /**
    * The utilization holder is created eagerly with an empty list, while the audit holder below
    * stays null until getCreditAuditEvents first runs.
    */
   private ValueHolderInterface creditUtilizationEvents = new ValueHolder(new ArrayList<CreditUtilizationEvent>(4));
   private ValueHolderInterface creditAuditEvents;
   private ValueHolderInterface tradingParty = new ValueHolder();
   private ValueHolderInterface legalEntity = new ValueHolder();
   /**
    * Transient, so never persisted; cached wrappers over the holders, rebuilt on demand.
    */
   private transient OwnedEntityCollectionC oUtilEvents;
   private transient OwnedEntityCollectionC oAuditEvents;

   /**
    * Clears both cached wrappers so the next access wraps the current holders instead of ones that
    * may have been replaced.
    */
   public void resetTransients() {
      super.resetTransients();
      oUtilEvents = null;
      oAuditEvents = null;
   }

   public Collection<CreditUtilizationEvent> getCreditUtilizationEvents() {
      if (oUtilEvents == null) {
         // Wraps the holder with this object as owner and caches the wrapper, so repeated calls
         // return the same collection instance.
         oUtilEvents = new OwnedEntityCollectionC(this, creditUtilizationEvents, false);
      }
      return oUtilEvents;
   }
   
   /**
    * Clears before adding, so a null argument leaves an empty collection; passing the very
    * collection this getter returns also ends empty, because it is cleared before the copy.
    */
   public void setCreditUtilizationEvents(Collection<CreditUtilizationEvent> events) {
      getCreditUtilizationEvents().clear();
      if(events != null)
         getCreditUtilizationEvents().addAll(events);
   }
   
   public Collection<AuditEvent> getCreditAuditEvents() {
      if (oAuditEvents == null) {
         // The audit holder is created lazily here, since the field has no initializer.
         if (creditAuditEvents == null) {
            creditAuditEvents = new ValueHolder(new ArrayList(4));
         }
         oAuditEvents = new OwnedEntityCollectionC(this, creditAuditEvents, false);
      }
      return oAuditEvents;
   }

   public void setCreditAuditEvents(Collection<AuditEvent> auditEvents) {
      getCreditAuditEvents().clear();
      if (auditEvents != null)
         getCreditAuditEvents().addAll(auditEvents);
   }

   public User getPrimaryAuthorizationUser() {
      // Null-safe: a holder that was never created reads as no user.
      return (primaryAuthorizationUser != null ? (User) primaryAuthorizationUser.getValue() : null);
   }

   public void setPrimaryAuthorizationUser(User user) {
      // Creates the holder on first use, so the getter's null branch applies only before any set.
      if(primaryAuthorizationUser == null)
         primaryAuthorizationUser = new ValueHolder();
      primaryAuthorizationUser.setValue(user);
   }

   public User getSecondaryAuthorizationUser() {
      return (secondaryAuthorizationUser != null ? (User) secondaryAuthorizationUser.getValue() : null);
   }

   public void setSecondaryAuthorizationUser(User user) {
      if(secondaryAuthorizationUser == null)
         secondaryAuthorizationUser = new ValueHolder();
      secondaryAuthorizationUser.setValue(user);
   }
   
   public String getManualAuthorizationCode() {
      return manualAuthorizationCode;
   }

   public void setManualAuthorizationCode(String code) {
      this.manualAuthorizationCode = code;
   }

   /**
    * The trading-party and legal-entity holders are created at field initialization, so no null
    * check is needed here.
    */
   public TradingParty getTradingParty() {
      return (TradingParty) tradingParty.getValue();
   }

   public void setTradingParty(TradingParty tradingParty) {
      this.tradingParty.setValue(tradingParty);
   }

   public LegalEntity getLegalEntity() {
      return (LegalEntity) legalEntity.getValue();
   }

   public void setLegalEntity(LegalEntity legalEntity) {
      this.legalEntity.setValue(legalEntity);
   }

}
