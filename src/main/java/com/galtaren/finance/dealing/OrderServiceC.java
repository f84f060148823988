/*
 * Runs one workflow event over every quote in a QuoteFolder, for activating, suspending, taking
 * back or passing quotes. Each public operation builds a per-quote message that carries the
 * incoming topic and event name. processWorkflowMessages then feeds the folder's quotes one at a
 * time through process, which merges the rule-set map into the message and hands it to the
 * inherited rule-based processing. Per-quote errors are gathered onto the folder message, and work
 * is committed in batches of batchSize. Optimistic-lock failures restart the whole folder, for up
 * to maxRetry attempts in total.
 */
package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * A <code>OrderService</code> implements <code>OrderService</code> and defines an
 * interface for processing orders received from the <code>QuoteService</code>.
 *
 */

public class OrderServiceC extends DealingServiceC implements OrderService {
	
	protected static String BATCH_SIZE = "BatchSize";
    protected static String MAXIMUM_RETRY="MaximumRetry";
    protected static String ORDER_WORKFLOW_RULE_SET="RuleSetName";
    protected static String ORDER_ROUTING_RULE_SET ="OrderRoutingRuleSet";
	
    /**
     * Built on first use by getRuleSetMap and then shared by every message this instance
     * processes.
     */
    private transient Map ruleSetMap = null;
    private int batchSize=10;
    private int maxRetry=3;
    
    /**
	 * Sets maximum retry in case of persistence exceptions
	 * @param maximumRetry
	 */
	public void setMaximumRetry(int maximumRetry)
	{
		maxRetry = maximumRetry;		
	}

	/**
	 * Sets batch size for processing batch of quotes
	 * @param batchSize int
	 */
	public void setBatchSize(int batchSize)
	{
		this.batchSize = batchSize;
	}
    
	protected WorkflowMessage processWorkflowMessages(WorkflowMessage wfm, WorkflowMessage quoteMsg) throws IdcException{
		int retryNum = 0;
		while (true) {
			try {
				Session session = PersistenceFactory.newSession();
				// A fresh session and unit of work are acquired on each attempt, with DealingPrice
				// and Request registered as read-only classes in it.
				UnitOfWork uow = session.acquireUnitOfWork();
				uow.addReadOnlyClass(DealingPrice.class);
				uow.addReadOnlyClass(Request.class);
				QuoteFolder qf = (QuoteFolder)wfm.getObject();
				Iterator itr=qf.getAllQuotes();
				int numOfCommittable=0;
				while(itr.hasNext()){
					Quote quote=(Quote)itr.next();
					// The same quoteMsg is reused for every quote and only its object is replaced,
					// so other state left on it carries over to the next quote.
					quoteMsg.setObject(quote);
					process(quoteMsg);
					wfm.addErrors(quoteMsg.getErrors());
					numOfCommittable++;
					// With batchSize 10 and 25 quotes, this commits and resumes after the 10th and
					// 20th quotes, and the final commit takes the last 5. With 20 quotes the
					// counter is back at 0, so the unit of work is released instead. A batchSize
					// of zero or less is never matched, so everything is committed once at the
					// end.
					if(numOfCommittable == batchSize){
						uow.commitAndResume();
						numOfCommittable=0;
					}
						
				}
				if(numOfCommittable > 0)
					uow.commit();
				else
					uow.release();
			} catch (IdcOptimisticLockException e) {
				// With the default maxRetry of 3 there are three attempts: the first two failures
				// restart from the first quote with a new session, and the third throws. Errors
				// added to wfm during a failed attempt stay on it.
				retryNum++;
				if (retryNum >= maxRetry) {
					throw new IdcException();
				}
				continue;
			} catch (PersistenceException pe) {
				// persistence failures are reported to the caller
				log.error("OrderServiceC: PersistenceException", pe);
				throw new IdcException();
			}
			break;
		}
		
		return wfm;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.OrderService#activateQuote(com.galtaren.message.WorkflowMessage)
	 */
	public WorkflowMessage activateQuote(WorkflowMessage wfm) throws IdcException{
		
		// activateQuote, suspendQuote and takeBackQuote share this code and differ only in the
		// topic and event name copied from wfm.
		WorkflowMessage quoteMsg = getWorkflowMessage(wfm);
		return(processWorkflowMessages(wfm, quoteMsg));
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.OrderService#suspendQuote(com.galtaren.message.WorkflowMessage)
	 */
	public WorkflowMessage suspendQuote(WorkflowMessage wfm) throws IdcException{
		
		WorkflowMessage quoteMsg = getWorkflowMessage(wfm);
		return(processWorkflowMessages(wfm, quoteMsg));
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.OrderService#takeBackQuote(com.galtaren.message.WorkflowMessage)
	 */
	public WorkflowMessage takeBackQuote(WorkflowMessage wfm) throws IdcException{
		
		WorkflowMessage quoteMsg = getWorkflowMessage(wfm);
		return(processWorkflowMessages(wfm, quoteMsg));
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.OrderService#passQuote(com.galtaren.message.WorkflowMessage)
	 */
	public WorkflowMessage passQuote(WorkflowMessage wfm) throws IdcException{
		
		WorkflowMessage quoteMsg = getWorkflowMessage(wfm);
		// Passing also forwards the target work group, read from the incoming message's
		// passtoWorkGroup property.
		quoteMsg.setProperty("passtoWorkGroup", wfm.getProperty("passtoWorkGroup"));
		return(processWorkflowMessages(wfm, quoteMsg));
		
	}

	/**
	 * Get order summary
	 * @param handler 
	 */
	public void getOrderDynamicData(MessageHandler handler) {
	}

	/**
	 * Search order information
	 * @param handler
	 */
	public void onSearch(MessageHandler handler) {
	}
	
	
	 protected WorkflowMessage getWorkflowMessage(WorkflowMessage wfm){
	    WorkflowMessage msg=MessageFactory.newWorkflowMessage();
        msg.setTopic(wfm.getTopic());
        msg.setEventName(wfm.getEvent().getName());
        return msg;
	}
	 public WorkflowMessage process(WorkflowMessage msg) {
	    WorkflowMessage outputMessage=null;
	    Map msgMap=msg.getMap();
	    Map ruleSetMap=getRuleSetMap();
	    // putAll copies the rule-set entries into the message's own map before processing and
	    // overwrites any keys already there with the same name.
	    msgMap.putAll(ruleSetMap);
	    try{
            outputMessage=super.process(msg);
	    }catch (IdcException ie){
	        log.error("OrderServiceC: IdcException", ie);
	    }
	    return outputMessage;
	  }
	  
	  protected Map getRuleSetMap(){
	        // Because of the null check, the map is built only on the first call, and later calls
	        // return the same instance.
	        if(null == ruleSetMap){
	            addRuleSetMap(ORDER_WORKFLOW_RULE_SET);
	            addRuleSetMap(ORDER_ROUTING_RULE_SET);
	        }
	        return ruleSetMap;
	    }
	    
	    protected void addRuleSetMap(String ruleSetKey) {
	        if(null == ruleSetMap){
	            ruleSetMap=new HashMap();
	        }
	  }

}
