/*
 * Runs quote order operations. Activate, suspend, take back and pass go straight to the order
 * service obtained from the factory. processWorkflowMessages runs each quote of a folder through
 * the rule-based workflow and commits the work in batches, retrying the folder on optimistic-lock
 * failures. Before each workflow run, process copies the workflow and routing rule sets into the
 * message map, and that map is built once per instance. The batch size is read from the BatchSize
 * context variable and pushed to the order service when the instance is created.
 */
package com.galtaren.finance.dealing.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.OrderServiceFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteFolder;
import com.galtaren.finance.dealing.Request;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.RuleSet;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The  order service bean.
 * <P>The order service allows a mechanism to perform quote order operations, e.g.,
 * activate, suspend, pass, and take back.
 */
public class OrderServiceC extends DealingServiceC {

	/**
	 * Names of context variables, read through getContextVariable or getRuleSet.
	 */
	protected static String BATCH_SIZE = "BatchSize";
	protected static String MAXIMUM_RETRY = "MaximumRetry";
	protected static String ORDER_WORKFLOW_RULE_SET = "RuleSetName";
	protected static String ORDER_ROUTING_RULE_SET = "OrderRoutingRuleSet";

	/**
	 * Built on first use by getRuleSetMap and reused for every later message.
	 */
	private transient Map ruleSetMap = null;
	com.galtaren.finance.dealing.OrderService service = OrderServiceFactory.getOrderService();
	/**
	 * BatchSize must hold an Integer when the instance is built. A missing value fails on
	 * unboxing, and a value of another type fails the cast.
	 */
	int batchSize = ((Integer) getContextVariable(BATCH_SIZE)).intValue();

	/**
	 * Field initializers run before this body, so service and batchSize are already set here.
	 */
	public OrderServiceC() {
		service.setBatchSize(batchSize);
	}

	protected WorkflowMessage processWorkflowMessages(WorkflowMessage wfm, WorkflowMessage quoteMsg)
		throws RemoteException {

		// An optimistic-lock failure runs the folder again, until "MaximumRetry" attempts have
		// failed and RemoteException is thrown.
		int retryNum = 0;
		while (true) {
		try {
			Session session = PersistenceFactory.newSession();
			UnitOfWork uow = session.acquireUnitOfWork();
			// Dealing prices and requests are registered as read-only classes, so this unit of
			// work does not write them on commit.
			uow.addReadOnlyClass(DealingPrice.class);
			uow.addReadOnlyClass(Request.class);

			QuoteFolder qf = (QuoteFolder) wfm.getObject();
			Iterator itr = qf.getAllQuotes();
			int numOfCommittable = 0;

			while (itr.hasNext()) {
				Quote quote = (Quote) itr.next();

				// One message object is reused for every quote and only its object changes. Its
				// errors are copied into the folder message after each run.
				quoteMsg.setObject(quote);

				//FIXME: Synchronous processing
				process(quoteMsg);

				wfm.addErrors(quoteMsg.getErrors());
				numOfCommittable++;

				// commit after each batchSize
				if (numOfCommittable == batchSize) {
					uow.commitAndResume();
					numOfCommittable = 0;
				}
			}

			// commit remaining
			if (numOfCommittable < batchSize) {
				uow.commit();
			}

		} catch (IdcOptimisticLockException e) {
			// Each failure starts over with a new session and unit of work, from the folder's
			// first quote. With MaximumRetry set to 3, the third failure throws.
			retryNum++;
			int maxRetry = ((Integer) getContextVariable(MAXIMUM_RETRY)).intValue();
			if (retryNum >= maxRetry) {
				throw new RemoteException();
			}
			continue;
		} catch (PersistenceException pe) {
			// Other persistence failures are not retried.
			throw new RemoteException("OrderServiceC: PersistenceException", pe);
		}
		break;
		}
		return wfm;
	}

	/**
	 * Activate Quote
	 * @param state
	 * @return        			WorkflowMessage
	 */
	public WorkflowMessage activateQuote(WorkflowMessage state) throws RemoteException, IdcException {
		return  service.activateQuote(state);
	}

	/**
	 * Suspend Quote
	 * @param state
	 * @return        			WorkflowMessage
	 */
	public WorkflowMessage suspendQuote(WorkflowMessage state) throws RemoteException, IdcException {
		return  service.suspendQuote(state);
	}

	/**
	 * Take Back Quote
	 * @param state
	 * @return        			WorkflowMessage
	 */
	public WorkflowMessage takeBackQuote(WorkflowMessage state) throws RemoteException, IdcException {
		return service.takeBackQuote(state);
	}

	/**
	 * Pass Quote
	 * @param state
	 * @return        			WorkflowMessage
	 */
	public WorkflowMessage passQuote(WorkflowMessage state) throws RemoteException, IdcException {
		return service.passQuote(state);
	}

	/**
	 * Copies only the topic and event name; the new message has no object set here.
	 */
	protected WorkflowMessage getWorkflowMessage(WorkflowMessage wfm) {
		WorkflowMessage msg = MessageFactory.newWorkflowMessage();
		msg.setTopic(wfm.getTopic());
		msg.setEventName(wfm.getEvent().getName());
		return msg;
	}

	@Override
	public WorkflowMessage process(WorkflowMessage msg) {
		WorkflowMessage outputMessage = null;
		// The workflow and routing rule sets are placed in the message's own map under their
		// context-variable names before super.process runs. An IdcException is logged and null is
		// returned.
		Map msgMap = msg.getMap();
		Map ruleSetMap = getRuleSetMap();
		msgMap.putAll(ruleSetMap);

		try {
			outputMessage = super.process(msg);
		} catch (IdcException ie) {
			log.error("OrderServiceC: IdcException", ie);
		}
		return outputMessage;
	}

	/**
	 * Loads both rule sets on the first call only; later calls return the same map.
	 */
	protected Map getRuleSetMap() {
		if (ruleSetMap == null) {
			addRuleSetMap(ORDER_WORKFLOW_RULE_SET);
			addRuleSetMap(ORDER_ROUTING_RULE_SET);
		}
		return ruleSetMap;
	}

	/**
	 * Creates the map if needed; a repeated key replaces the earlier rule set.
	 */
	protected void addRuleSetMap(String ruleSetKey) {
		if (ruleSetMap == null) {
			ruleSetMap = new HashMap();
		}
		RuleSet ruleSetValue = getRuleSet(ruleSetKey);
		ruleSetMap.put(ruleSetKey, ruleSetValue);
	}
}
