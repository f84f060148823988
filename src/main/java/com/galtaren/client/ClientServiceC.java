package com.galtaren.client;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeServiceC;
import com.galtaren.finance.trade.TradeServiceFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.message.query.QueryResult;
import com.galtaren.message.query.ResultItem;
import com.galtaren.persistence.configuration.EntityServiceConfigurationFactory;
import com.galtaren.persistence.configuration.EntityServiceConfigurationMBean;
import com.galtaren.query.NamedQuery;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.RuleBasedWorkflowServiceC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpSession;

/**
 * Implements the ClientService interface.
 */
public class ClientServiceC extends RuleBasedWorkflowServiceC implements ClientService
{
	/** The admin user whose session context is used for the done trade queries. */
    public static final String adminUser = "Integral@MAIN";
    
    /** A string constant which represents the LP to FI relationship name. */
    public static final String LP_TO_FI_RELATIONSHIP = "LP_to_FI";
    
    /** A reference to the EntityServiceConfiguration MBean */
    protected static EntityServiceConfigurationMBean entityServiceConfig = EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean();

	/**
	 * Logs in by executing the given message.
	 */
	public WorkflowMessage login(WorkflowMessage msg)
	{
		return execute(msg);
	}

	/**
	 * Logs out by executing the given message.
	 */
    public WorkflowMessage logout(WorkflowMessage msg)
    {
        return execute(msg);
    }

    /**
	 * Executes the message.
	 * If any error occurred, it will add the error to the returned message
	 *
	 * @param msg 
	 * @return WorkflowMessage
	 */
	public WorkflowMessage execute(WorkflowMessage msg)
	{
	    // The id is read before processing, so the catch block can still stamp it on the failure
	    // reply.
	    long messageId = msg.getMessageId();
		// Default reply, used when processing sets no reply message.
		WorkflowMessage result = MessageFactory.newWorkflowMessage();
		// check for exceptions
		// send error reply if exception
		try
		{
			this.process(msg);
			Collection errors = null;

			// Construct reply message to be returned to client application
			WorkflowMessage replyMessage = (WorkflowMessage) msg.getReplyMessage();
			if (replyMessage != null)
			{
			    result = replyMessage;
			    result.setReferenceId(String.valueOf(messageId));
				errors = replyMessage.getErrors();
			}

			// When there is no reply message, errors stays null and the check stops early, so
			// replyMessage is never dereferenced. Errors only cause FAILURE when the reply's
			// status name is also "FAILURE"; otherwise any status already set is kept.
			if ((errors == null || errors.isEmpty()) || !"FAILURE".equals(replyMessage.getStatusName()))
			{
			    result.setReferenceId(String.valueOf(messageId));
				if (result.getStatus() == null)
				    result.setStatus(MessageStatus.SUCCESS);

			}
			else
			{
				result.setReferenceId(String.valueOf(messageId));
				result.setStatus(MessageStatus.FAILURE); 
				result.setErrors(errors);
			}
		}
		catch (Exception e)
		{
	    	log.error("ClientService execute",e);
	    	result.setReferenceId(String.valueOf(messageId));
			result.setTopic(msg.getTopic());
			result.setEvent(msg.getEvent());
			result.setStatus(MessageStatus.FAILURE);
			result.addError("INTERNAL_SERVER_ERROR");	    
		}	
		return result;
	}
	
