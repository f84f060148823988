/*
 * Implements the facade by delegating to the wrapped CreditLimitWorkflowState entity. When the
 * class loads, each state short name is resolved once to a persisted State, and the static block
 * registers this class with FacadeFactory as the facade for CreditLimitWorkflowState. Each isX
 * method compares its cached State with the entity's current state, and each setX method calls
 * transitionState with that State. Every method except setCreditLimitWorkflowState reads the
 * entity through getEntity, so an entity must be set first.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.facade.EntityFacadeC;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.workflow.State;

import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

public class CreditLimitWorkflowStateFacadeC extends EntityFacadeC implements CreditLimitWorkflowStateFacade {
   
   /**
    * Static initializers run in textual order, so all seven lookups finish before the static block
    * registers the facade; a lookup that fails is logged and leaves its constant null.
    */
   public static final State CREDIT_INITIAL = getStateObject(CREDIT_INITIAL_STATE);
   public static final State CREDIT_CHECKED = getStateObject(CREDIT_CHECKED_STATE);
   public static final State CREDIT_FAILED = getStateObject(CREDIT_FAILED_STATE);
   public static final State CREDIT_RESERVED = getStateObject(CREDIT_RESERVED_STATE);
   public static final State CREDIT_USED = getStateObject(CREDIT_USED_STATE);
   public static final State CREDIT_UNDONE = getStateObject(CREDIT_UNDONE_STATE);
   public static final State CREDIT_OVERRIDDEN = getStateObject(CREDIT_OVERRIDDEN_STATE);

   static {
      // Registers under this class's own name, mapping the CreditLimitWorkflowState interface to
      // this facade class.
      FacadeFactory.setFacade(CreditLimitWorkflowStateFacadeC.class.getName(), CreditLimitWorkflowState.class, CreditLimitWorkflowStateFacadeC.class);
   }

   public CreditLimitWorkflowState getCreditLimitWorkflowState() {
      return (CreditLimitWorkflowState) getEntity();
   }

   public void setCreditLimitWorkflowState(CreditLimitWorkflowState clws) {
      setEntity(clws);
   }

   public Collection<CreditUtilizationEvent> getCreditUtilizationEvents() {
      return getCreditLimitWorkflowState().getCreditUtilizationEvents();
   }

   public void setCreditUtilizationEvents(Collection<CreditUtilizationEvent> creditUtilEvents) {   
      getCreditLimitWorkflowState().setCreditUtilizationEvents(creditUtilEvents);
   }

   public Collection<AuditEvent> getCreditAuditEvents() {
      return getCreditLimitWorkflowState().getCreditAuditEvents();
   }
   
   public void SetCreditAuditEvents(Collection<AuditEvent> creditAuditEvents) {
      getCreditLimitWorkflowState().setCreditAuditEvents(creditAuditEvents);
   }

   public boolean isCreditInitial() {
      // The cached constant is the receiver of equals, so an entity whose state is null gives
      // false here rather than throwing.
      return CREDIT_INITIAL.equals(getCreditLimitWorkflowState().getState());
   }

   public void setCreditInitial() {
      // Passes null as the second transitionState argument; every setter in this class does the
      // same.
      getCreditLimitWorkflowState().transitionState(CREDIT_INITIAL, null);
   }

   public boolean isCreditReserved() {
      return CREDIT_RESERVED.equals(getCreditLimitWorkflowState().getState());
   }

   public void setCreditReserved() {
      getCreditLimitWorkflowState().transitionState(CREDIT_RESERVED, null);
   }

   public boolean isCreditUsed() {
      return CREDIT_USED.equals(getCreditLimitWorkflowState().getState());
   }

   public void setCreditUsed() {
      getCreditLimitWorkflowState().transitionState(CREDIT_USED, null);
   }

   public boolean isCreditUndone() {
      return CREDIT_UNDONE.equals(getCreditLimitWorkflowState().getState());
   }

   public void setCreditUndone() {
      getCreditLimitWorkflowState().transitionState(CREDIT_UNDONE, null);
   }

   public boolean isCreditCheckSucceeded() {
      return CREDIT_CHECKED.equals(getCreditLimitWorkflowState().getState());
   }

   public void setCreditCheckSucceeded() {
      getCreditLimitWorkflowState().transitionState(CREDIT_CHECKED, null);
   }

   public boolean isCreditCheckFailed() {
      return CREDIT_FAILED.equals(getCreditLimitWorkflowState().getState());
   }

   public void setCreditCheckFailed() {
      getCreditLimitWorkflowState().transitionState(CREDIT_FAILED, null);
   }

   public boolean isStateNull() {
      // Tests the entity's raw state for null, independent of the cached State constants.
      return getCreditLimitWorkflowState().getState() == null;
   }
   
   /**
    * Opens a new session for each call, seven times at class load, and reads the first State whose
    * shortName matches; EclipseLink's readObject returns null when no row matches. Any exception
    * is logged with the short name and turned into a null result, so class loading never fails
    * here.
    */
   private static State getStateObject(String shortName) {
      try {
         Session session = PersistenceFactory.newSession();
         ExpressionBuilder eb = new ExpressionBuilder();
         // For example, "CSUsed" builds the condition shortName = 'CSUsed' against State.
         Expression expr = eb.get("shortName").equal(shortName);
         return (State) session.readObject(State.class, expr);
      } catch (Exception e) {
         LogFactory.getLog(CreditLimitWorkflowStateFacadeC.class).error("CreditLimitWorkflowStateFacadeC.getStateObject - State not found: " + shortName, e);
      }
      return null;
   }
}
