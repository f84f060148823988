package com.galtaren.finance.creditLimit;

import com.galtaren.facade.EntityFacadeC;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.persistence.Entity;
import com.galtaren.session.IdcTransaction;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowState;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Registered with FacadeFactory for Entity when the class loads, so lookups under this class name
 * resolve only after it has been loaded.
 */
public class CreditLimitEntityFacadeC extends EntityFacadeC
		implements CreditLimitEntityFacade {

    public final static String CREDIT_WORKFLOW_STATE_NAME_PREFIX = "Credit";

    static {
        FacadeFactory.setFacade(CreditLimitEntityFacadeC.class.getName(), Entity.class, CreditLimitEntityFacadeC.class);
    }

    /**
     * Returns a copy of all the Credit Limit Workflow State objects.
     *
     * @return Collection
     */
    public Collection<CreditLimitWorkflowState> getCreditLimitWorkflowStates() {
        // A new list is built on every call, so callers may change it without touching the state
        // map; when there is no entity or map the result is empty, not null.
        Collection<CreditLimitWorkflowState> creditWorkflowStates = new ArrayList<CreditLimitWorkflowState>(2);

        Entity creditEntity = getEntity();

        if(creditEntity == null || creditEntity.getWorkflowStateMap() == null ) return creditWorkflowStates;
        Collection<WorkflowState> workflowStates = creditEntity.getWorkflowStateMap().getWorkflowStates();

        if(workflowStates == null ) return creditWorkflowStates;

        for (WorkflowState ws : workflowStates) {
            // The map may hold other kinds of workflow state; only credit limit states are
            // returned.
            if (ws instanceof CreditLimitWorkflowState) {
                creditWorkflowStates.add((CreditLimitWorkflowState) ws);
            }
        }

        return creditWorkflowStates;
    }

    /**
     * Returns the credit limit workflow state for the specified credit request's trading party.
     *
     * @param tp TradingParty
     * @return CreditLimitWorkflowState
     */
    public CreditLimitWorkflowState getCreditLimitWorkflowState(TradingParty tp) {
        Collection<CreditLimitWorkflowState> creditWorkflowStates = getCreditLimitWorkflowStates();

        for(CreditLimitWorkflowState clws : creditWorkflowStates) {
            // The first match wins. A null tp throws NullPointerException here unless the list is
            // empty.
            if( tp.isSameAs(clws.getTradingParty())) {
                    return clws;
            }
        }

        return null;
    }

    /**
     * Creates an Credit Limit workflow state for the specified credit request's trading party
     * @param le LegalEntity
     * @param tp TradingParty
     * @param state State
     * @return CreditLimitWorkflowState
     */
    public CreditLimitWorkflowState createCreditLimitWorkflowState(LegalEntity le, TradingParty tp, State state) {

       // A null trading party is only logged; the next line then throws NullPointerException when
       // it reads the GUID.
       if(tp == null ) {
            log.warn("CreditLimitEntityFacadeC.createCreditLimitWorkflowState- credit requester trading party is not specified.");
        }

        CreditLimitWorkflowState clws = CreditLimitFactory.newCreditLimitWorkflowState();
        // The name is "Credit" followed by the trading party GUID, giving one map key per trading
        // party.
        clws.setName(CREDIT_WORKFLOW_STATE_NAME_PREFIX + tp.getGUID());
        clws.setLegalEntity(le);
        clws.setTradingParty(tp);
        clws.setState(state);
        return clws;
    }

    /**
     * Returns the CreditLimit workflow state facade for the specified trading party and for the given legal entity
     * A new CreditLimit workflow state and its facade will be created if it does not exist and addIfNull is true.
     *
     * @param le LegalEntity
     * @param tp TradingParty
     * @param addIfNull boolean
     * @param tx IdcTransaction
     * @return CreditLimitWorkflowStateFacade
     */
    public CreditLimitWorkflowStateFacade getCreditLimitWorkflowStateFacade(LegalEntity le, TradingParty tp, boolean addIfNull, IdcTransaction tx) {
        // Returns null when no state exists and addIfNull is false, because clws is
        // null.
        CreditLimitWorkflowState clws = getCreditLimitWorkflowState(le, tp, addIfNull, tx);

        if( clws == null ) return null;
        return (CreditLimitWorkflowStateFacade)clws.getFacade(CreditLimitWorkflowStateFacadeC.class.getName());
    }

    /**
     * Returns the credit limit workflow state for the specified legal entity and the trading party
     * A new credit limit workflow state will be created if it does not exist and addIfNull is true.
     *
     * @param le LegalEntity
     * @param tp TradingParty
     * @param addIfNull boolean
     * @param tx IdcTransaction
     * @return CreditLimitWorkflowState
     */

    public CreditLimitWorkflowState getCreditLimitWorkflowState(LegalEntity le, TradingParty tp, boolean addIfNull, IdcTransaction tx) {


       // Assumes the facade has an entity; a null entity fails once a state is found or created.
       Entity creditEntity = getEntity();
       CreditLimitWorkflowState clws = getCreditLimitWorkflowState(tp);
        if( clws == null && addIfNull ) {
            clws = createCreditLimitWorkflowState(le, tp, null);
        }

        if(clws != null ) {
            // Inside a transaction, both the state and the map are swapped for their registered
            // copies before the map is updated, so the change is written through the transaction.
            clws = (CreditLimitWorkflowState)registerObject(clws, tx);

	    WorkflowStateMap wsm = creditEntity.getWorkflowStateMap();
            if( wsm != null ) {
                wsm = (WorkflowStateMap) registerObject(wsm, tx);
                creditEntity.setWorkflowStateMap(wsm);
                // Put into the map under the state's name, replacing any existing entry with that
                // name.
                wsm.setWorkflowState(clws.getName(), clws);

                // Use the credit entity's namespace when the workflow state map has none
                if( wsm.getNamespace() == null ) {
                    clws.setNamespace(creditEntity.getNamespace());
                }
            }
            else {
                // With no map the state is still returned, but it is not stored, so a later lookup
                // will not find it.
                clws.setNamespace(creditEntity.getNamespace());
                log.error("CreditLimitEntityFacadeC." +
                          "getCreditLimitWorkflowState.ERROR - No workflow state map for the credit entity of type : " +
                          creditEntity.getClass().getName() + " and ObjectId : " + creditEntity.getObjectID());
            }
        }

        return clws;
    }

    /**
     * Returns the entity unchanged when there is no transaction or no entity.
     */
    private Entity registerObject(Entity entity, IdcTransaction tx) {
        if(tx == null || entity == null) return entity;

        entity = tx.getRegisteredObject(entity);
        return entity;
    }

}
