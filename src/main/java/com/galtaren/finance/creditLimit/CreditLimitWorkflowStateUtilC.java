package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowState;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

/**
 * Utility for reading, changing and looking up the credit limit workflow state kept per trading
 * party in a credit entity's workflow state map.
 */
public class CreditLimitWorkflowStateUtilC {

	/**
	 * Each state is read from persistence once when the class loads; if the lookup throws, the
	 * constant stays null and the error is only logged.
	 */
	public static final State CREDIT_INITIAL = getStateObject("Initial"); 
	public static final State CREDIT_CHECKED = getStateObject("CSCheckSucceeded");
	public static final State CREDIT_FAILED = getStateObject("CSFailed");
	public static final State CREDIT_RESERVED = getStateObject("CSReserved"); 
	public static final State CREDIT_USED = getStateObject("CSUsed");
	public static final State CREDIT_UNDONE = getStateObject("CSUndone"); 
	public static final State CREDIT_OVERRIDDEN = getStateObject("CSOverridden"); 
	/**
	 * Prefix of a workflow state name; the full name is this prefix followed by the trading party
	 * GUID, and that name is the key in the workflow state map.
	 */
	public static final String CREDIT_WORKFLOW_STATE_NAME_PREFIX = "Credit";

	private static Log log = LogFactory.getLog(CreditLimitWorkflowStateUtilC.class);

  //
  // Workflow State access methods.
  // 

  public static boolean isCreditInitial(CreditLimitWorkflowState clws) {
      // Compares against the facade's constants, while the setter below uses this class's own
      // CREDIT_INITIAL.
      return CreditLimitWorkflowStateFacadeC.CREDIT_INITIAL.isSameAs(clws.getState());
  }
  public static void setCreditInitial(CreditLimitWorkflowState clws) {
      clws.transitionState(CREDIT_INITIAL, null);
  }

  public static boolean isCreditReserved(CreditLimitWorkflowState clws) {
      return CreditLimitWorkflowStateFacadeC.CREDIT_RESERVED.isSameAs(clws.getState());
  }
  public static void setCreditReserved(CreditLimitWorkflowState clws) {
      clws.transitionState(CreditLimitWorkflowStateFacadeC.CREDIT_RESERVED, null);
  }

  public static boolean isCreditUsed(CreditLimitWorkflowState clws) {
      return CreditLimitWorkflowStateFacadeC.CREDIT_USED.isSameAs(clws.getState());
  }
  public static void setCreditUsed(CreditLimitWorkflowState clws) {
      clws.transitionState(CreditLimitWorkflowStateFacadeC.CREDIT_USED, null);
  }

  public static boolean isCreditUndone(CreditLimitWorkflowState clws) {
      return CreditLimitWorkflowStateFacadeC.CREDIT_UNDONE.isSameAs(clws.getState());
  }
  public static void setCreditUndone(CreditLimitWorkflowState clws) {
      clws.transitionState(CreditLimitWorkflowStateFacadeC.CREDIT_UNDONE, null);
  }

  public static boolean isCreditCheckSucceeded(CreditLimitWorkflowState clws) {
      return CreditLimitWorkflowStateFacadeC.CREDIT_CHECKED.isSameAs(clws.getState());
  }
  public static void setCreditCheckSucceeded(CreditLimitWorkflowState clws) {
      clws.transitionState(CreditLimitWorkflowStateFacadeC.CREDIT_CHECKED, null);
  }

  public static boolean isCreditCheckFailed(CreditLimitWorkflowState clws) {
      return CreditLimitWorkflowStateFacadeC.CREDIT_FAILED.isSameAs(clws.getState());
  }
  public static void setCreditCheckFailed(CreditLimitWorkflowState clws) {
      clws.transitionState(CreditLimitWorkflowStateFacadeC.CREDIT_FAILED, null);
  }

  public static boolean isStateNull(CreditLimitWorkflowState clws) {
      return clws.getState() == null;
  }
  
  /**
   * Retrieves the credit limit workflow state of the credit entity for the
   * given trading party if available.  Otherwise, a new workflow state object
   * is created if requested.  The workflow state is registered in the
   * transaction and put into the entity's workflow state map.
   *
   * @param creditEntity entity holding the workflow state map.
   * @param le legal entity set on a newly created workflow state.
   * @param tp trading party used to identify the specific workflow state.
   * @param addIfNull true to create a workflow state object if it's not found;
   * otherwise, null is returned.
   * @param tx transaction used to register the objects; may be null.
   * @return CreditLimitWorkflowState object that contains the current state 
   * of workflow process for this trading party's credit limit.
   */
  public static CreditLimitWorkflowState getCreditLimitWorkflowState(
          Entity creditEntity, LegalEntity le, TradingParty tp, boolean addIfNull,
          IdcTransaction tx) {

      CreditLimitWorkflowState clws = getCreditLimitWorkflowState(creditEntity, tp);
      if (clws == null && addIfNull)
      {
          clws = createCreditLimitWorkflowState(le, tp, null);
      }
      
      if (clws != null)
      {
          // The state is swapped for its transaction copy before it goes into the map, so the map
          // holds the registered object when a transaction is given.
          clws = (CreditLimitWorkflowState) registerObject(clws, tx);         
          WorkflowStateMap wsm = creditEntity.getWorkflowStateMap();
          if (wsm != null) 
          {
              // The map is registered and set back on the entity first, so the put below changes
              // the transaction copy of the map.
              wsm = (WorkflowStateMap) registerObject(wsm, tx);
              creditEntity.setWorkflowStateMap(wsm);
              wsm.setWorkflowState(clws.getName(), clws);
              // The namespace is copied from the entity only when the map has none; otherwise the
              // state keeps whatever namespace it already had.
              if (wsm.getNamespace()== null) 
              {
                  clws.setNamespace(creditEntity.getNamespace());
              } 
          }
          else
          {
          	// Without a map the state is still returned with the entity's namespace, but it is not
          	// stored anywhere, so a later lookup will not find it.
          	clws.setNamespace(creditEntity.getNamespace());
          	log.error("CreditLimitEntityFacadeC.getCreditLimitWorkflowState.ERROR -" +
                		" No workflow state map for the credit entity of type : " +
                		creditEntity.getClass().getName()+ " and ObjectId : " +
                		creditEntity.getObjectID());
          }
      }
      return clws;
  }

