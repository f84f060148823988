/*
 * Applies credit results reported by an external credit system to the trade workflow. First,
 * shouldProcessMessage filters out failure reports that come too late. The rest then runs in one
 * new transaction: record the external credit system id and any failure reason, swap a Trade
 * payload for the destination's Request or Quote, and move the credit workflow state. Each state
 * setter throws TradingInvalidStateChangeException on a transition it does not allow. That aborts
 * the commit, and the superclass is called only after a successful commit.
 */
package com.galtaren.finance.creditLimit.ejb;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimit;
import com.galtaren.finance.creditLimit.CreditLimitEntityFacade;
import com.galtaren.finance.creditLimit.CreditLimitEntityFacadeC;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateFacade;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.TradingInvalidStateChangeException;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import com.galtaren.workflow.ejb.WorkflowHandlerC;

/**
 * Workflow handler for external
 * CREDITSYSTEM client.
 */
public class CreditLimitWorkflowHandlerC extends WorkflowHandlerC implements CreditLimit {

	protected static final String EXTERNAL_SYSTEM_NAME_KEY = "externalSystem";
	/**
	 * Message parameter key; a String value under it is copied into the trade's note.
	 */
	protected static final String EXTERNAL_CREDIT_FAILURE_REASON = "EXT_CREDIT_FAILURE_REASON";
	private Log log = LogFactory.getLog(getClass());

	/** Connected Trade,Quotes etc.. STATE changes are handled here.
	 */
	protected void processWorkflowMessage(WorkflowMessage wfMsg) {
		// tx stays null until a transaction is opened and is reset after commit, so the finally
		// block releases only a transaction that was never committed.
		IdcTransaction tx = null;
		try {
			// This check runs before the handler's own transaction exists, yet it already loads
			// the workflow state facade through getTransaction().
			if (!shouldProcessMessage(wfMsg)) {
				return;
			}
			tx = IdcSessionManager.getInstance().newTransaction();
			displayMessageDetails(wfMsg);
			// Any exception from these steps skips tx.commit(), so the id, note and state changes
			// made here are released rather than committed.
			setExternalCreditSystemId(wfMsg);
			setExternalCreditFailureReason(wfMsg);
			changeCreditEntity(wfMsg);
			changeCreditState(wfMsg);
			tx.commit();
			tx = null;
			// Superclass processing happens only after the commit, outside this handler's
			// transaction.
			super.processWorkflowMessage(wfMsg);
		} catch (IdcNoSuchObjectException e) {
			// Both exceptions are logged and swallowed, so the caller sees a normal return whether
			// or not the message was applied.
			log.error("CreditLimitWorkflowHandlerC.processWorkflowMessage : cannot find tx ", e);
		} catch (TradingInvalidStateChangeException e){
			log.error("CreditLimitWorkflowHandlerC.processWorkflowMessage : invalid state ", e);
		} finally {
			if (tx != null) {
				tx.release();
			}
		}
	}

	protected void setExternalCreditSystemId(WorkflowMessage wfMsg) {
		Object obj = wfMsg.getRegisteredObject();
		Object id = wfMsg.getParameterValue("CREDITSYSTEM");
		// Nothing is recorded unless the registered object is an Entity and the CREDITSYSTEM
		// parameter is a String.
		if (obj instanceof Entity && id instanceof String) {
			setExternalCreditSystemId((Entity) obj, (String) id);
		}
		if (log.isDebugEnabled()) {
			log.debug("CreditLimitWorkflowHandlerC.setExternalCreditSystemId : id=" + id + ", obj=" + obj);
		}
	}
	
	protected void setExternalCreditFailureReason(WorkflowMessage wfMsg) { 
		Object obj = wfMsg.getRegisteredObject();
		Object reason = wfMsg.getParameterValue(EXTERNAL_CREDIT_FAILURE_REASON);
		// The reason is stored only on Trades, and it replaces any existing note.
		if (obj instanceof Trade && reason instanceof String) {
			Trade trade=(Trade) obj;
			trade.setNote((String)reason);
		}
		if (log.isDebugEnabled()) {
			log.debug("CreditLimitWorkflowHandlerC.setExternalCreditSystemId : reason=" + reason + ", obj=" + obj);
		}
	}

	private void setExternalCreditSystemId(Entity entity, String id) {
		// An existing CREDITSYSTEM id is updated in place; otherwise a new one is attached, and
		// the id is simply dropped if the external system cannot be found.
		ExternalSystemId extSysId = entity.getExternalSystemId("CREDITSYSTEM");
		if (extSysId != null) {
			extSysId.setSystemId(id);
		} else {
			ExternalSystem extSys = getExternalCreditSystem();
			if (extSys != null) {
				entity.addExternalSystemId(extSys, id);
			}
		}
	}

