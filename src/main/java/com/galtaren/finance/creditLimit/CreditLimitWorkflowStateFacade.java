/*
 * Facade contract over a CreditLimitWorkflowState entity. It names the credit workflow states by
 * short name, exposes the entity's event collections, and pairs each state with an is method that
 * tests the current state and a set method that moves the entity into that state.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.facade.EntityFacade;

import java.util.Collection;

public interface CreditLimitWorkflowStateFacade extends EntityFacade {

   /**
    * Short names that the implementation uses to look up the matching persisted State objects.
    */
   public static final String CREDIT_INITIAL_STATE = "Initial";
   public static final String CREDIT_CHECKED_STATE = "CSCheckSucceeded";
   public static final String CREDIT_FAILED_STATE = "CSFailed";
   public static final String CREDIT_RESERVED_STATE = "CSReserved";
   public static final String CREDIT_USED_STATE = "CSUsed";
   public static final String CREDIT_UNDONE_STATE = "CSUndone";
   /**
    * This state has a constant but no is/set pair in this interface.
    */
   public static final String CREDIT_OVERRIDDEN_STATE = "CSOverridden";

   public CreditLimitWorkflowState getCreditLimitWorkflowState();

   public void setCreditLimitWorkflowState(CreditLimitWorkflowState clws);

   public Collection<CreditUtilizationEvent> getCreditUtilizationEvents();

   public void setCreditUtilizationEvents(Collection<CreditUtilizationEvent> creditUtilEvents);

   public Collection<AuditEvent> getCreditAuditEvents();

   /**
    * Spelled with a capital S, so implementations must declare exactly this name.
    */
   public void SetCreditAuditEvents(Collection<AuditEvent> creditAuditEvents);

   public boolean isCreditInitial();

   public void setCreditInitial();

   public boolean isCreditReserved();

   public void setCreditReserved();

   public boolean isCreditUsed();

   public void setCreditUsed();

   public boolean isCreditUndone();

   public void setCreditUndone();

   public boolean isCreditCheckSucceeded();

   public void setCreditCheckSucceeded();

   public boolean isCreditCheckFailed();

   public void setCreditCheckFailed();

   /**
    * True when the wrapped entity has no current state at all, as opposed to being in any named
    * state.
    */
   public boolean isStateNull();


}