	/**
	 * Executes the DoneTrade Query through TradeService.
	 * This method also double checks the returned done trades to make sure that only done trades that 
	 * are aligned with the calling user's namespace/legal entity is sent back to the caller.
	 *
	 * @param msg 
	 * @return QueryMessage with result
	 */
	public QueryMessage invokeTradeServiceDoneTrades( Object tradeService, QueryMessage msg)
	{
		// Captured before the switch to the admin context, so the finally block can restore it.
		IdcSessionContext originalContext = IdcSessionManager.getInstance().getSessionContext();
		QueryMessage resultQueryMsg = null;		
		try
		{
			// The caller must be read before the context changes, because the namespace filter
			// below checks against this user.
			User user = (User) originalContext.getUser();
	        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(ClientServiceC.adminUser));
	        // Store the session user for possible use in query criteria 
	        msg.setProperty("sessionUser", user);
	        
			// First, retrieve the data from the database.
			if (tradeService == null )
			{
				resultQueryMsg = TradeServiceFactory.getTradeService().getDoneTrades(msg);
			}
			else
			{
				// A non-null tradeService must be a TradeServiceC, or the cast throws and the
				// method returns null.
				resultQueryMsg = ((TradeServiceC)tradeService).getDoneTrades(msg);
			}
			
			// Clean up of data that cannot be returned to caller
			List items = resultQueryMsg.getQueryResult().getResultItems();
        	Set itemsToBeRemoved = null;
        	for( Iterator iter = items.iterator(); iter.hasNext(); )
        	{
        		ResultItem ri = (ResultItem) iter.next();
        		Trade trd = (Trade) ri.getResult();
        		if( log.isDebugEnabled())
        			log.debug("ClientServiceC.invokeTradeServiceDoneTrades::tx id is "+ 
        					trd.getTransactionID() + ", trade is " + trd + ", user is " + user.getFullName());
        		// A trade is kept if it is in the user's namespace, or if counterparty A's legal
        		// entity belongs to an organisation linked to the user's organisation as LP_to_FI.
        		if( !trd.getNamespace().isSameAs(user.getNamespace()) && 
        			!user.getOrganization().getRelatedOrganizations(ClientServiceC.LP_TO_FI_RELATIONSHIP).
        			contains( CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()).getOrganization() )
        			)
        		{
        			// The set is created only when the first trade is rejected.
        			if( itemsToBeRemoved == null )
        				itemsToBeRemoved = new HashSet(5);
        			itemsToBeRemoved.add(ri);
    				log.warn( "ClientServiceC.executeQuery.getDoneTrades. INFO:: "+
    						"A trade of a different namespace is queried. Trade is "+ trd.getTransactionID() + ", user is " 
    						+ user.getFullName());
        		}
        	}
        	if( itemsToBeRemoved != null )
        	{
        		QueryResult result = resultQueryMsg.getQueryResult();
        		result.getResultItems().removeAll(itemsToBeRemoved);
        		// Both counts drop by the number removed. For example, 10 returned with 2 removed
        		// gives a count of 8.
        		result.setCount(result.getCount() - itemsToBeRemoved.size());
        		result.setTotalCount(result.getTotalCount() - itemsToBeRemoved.size());
        	}
		}
		catch (Exception e)
		{
			log.error("ClientServiceC.executeQuery: Error occured while retrieving DoneTrades through TradeService.", e);
			 // Any failure yields null, and the finally block still restores the original context.
			 return null;
		}
		finally
		{
		    // We want to try to reset the session context regardless of what happens
		    // otherwise we will have problems with the next client call
		    IdcSessionManager.getInstance().setSessionContext(originalContext);
		}
		
		return resultQueryMsg;
	}		

	/**
	 * Executes a QueryMessage and returns the result.
	 *
	 * @param msg 
	 * @return QueryMessage with result
	 */
	public QueryMessage executeQuery(QueryMessage msg)
	{
		// Built first, so every failure path returns a reply carrying the request's topic,
		// reference id and event.
		QueryMessage resultQueryMsg = createResultQueryMessage(msg) ;
	
		String queryName = null;
		NamedCriteria namedCriteria = null;
		
        if(msg.getQueryCriteria() != null && msg.getQueryCriteria().getNamedCriteria() != null)
        {
        	namedCriteria = msg.getQueryCriteria().getNamedCriteria();
            queryName = namedCriteria.getQueryName();
    		if(log.isDebugEnabled())
    			log.debug("ClientServiceC.executeQuery.DEBUG: Query name : "+queryName);
        }
        
        if( queryName == null )
        {
			log.warn("ClientServiceC.executeQuery.WARN: Query message does not have a query name");
        	resultQueryMsg.setStatus(MessageStatus.FAILURE);
        	resultQueryMsg.addError("QUERY_NAME_NOT_SPECIFIED");
        }
        else
        {
        	// Done trade queries go through the TradeService, not through named queries.
            if("DoneTradesByCustomerId".equals(queryName) || 
            	"DoneTradesByDate".equals(queryName) || 
            	"DoneTradesById".equals(queryName) || 
            	"DoneTradesByProviderId".equals(queryName) ) 
            {
            	int numQueryAttempts = 0;
                // Retries are counted on top of the first try. For example, 2 retries give 3
                // attempts.
                int maxAttempts = ClientServiceC.entityServiceConfig.getClientServiceRetries() + 1;
                while( numQueryAttempts < maxAttempts )
                {
                	// Will try using the TradeService Interface.
                	numQueryAttempts++;
                	resultQueryMsg = invokeTradeServiceDoneTrades(null, msg);
                	int sleepInterval = ClientServiceC.entityServiceConfig.getClientServiceQuerySleepMillis();
                    // There is no sleep after the last attempt, and a sleep of zero or less turns
                    // off retrying.
                    if (numQueryAttempts >= maxAttempts || sleepInterval <= 0)
                    	return resultQueryMsg;
                    
                    // Retries happen only for DoneTradesByCustomerId and DoneTradesById, and only
                    // when the result is non-null and has no QueryResult or a count of 0.
                    if( resultQueryMsg == null ||
                    	(resultQueryMsg.getQueryResult() != null && resultQueryMsg.getQueryResult().getCount() != 0) ||
                    	("DoneTradesByCustomerId".equals(queryName) || "DoneTradesById".equals(queryName)) == false )
                    	return resultQueryMsg;
 
                    // Sleep for a configurable period of time
                    try
                    {
                    	log.warn("Query: DoneTradesByCustomerId returned 0 rows. Will attempt again after sleeping for "+sleepInterval+"ms. Attempts: " + numQueryAttempts + "/" + maxAttempts);
                    	// The interrupt is swallowed and the loop goes on to the next attempt.
                    	Thread.sleep(sleepInterval);
                    }
                    catch (InterruptedException ie)
                    {
                        // Ignore
                    }
                }
                // Reached only when maxAttempts is 0 or less, meaning a negative retry setting;
                // the empty reply from createResultQueryMessage is then returned.
                return resultQueryMsg;
            }
            
    		NamedQuery namedQuery = QueryFactory.newNamedQuery(queryName);
			if( namedQuery != null )
			{		
				try
				{
					namedQuery.setParameters(namedCriteria);
					Collection result = namedQuery.findAll();
					
					if( result == null || result.isEmpty() )
					{	if(log.isInfoEnabled())
							log.info("ClientServiceC.executeQuery.INFO: Result set is either null or empty for query : "+queryName);
					}
					else
					{
						// The index is the position in the collection's iteration order.
						for( int index = 0; index < result.size(); index++)
			        		resultQueryMsg.getQueryResult().addResultItem( result.toArray()[index], index);

						resultQueryMsg.getQueryResult().setCount(result.size());
						resultQueryMsg.getQueryResult().setTotalCount(result.size());
			    		if(log.isDebugEnabled())
			    			log.debug("ClientServiceC.executeQuery.DEBUG: Query name : "+queryName+" result size : "+ result.size());
					}
				}
				catch (IdcNoSuchObjectException nsoe)
				{
					// Treated as an empty result, so the status is left unchanged.
					log.info("ClientServiceC.executeQuery.INFO: Result set is empty for query : "+ queryName);
				}
			}
			else
			{
				log.warn("ClientServiceC.executeQuery.WARN: No named query registered with name : "+queryName);
				resultQueryMsg.setStatus(MessageStatus.FAILURE);
				resultQueryMsg.addError("QUERY_NOT_SUPPORTED");
			}
		}
		return resultQueryMsg;
    }
    
	/**
	 * Retrieves the MessageHandler from the HttpSession and sets it on the message
	 *
	 * @param msg 
	 */
	protected void setMessageHandler(WorkflowMessage msg)
	{
		HttpSession session = (HttpSession) msg.getProperty("httpSession");
		String webApp = (String) msg.getProperty("webApp");
		// The message must carry an "httpSession" property. A null webApp still forms a key,
		// ending in "null".
		msg.setProperty("messageHandler", session.getAttribute(getHandlerKey(webApp)));
	}

	/**
	 * Returns the HttpSession attribute key of the MessageHandler for the web application.
	 */
	protected String getHandlerKey(String webApp)
	{
		// Each web application gets its own key, so several can keep separate handlers in the same
		// session.
		return "com.galtaren.client.ejb.MessageHandler." + webApp;
	}

	/**
	 * Sets the MessageHandler in the HttpSession, with a key derived from the web application.
	 *
	 * @param messageHandler
	 */
	public void setMessageHandler(String webApp, HttpSession session, MessageHandler messageHandler)
	{
		session.setAttribute(getHandlerKey(webApp), messageHandler);		
	}
	
	private QueryMessage createResultQueryMessage(QueryMessage queryMessage)
	{
		// Create reply message
		QueryMessage resultQueryMsg = QueryMessageFactory.newQueryMessage();
		QueryResult queryResult = QueryMessageFactory.newQueryResult();
		resultQueryMsg.setQueryResult(queryResult);
		
		// Copy message parameters to reply message
		resultQueryMsg.setTopic(queryMessage.getTopic());
		resultQueryMsg.setReferenceId(queryMessage.getReferenceId());
		resultQueryMsg.setEvent(queryMessage.getEvent());
		
		return resultQueryMsg;
	}
}