	private ExternalSystem getExternalCreditSystem() {
		ExternalSystem extSys = null;
		try {
			// A missing system is logged and turned into a null return instead of an exception.
			extSys = (ExternalSystem) QueryFactory.getQueryService().find(ExternalSystem.class, "CREDITSYSTEM");
			if (log.isDebugEnabled()) {
				log.debug("CreditLimitWorkflowHandlerC.getExternalCreditSystem : extSys=" + extSys);
			}
		} catch (IdcNoSuchObjectException e) {
			log.error("CreditLimitWorkflowHandlerC.getExternalCreditSystem : not found for CREDITSYSTEM", e);
		}
		return extSys;
	}

	/**
	 * Entity registered with msg for Quote and Trade sends to the external credit 
	 * system is a Trade. Needs to change this to a Quote/Request based on who the 
	 * message is destined.
	 * @param wfMsg
	 */
	private void changeCreditEntity(WorkflowMessage wfMsg) {
		Object workflowObject = wfMsg.getObject();
		// Only Trade payloads are replaced; any other object goes through unchanged.
		if (workflowObject instanceof Trade)
		{
			Trade trade = (Trade)wfMsg.getObject();
			Request request = getRequest(trade);
			Organization requestOrg = request.getOrganization();
			LegalEntity toLe = (LegalEntity)wfMsg.getToChannel();
			Organization toOrg = toLe.getOrganization();
			// If the destination legal entity belongs to the request's own organization, the
			// message now carries the Request. Otherwise it carries the Quote that the destination
			// organization gave for that request.
			if (toOrg.equals(requestOrg)) {
				wfMsg.setObject(request); 
			} else {
				Quote quote = request.getQuote(toOrg); 
				wfMsg.setObject(quote);	
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("CreditLimitWorkflowHandlerC.changeCreditEntity : creditEntity=" + wfMsg.getObject());
		}
	}
	
	private Request getRequest(Trade trade) {
		Request oldRequest = trade.getRequest();
		// The request is not returned straight from trade.getRequest(); it is resolved through a
		// reference-only EntityReference, and the object that reference yields is returned.
		EntityReference requestReference = MessageFactory.newEntityReference();
	    requestReference.setObject((Entity)oldRequest);
	    requestReference.setReferenceOnly(true);
	    Request newRequest = (Request)requestReference.getObject();	    
	    return newRequest;
	}

	/**
	 * Change State of Workflow based on events.
	 * @param wfMsg
	 */
	private void changeCreditState(WorkflowMessage wfMsg) {
		// A null message changes nothing.
		if (wfMsg != null) {
			MessageEvent event = wfMsg.getEvent();
			String topic = wfMsg.getTopic();
			MessageStatus status = wfMsg.getStatus();
			Entity creditEntity = (Entity) wfMsg.getRegisteredObject();
			LegalEntity le = (LegalEntity) wfMsg.getToChannel();
			CreditLimitWorkflowStateFacade fcd = getCreditLimitWorkflowStateFacade(creditEntity, le);
			
			// On topic CREDIT: RESERVE with SUCCESS marks credit reserved, RESERVE or CHECK with
			// FAILURE marks the check failed, and CHECK with SUCCESS marks it succeeded. Any other
			// combination leaves the state as it is.
			if (CreditMessageEvent.RESERVE.equals(event) && topic.equals("CREDIT") && MessageStatus.SUCCESS.equals(status)) {
				setStateCreditReserved(fcd);
			} else if (CreditMessageEvent.RESERVE.equals(event) && topic.equals("CREDIT") && MessageStatus.FAILURE.equals(status)) {
				setStateCreditCheckFailed(fcd);
			} 
			else if (CreditMessageEvent.CHECK.equals(event) && topic.equals("CREDIT") && MessageStatus.SUCCESS.equals(status)) {
				setStateCreditCheckSucceeded(fcd);
			} else if (CreditMessageEvent.CHECK.equals(event) && topic.equals("CREDIT") && MessageStatus.FAILURE.equals(status)) {
				setStateCreditCheckFailed(fcd);
			}
		}
	}

	private CreditLimitWorkflowStateFacade getCreditLimitWorkflowStateFacade(Entity creditEntity, LegalEntity le) {
		TradingParty tp = getCreditRequesterTradingParty(creditEntity);
		IdcTransaction tx = getTransaction();
		// The state facade is looked up per destination legal entity and requesting trading party,
		// in the handler's current transaction.
		CreditLimitEntityFacade eFcd = (CreditLimitEntityFacade) creditEntity.getFacade(CreditLimitEntityFacadeC.class.getName());
		CreditLimitWorkflowStateFacade wsFcd = eFcd.getCreditLimitWorkflowStateFacade(le, tp, true, tx);
		if (log.isDebugEnabled()) {
			log.debug("CreditLimitWorkflowHandlerC.getCreditLimitWorkflowStateFacade : creditEntity=" + creditEntity + ", le=" + le + ", wsFcd=" + wsFcd);
		}	
		return wsFcd;
	}
	
	
	protected TradingParty getCreditRequesterTradingParty(Entity creditEntity) {
		/*
		 * Gets the requesting trading party from a Request, Quote or Trade.
		 */
		TradingParty tp = null;
		// For example, a Quote yields the counterparty of the quote's request; an entity that is
		// not a Request, Quote or Trade yields null.
		if (creditEntity instanceof Request) {
			tp = (TradingParty) ((Request)creditEntity).getCounterparty();
		} else if (creditEntity instanceof Quote) {
			tp = (TradingParty) ((Quote)creditEntity).getRequest().getCounterparty();
		} else if (creditEntity instanceof Trade) {
			tp = (TradingParty) ((Trade)creditEntity).getRequest().getCounterparty();
		}
		if (log.isDebugEnabled()) {
			log.debug("CreditLimitWorkflowHandlerC.getCreditRequesterTradingParty : creditEntity=" + creditEntity + ", tp=" + tp);
		}	    
		return tp;		
	}
	
	private void setStateCreditReserved(CreditLimitWorkflowStateFacade fcd) {
		if (fcd != null) {
			// Reservation is allowed only from the initial credit state; unlike the check
			// transitions, a null state is not accepted here.
			if (!(fcd.isCreditInitial())) {
				StringBuilder sb = new StringBuilder(32);
				// The exception text reads as the current state's short name followed by "to
				// CSReserved".
				sb.append(fcd.getCreditLimitWorkflowState().getState().getShortName()).append(" to ");
				sb.append("CSReserved");
				throw new TradingInvalidStateChangeException(TradingInvalidStateChangeException.class.getName(), sb.toString());
			}
			fcd.setCreditReserved();
		}
	}

	private void setStateCreditCheckFailed(CreditLimitWorkflowStateFacade fcd) {
		if (fcd != null) {
			// A failure is accepted only while the state is still null or initial; any later state
			// is rejected.
			if (fcd.isStateNull() || fcd.isCreditInitial()) {
				fcd.setCreditCheckFailed();
			} else {
				StringBuilder sb = new StringBuilder(32);
				sb.append(fcd.getCreditLimitWorkflowState().getState().getShortName()).append(" to ");
				sb.append("CSFailed");
				throw new TradingInvalidStateChangeException(TradingInvalidStateChangeException.class.getName(), sb.toString());
			}
		}
	}

	private void setStateCreditCheckSucceeded(CreditLimitWorkflowStateFacade fcd) {
		if (fcd != null) {
			// Success follows the same rule as failure: only a null or initial state may move to
			// check-succeeded.
			if (fcd.isStateNull() || fcd.isCreditInitial()) {
				fcd.setCreditCheckSucceeded();
			} else {
				StringBuilder sb = new StringBuilder(32);
				sb.append(fcd.getCreditLimitWorkflowState().getState().getShortName()).append(" to ");
				sb.append("CSCheckSucceeded");
				throw new TradingInvalidStateChangeException(TradingInvalidStateChangeException.class.getName(), sb.toString());
			}
		}
	}

	private boolean shouldProcessMessage(WorkflowMessage wfMsg) { 
		boolean processMessage = false;
		if (wfMsg != null) {
			MessageEvent event = wfMsg.getEvent();
			String topic = wfMsg.getTopic();
			MessageStatus status = wfMsg.getStatus();
			// This reads getObject(), while changeCreditState reads getRegisteredObject(); here it
			// runs before the Trade payload is swapped.
			Entity creditEntity = (Entity) wfMsg.getObject();
			LegalEntity le = (LegalEntity) wfMsg.getToChannel();
			CreditLimitWorkflowStateFacade fcd = getCreditLimitWorkflowStateFacade(creditEntity, le);
			
			// A RESERVE or CHECK failure on topic CREDIT is skipped once the state has moved past
			// null or initial. Such a late failure would otherwise reach
			// setStateCreditCheckFailed, which throws. Every other message, including all
			// successes, is processed.
			if ((CreditMessageEvent.RESERVE.equals(event) && topic.equals("CREDIT") && MessageStatus.FAILURE.equals(status)) ||
			    (CreditMessageEvent.CHECK.equals(event) && topic.equals("CREDIT") && MessageStatus.FAILURE.equals(status))) {
				if (fcd.isStateNull() || fcd.isCreditInitial()) {
					processMessage = true;
				} else {
					processMessage = false;
				}
			} else {
				processMessage = true;
			}
		}
		return processMessage;
	}	
	
	private void displayMessageDetails(WorkflowMessage wfMsg) {
		if (log.isInfoEnabled()) {
			try {
				// This assumes the payload is a Trade; any exception, such as a failed cast, is
				// caught and logged so that logging never stops processing.
				Trade trade = (Trade) wfMsg.getObject();
				String txId = trade.getTransactionID();
				log.info("CreditLimitWorkflowHandlerC: Recieved message from external system. TransactionId ["+txId+"]" +
						", id ["+trade.getObjectID()+"]"+
						", topic ["+wfMsg.getTopic()+"]"+
						", event ["+wfMsg.getEventName()+"]"+
						", status ["+wfMsg.getStatusName()+"]");
			} catch (Exception exc) {
				log.error("CreditLimitWorkflowHandlerC.Exception while displaying message details"+exc);
			}
		}
	}
	
}