  /**
   * Helper routine for creating a credit limit workflow state object. 
   * @param le legal entity
   * @param tp credit requester trading party
   * @param state initial state
   * @return the new workflow state, or null if no trading party is given
   */
  public static CreditLimitWorkflowState createCreditLimitWorkflowState(LegalEntity le, 
          TradingParty tp, State state)
  {
      CreditLimitWorkflowState clws = null;

      if (tp == null) {
          log.warn("CreditLimitEntityFacadeC.createCreditLimitWorkflowState- " +
                    "credit requester trading party is not specified.");
          return null;
      }

      clws = CreditLimitFactory.newCreditLimitWorkflowState();
      // For example, a GUID of "G1" gives the name "CreditG1"; the capacity of 50 only sizes the
      // builder.
      String wsName = new StringBuilder(50).append(CREDIT_WORKFLOW_STATE_NAME_PREFIX).append(tp.getGUID()).toString();
      clws.setName(wsName);
      clws.setLegalEntity(le);
      clws.setTradingParty(tp);
      // A null state is allowed; the workflow-state lookup passes null, so a new record has no
      // state until one of the setters runs.
      clws.setState(state);     
      return clws;
  }  


  /**
   * Retrieves the collection of credit limit workflow states that are associated
   * with an entity. These workflow states refer to the workflows associated with 
   * counterparties.
   * 
   * @param creditEntity
   * @return the credit limit workflow states, or null if there are none
   */
  public static Collection<CreditLimitWorkflowState> getCreditLimitWorkflowStates(Entity creditEntity)
  {
      
      // Stays null rather than empty when nothing matches, so callers must check for null.
      Collection <CreditLimitWorkflowState> creditWorkflowStates = null;           
      if (creditEntity != null && creditEntity.getWorkflowStateMap() != null) 
      {
          Collection<WorkflowState> workflowStates = creditEntity.getWorkflowStateMap().getWorkflowStates();
          if (workflowStates != null) 
          {
              for (WorkflowState ws : workflowStates) 
              {
                  // The map may hold other workflow state types; only credit limit states are
                  // collected.
                  if (ws instanceof CreditLimitWorkflowState)
                  {   
                      if (creditWorkflowStates == null)
                      {
                          // The list is created only on the first match, which keeps the result
                          // null when there are none.
                          creditWorkflowStates = new ArrayList <CreditLimitWorkflowState>(2);
                      }
                      creditWorkflowStates.add((CreditLimitWorkflowState)ws);
                  }
              }
          }
      }
      return creditWorkflowStates;
  }
  
  /**
   *  Gets the credit workflow state object associated with the requested 
   *  trading party and credit entity.
   *  
   */
  public static CreditLimitWorkflowState getCreditLimitWorkflowState(Entity creditEntity, TradingParty tp) {
      
      CreditLimitWorkflowState creditWorkflowState = null;
      Collection<CreditLimitWorkflowState> workflowStates = getCreditLimitWorkflowStates(creditEntity);
      if (workflowStates != null) {
          for (CreditLimitWorkflowState clws : workflowStates) {
              // The object ids are compared with ==, so which trading party matches depends on the
              // return type of getObjectId; the first match wins. A null tp throws here whenever
              // the entity has at least one credit state.
              if (tp.getObjectId() == clws.getTradingParty().getObjectId()) {
                  creditWorkflowState = clws;
                  break;
              }
          }
      }
      return creditWorkflowState;
  }
  
  /**
   * Looks up a State by short name in a new persistence session; returns null when none is found
   * or the read fails.
   */
  private static State getStateObject(String shortName) {
	  
	  State stateObject = null;
	  try {
		  Session session = PersistenceFactory.newSession();
		  ExpressionBuilder eb = new ExpressionBuilder();
		  Expression expr = eb.get("shortName").equal(shortName);
	  
		  stateObject = (State) session.readObject(State.class, expr);
	  } catch (Exception e) {
		  // A new logger is fetched because this runs during static initialisation, before the log
		  // field is assigned.
		  LogFactory.getLog(CreditLimitWorkflowStateUtilC.class).error(
				  "CreditLimitWorkflowStateUtilC.getStateObject - State not found: "+shortName, e);
		  
	  }
	  
	  return stateObject;
  }
  
  /**
   * Returns the transaction's registered copy of the entity, or the entity itself when either
   * argument is null.
   */
  private static Entity registerObject(Entity entity, IdcTransaction tx) 
  {
      if (tx != null && entity != null)
      {
      	entity = tx.getRegisteredObject(entity);         
      }
      return entity;
  }
}
