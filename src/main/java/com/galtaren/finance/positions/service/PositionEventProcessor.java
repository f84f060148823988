/*
 * Persists incoming trade events through a data service, then pushes refreshed net positions to
 * the subscribers whose criteria the trades touch. Batches run through call(): an event whose
 * transaction ID is already in the database service's ID set is skipped, and every other event is
 * updated in turn. One criteria-extraction task per updated trade then runs on the shared position
 * executor pool, and the gathered criteria reach processQueryCriteria. Single events use the
 * handler from getEventHandler, which waits for the update on the pool and then schedules
 * updatePositions. Subscribers with a marker are matched leg by leg against currency pair, user
 * and settlement window, and the position tree sent to them may be pruned to the branch that fits
 * the trade.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.FXNetPositionVOBC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.core.PositionQueryCriteriaC;
import com.galtaren.finance.positions.core.PositionSubscriptionWrapperC;
import com.galtaren.finance.positions.core.PositionVOBMessageHandler;
import com.galtaren.finance.positions.db.DBDataServiceProviderC;
import com.galtaren.finance.positions.event.TradeEvent;
import com.galtaren.finance.positions.exception.DataServiceException;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.finance.positions.util.PositionSubscriptionHelperC;
import com.galtaren.finance.positions.util.PositionThreadPoolFactory;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Processes trade update events: persists them through the data service and
 * notifies the affected position subscribers.
 */

public class PositionEventProcessor<T extends TradeEvent> implements Callable<Collection<PositionEventProcessor.EventStatus>> {

	/**
	 * Stays null when the no-argument constructor is used; call() would then fail inside its try
	 * block, log the error and return an empty status list.
	 */
	private Collection<T> eventCollection = null;// initialising the Event Collection.
	/**
	 * Each processor takes the data service instance when it is built; processTradeUpdate writes
	 * every event through it.
	 */
	private final DataService dataService = DataServiceProviderC.getInstance();

	PositionEventProcessor(Collection<T> eventCollection) {
		this.eventCollection = eventCollection; // populating the collection.
	}

	PositionEventProcessor() {
	}

	/**
	 * Built from getClass(), so a subclass logs under its own class name.
	 */
	protected Log log = LogFactory.getLog(this.getClass());// creating a logger.

	/**
	 * Task name put on every EventStatus that processTradeUpdate returns.
	 */
	private static final String tradeUpdateTask = "TRADE-UPDATE-TASK"; // placing the name of the task on the string

	/**
	 * Updates the data for each queued trade event and notifies the subscribers
	 * affected by the updated trades.
	 */
	public Collection<EventStatus> call() throws Exception {
		Collection<EventStatus> statusList = new ArrayList<EventStatus>();
		Collection<Callable<List<PositionQueryCriteriaC>>> queryTaskList = new ArrayList<Callable<List<PositionQueryCriteriaC>>>();
		// trade IDs known to the database service
		Set<String> idList = DBDataServiceProviderC.getDbServiceInstance().getTradeIDSet();
		try {
			for (TradeEvent event : eventCollection) { // iterating through the events.
				Trade trade = event.getTrade();
				// When the ID set is null, no event is updated and no criteria task is queued, so
				// the batch returns an empty status list.
				if (idList != null) {
					if (!idList.contains(trade.getTransactionID())) { // Checking if the same trades have arrived twice if not, them updates them.
						EventStatus eventStatus = processTradeUpdate(event);
						statusList.add(eventStatus);
						queryTaskList.add(new QueryCriteriaTask(trade));
					} else {
						if(log.isDebugEnabled())
							log
									.debug("trade.getTransactionID() did not get updated :"
											+ trade.getTransactionID());
						// Removing the matched ID lets a later event with the same transaction ID
						// in this batch pass the check and be updated.
						idList.remove(trade.getTransactionID());
					}
				}
			}
		} catch (Exception e) {
			// A failure stops the loop, but the statuses and criteria tasks gathered before it are
			// kept and still reach processSubscrChange.
			log.error("exception in processing trade events", e);
		}
		processSubscrChange(queryTaskList); // using this collection to pass into another method which will update the query (which will identify the changes that need to be made to the subscriber.)
		return statusList;
	}

	// this method is getting all quires which need to be processed
	private void processSubscrChange(Collection<Callable<List<PositionQueryCriteriaC>>> queryTaskList) {
		// An empty batch submits nothing to the pool.
		if (queryTaskList.size() > 0) {
			List<Future<List<PositionQueryCriteriaC>>> criteriaFutureList = null;
			try {
				// invokeAll blocks until every extraction task has finished; a task's failure only
				// shows up later, when process reads its future.
				criteriaFutureList = PositionThreadPoolFactory.getInstance()
						.getPOSExecutorPool().invokeAll(queryTaskList);
			} catch (InterruptedException e) {
				log.error("Error occured while sending update message  ", e);
			}
			// Batch updates pass no trade, so a marked subscription reached from here stops
			// processQueryCriteria at its null-trade check.
			process(criteriaFutureList,null);
	    }
	}
	
	// processing query criteria but forwarding it to the method which will process it
	private void process(List<Future<List<PositionQueryCriteriaC>>> criteriaFutureList,Trade trade) {
		List<PositionQueryCriteriaC> criteriaList = new ArrayList<PositionQueryCriteriaC>();
		for (Future<List<PositionQueryCriteriaC>> f : criteriaFutureList) {
			try {
				// invokeAll has already waited, so every future is done; a future whose task threw
				// is logged and left out, while the criteria from the other futures are still
				// processed.
				criteriaList.addAll(f.get());
			} catch (InterruptedException e) {
				log.error("exception in processing query criteria", e);
			} catch (ExecutionException e) {
				log.error("exception in processing query criteria", e);
			}
		}
		processQueryCriteria(criteriaList,trade);
	}
	
	// persists the trade update and reports its status
	private EventStatus processTradeUpdate(TradeEvent tradeEvent) {
		String tradeID = tradeEvent.getTrade().getTransactionID(); // storing the trade id on a string variable.
		String GUID = tradeEvent.getTrade().getGUID(); // storing the trade guid on a string variable.
		boolean status = false;
		// status becomes true only when updateData returns normally; SQL and data-service failures
		// are logged and reported as false, and any other exception propagates to the caller.
		try {
			//updating the Data Service
			dataService.updateData(tradeEvent); // passing the event through here to update the database.
			status = true;
		} catch (SQLException e) {
			log.error("Sql Exception Message: " + e.getMessage());
			log.error("exception occured while updating trade ", e);
		} catch (DataServiceException e) {
			log.error("exception occured while updating trade ", e);
		}
		if (log.isDebugEnabled()) {
			StringBuilder statementBuilder = new StringBuilder(256);
			statementBuilder.append("Trade with GUID :")
					.append(GUID)
					.append(" added in eventProcessor");
			log.debug(statementBuilder.toString());
		}
		return new EventStatus(tradeID, status, tradeUpdateTask);
	} // end of process trade update.

	/**
	 * Result of one trade update: the transaction ID, whether the data service took the update,
	 * and the task name.
	 */
	static class EventStatus {
		private String tradeID; // storing the trade id on to a string.
		private boolean status; // initialising boolean status.
		private String taskName; // this is just used to store the name

		public EventStatus(String tradeID, boolean status, String task) {
			this.tradeID = tradeID; // storing the tradeid into the object
			this.status = status; // storing the status into the status object.
			this.taskName = task; // storing the task into the task name
		}
		
		// getters
		public String getTradeID() {
			return tradeID;
		}

		/**
		 * True only when updateData returned without one of the caught exceptions.
		 */
		public boolean isSucess() {
			return status;
		}

		public String getTaskName() {
			return taskName;
		}
	}
	
	/**
	 * Wraps criteria extraction for one trade so it can run on the position executor pool through
	 * invokeAll.
	 */
	private class QueryCriteriaTask implements Callable<List<PositionQueryCriteriaC>> {
		private Trade trade;

		QueryCriteriaTask(Trade trade) {
			this.trade = trade;
		}

		public List<PositionQueryCriteriaC> call() throws Exception {
			return PositionSubscriptionHelperC.extractQueryCriteria(trade);
		}
	}
	
	/**
	 * For every subscription under each criterion, builds the position message and hands it to the
	 * wrapper's handler when it is not empty. Marked subscriptions are matched against the legs of
	 * trade, and unmarked ones get their full current positions. Exceptions are caught per
	 * criterion, so a failure skips the rest of that criterion's subscriptions but not the next
	 * criterion.
	 */
	private void processQueryCriteria(List<PositionQueryCriteriaC> queryList,Trade trade) {
		for (PositionQueryCriteriaC criteria : queryList) {
			try {
				// getting the number of subscriptions within the query criteria.
				List<PositionSubscriptionWrapperC> wrappers = criteria.getSubscriptionList();
				for (PositionSubscriptionWrapperC wrapper : wrappers) {
					List<FXNetPositionVOB> message = new ArrayList<FXNetPositionVOB>();// Creating Message object here.
				    boolean propogateChanges = true;
				 // this Subscription Criteria will need to return the Position subscription information inside the PositionSubscriptionWrapper here.
				  if (wrapper.getSubscriptionInfo() != null) { // It will grab the subscription info from the wrapper.

					// Only marked subscriptions look at the trade's legs; the others go to the
					// plain getPositions call below.
					if (FXNetPostionVOBFactory.getInstance().isMarkerForSubscrExists(wrapper
							.getSubscriptionInfo())) {// this method using the positionSubscriptionInfo object.
						  if (trade == null) {
								log
										.error("PositionEventProcessor.processQueryCriteria Trade cannot be null ");
								log
										.error("PositionEventProcessor.processQueryCriteria: subscription info :" +wrapper.getSubscriptionInfo() );
								propogateChanges = false;
								// return leaves the whole method, not just this wrapper, so no
								// later subscription or criterion in the list is notified.
								return;
							}

					// Each leg is cast to FXLeg; a leg of another type throws ClassCastException,
					// which the per-criterion catch logs.
					for(Object obj : trade.getTradeLegs()) {
					 FXLeg tradeLeg = (FXLeg)obj; 
					 FXPaymentParameters params = tradeLeg.getFXPayment();
					 String cp = params.getFXRate().getCurrencyPair().getName();
					 IdcDate valueDate = params.getValueDate();
					 PositionSubscriptionInfo posInfo = wrapper.getSubscriptionInfo();
					  
					 if(log.isDebugEnabled()) {
						 log.debug(" EVENT UPDATE TRADE ID  :  " + tradeLeg.getTrade().getTransactionID() );
						 log.debug(" EVENT UPDATE TRADE LEG CP :  " + cp);
						 log.debug("EventProcessor:Position Subscription Info   : " + posInfo );
					 }					 
					 
					 
					  // Taker values come from counterparty A's legal entity and maker values from
					  // its trading party; populateProxyInfo and filterByGroupCol use them to
					  // narrow and pick positions.
					  CptyTrade cptyTradeA = tradeLeg.getTrade().getCptyTrade('A');
					  IdcDate tradeDate = cptyTradeA.getTradeDate(); 
					  Organization makerOrg = cptyTradeA.getTradingParty().getLegalEntityOrganization();
					  User makerUser = cptyTradeA.getTradingPartyUser();
					  LegalEntity makerTp = cptyTradeA.getTradingParty().getLegalEntity();
					  User trdUser = cptyTradeA.getUser();
					  Organization takerOrg =cptyTradeA.getLegalEntity().getOrganization();//user ,org from this one
					  LegalEntity takerLe = cptyTradeA.getLegalEntity(); // User, org to aggregate on
					// determine if this is within preference or not
					  //check which cp ,which date, which user ,org
					
					propogateChanges = true;
					// A null currency pair or user on the subscription means that check does not
					// filter; the pair comparison ignores case.
					if ( (posInfo.getCurrencyPair()!= null && !posInfo.getCurrencyPair().equalsIgnoreCase(cp)) ) {
							propogateChanges = false;
					}
					if ( (posInfo.getUser() != null && !posInfo.getUser().isSameAs(trdUser))) {
						propogateChanges = false;
					}
					// With both bounds the window is inclusive. For example, from 10 to 12 accepts
					// value dates 10, 11 and 12; a leg already excluded by the currency pair or
					// user checks above stays excluded.
					if (posInfo.getFromSettlementDate() !=null && 
							posInfo.getToSettlementDate() != null) {
						if (valueDate.asJdkDate().after(posInfo
								.getToSettlementDate().asJdkDate())) {
							propogateChanges = false;
						}else if (valueDate.asJdkDate().before(posInfo
								.getFromSettlementDate().asJdkDate())){
							propogateChanges = false;
						}
					}else{
						// With a single bound, the value date must equal it exactly, and this
						// assignment replaces the result of the currency pair and user checks
						// above. For example, a from date of 10 with no to date accepts only value
						// date 10.
						if (posInfo.getFromSettlementDate()==null && 
								posInfo.getToSettlementDate() != null) {
							propogateChanges = valueDate.asJdkDate().compareTo(posInfo
									.getToSettlementDate().asJdkDate())==0;
						}else if (posInfo.getFromSettlementDate() !=null && 
								posInfo.getToSettlementDate() == null) {
							propogateChanges = valueDate.asJdkDate().compareTo(posInfo
									.getFromSettlementDate().asJdkDate())==0;
						}
					}
					
						if (propogateChanges) {

							PositionSubscriptionInfoC proxyInfo = new PositionSubscriptionInfoC(posInfo);
							// The proxy is narrowed by the first group-by column and set to the
							// leg's currency pair before positions are fetched for it.
							populateProxyInfo(proxyInfo,valueDate,tradeDate,makerOrg,makerUser,makerTp,takerOrg,takerLe,trdUser,cp);
							proxyInfo.setCp(cp);
							if(log.isDebugEnabled())
							{
								log.debug("PositionEventProcessor : proxyinfo :" + proxyInfo);
							}
							// With no settlement window, positions for every passing leg are
							// appended; with any bound, each passing leg replaces the message, so
							// only the last passing leg is sent, unless aggregate filtering below
							// has replaced it.
							if(posInfo.getFromSettlementDate()==null && 
								  posInfo.getToSettlementDate()==null) {
								message.addAll(FXNetPostionVOBFactory.getInstance().getPositions(proxyInfo,null,null));
							}else{
								message = FXNetPostionVOBFactory.getInstance().getPositions(proxyInfo,null,null);
							}
							
							// Aggregate views are cut down to the branch of the position tree that
							// matches this leg.
							if (proxyInfo.isAggregateViewEnabled() && message.size() > 0  ) {
								List<FXNetPositionVOB> filteredVobs = filterByGroup(message,
										proxyInfo,valueDate,tradeDate,makerOrg,makerUser,makerTp,takerOrg,takerLe,trdUser,cp);
								message = filteredVobs ;
							}
						}	
					  }
					}else{
					 // Unmarked subscriptions ignore the trade and receive their full current
					 // positions.
					 message = FXNetPostionVOBFactory.getInstance().getPositions(wrapper.getSubscriptionInfo());
					}
					// Empty messages are not sent, so a subscription whose legs all failed the
					// checks gets no callback.
					if (message.size() > 0 ) {
						PositionVOBMessageHandler messageHandler = wrapper.getMessageHandler();
						if(log.isDebugEnabled())
						{
							for (FXNetPositionVOB vob : message) {
								log.debug(" VOB INFO :  " + vob);
							}
						}
						messageHandler.onPositionChange(message);
					}
					
				 }else{
					log.error("  PositionEventProcessor.processQueryCriteria : Subscription is null ");
				}
				
				}
			} catch (PositionSubscriptionException poe) {
				log.error("Subscription Exception encountered " + poe.getMessage());
			} catch (Exception e) {
				log.error("Exception in call back handling", e);
			}
		}
	}

	/**
	 * Returns a one-element list holding a copy of the first position, its children replaced by
	 * the path that matches this trade. With one group-by column the message comes back unchanged;
	 * with two, only the child matching the second column is kept; with three, that child keeps
	 * only its own child matching the third column. For example, columns currency pair, settlement
	 * date and user give the root, then the value-date node, then the trade user's node. Any other
	 * column count leaves the root with no children.
	 */
	private List<FXNetPositionVOB> filterByGroup(List<FXNetPositionVOB> message, PositionSubscriptionInfoC proxyInfo,IdcDate valueDate,IdcDate tradeDate,Organization makerOrg,User makerUser,LegalEntity makerTp,Organization takerOrg,LegalEntity takerLe,User trdUser,String cp) {
		
		List<FXNetPositionVOB> filteredVobs = new ArrayList<FXNetPositionVOB>();
		FXNetPositionVOB  grp1FilterVob = null;
		FXNetPositionVOB  grp2FilterVob = null;

		// Past the one-column case, only the first position is used and any further entries in
		// message are dropped from the result.
		FXNetPositionVOB filteredVob = new FXNetPositionVOBC(message.get(0));
		
		if (proxyInfo.groupByColums().size()== 1) {
			return message ;
		}

		if (proxyInfo.groupByColums().size()== 2) {
			 grp1FilterVob =  filterByGroupCol(filteredVob.getChildren(),proxyInfo,valueDate,tradeDate,makerOrg,
					makerUser,makerTp,takerOrg,takerLe,trdUser,cp,proxyInfo.groupByColums().get(1));
		}else if (proxyInfo.groupByColums().size() == 3) {
             grp1FilterVob = filterByGroupCol(filteredVob.getChildren(),proxyInfo,valueDate,tradeDate,makerOrg,
     				makerUser,makerTp,takerOrg,takerLe,trdUser,cp,proxyInfo.groupByColums().get(1));
             if (grp1FilterVob != null) {
            	 if (grp1FilterVob.getChildren() != null) {
	            	grp2FilterVob = filterByGroupCol(grp1FilterVob.getChildren(), 
	            				proxyInfo,valueDate,tradeDate,makerOrg,
				     				makerUser,makerTp,takerOrg,takerLe,trdUser,cp,proxyInfo.groupByColums().get(2));
            	 }else{
            		 log.warn("PositionEventProcessor : " +
            		 		 "grp1 filter vob children is empty for pos Info : " + proxyInfo + " grp1FilterVob : " + grp1FilterVob); 
            	 }
             }else{
            	 log.warn("PositionEventProcessor : grp1 filter vob is empty for pos Info : " + proxyInfo + " FXNetVob : " + message);
             }
		}
		// The lookups above took their matches as new FXNetPositionVOBC objects before the root's
		// children are cleared here.
		filteredVob.getChildren().clear();


		// The grandchild replaces grp1's children only when grp1 had children and a match was
		// found; otherwise grp1 is attached with all of its children.
		if (grp1FilterVob != null && grp1FilterVob.getChildren() != null 
				&& grp1FilterVob.getChildren().size() > 0 && grp2FilterVob != null) {
			grp1FilterVob.getChildren().clear();
			grp1FilterVob.addLeafNode(grp2FilterVob);
		}

		if (grp1FilterVob != null){ 
			filteredVob.addLeafNode(grp1FilterVob);
		}

		filteredVobs.add(filteredVob);

		return filteredVobs;
	}

	/**
	 * Scans one level of the tree and returns a copy of the position that matches this trade in
	 * the given column, or null when none does; when several match, the last one wins. Settlement
	 * date is tested in its own if, apart from the else-if chain for the other columns, and the
	 * trading user org column is matched on the trading party user.
	 */
	private FXNetPositionVOB filterByGroupCol(List<FXNetPositionVOB> message, PositionSubscriptionInfoC proxyInfo,IdcDate valueDate,IdcDate tradeDate,Organization makerOrg,User makerUser,LegalEntity makerTp,Organization takerOrg,LegalEntity takerLe,User trdUser,String cp, String secondaryGroup) {

		FXNetPositionVOB secondaryVob = null;

		for (FXNetPositionVOB vob : message) {

			if (secondaryGroup.equals(PositionSubscriptionHelperC.getSettlementDateColName())) {
				if (valueDate.compare(vob.getSettlementDate())==0 ) {
					secondaryVob = new FXNetPositionVOBC(vob);
				}
			}
			if (secondaryGroup.equals(PositionSubscriptionHelperC.getTradeDateColName())) {
				if (tradeDate.compare(vob.getTradeDate())==0 ) {
					secondaryVob = new FXNetPositionVOBC(vob);
				}
			}else if (secondaryGroup.equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
				if (vob.getCurrencyPair().equals(cp)) {
					secondaryVob = new FXNetPositionVOBC(vob);
				}
			}else if (secondaryGroup.equals(PositionSubscriptionHelperC.getOrgColName())) {
				if (vob.getOrganization().getObjectID()== takerOrg.getObjectId()) {
					secondaryVob = new FXNetPositionVOBC(vob);
				}
			}
			else if (secondaryGroup.equals(PositionSubscriptionHelperC.getUserColName())) {
				if (vob.getUser().getObjectID()== trdUser.getObjectID()) {
					secondaryVob = new FXNetPositionVOBC(vob);
				}
			}
			else if (secondaryGroup.equals(PositionSubscriptionHelperC.getleColName())) {
				if (vob.getLegalEntity().getObjectID()== takerLe.getObjectID()) {
					secondaryVob = new FXNetPositionVOBC(vob);
				}
			}
			else if (secondaryGroup.equals(PositionSubscriptionHelperC.getTradingPartyOrgColName())) {
					    if (vob.getTradingPartyOrganization().getObjectID()== makerOrg.getObjectID()) {
					secondaryVob = new FXNetPositionVOBC(vob);
				}
			}
			else if (secondaryGroup.equals(PositionSubscriptionHelperC.getTradingPartyColName())) {
				if (vob.getTradingParty().getObjectID()== makerTp.getObjectID()) {
					secondaryVob = new FXNetPositionVOBC(vob);
				}
			}
			else if (secondaryGroup.equals(PositionSubscriptionHelperC.getTradingUserOrgColName())) {
				if (vob.getTradingPartyUser().getObjectID()== makerUser.getObjectID()) {
					secondaryVob = new FXNetPositionVOBC(vob);
				}
			}
			
		
		}
		return secondaryVob;
	}

/**
 * Narrows the proxy to this trade by the first group-by column. Date columns set both bounds to
 * the trade's date, so the window is that single day, and party columns are filled only when the
 * subscription left them unset, taking taker values from the legal entity side and maker values
 * from the trading party side. A null column list leaves the proxy as it was.
 */
@SuppressWarnings("null")
private void populateProxyInfo(PositionSubscriptionInfoC proxyInfo,IdcDate valueDate,IdcDate tradeDate,Organization makerOrg,User makerUser,LegalEntity makerLe,Organization takerOrg,LegalEntity takerLe,User takerUser,String cp) {
		
		List<String> cols = proxyInfo.groupByColums();
		if(cols != null) {
         String col = cols.get(0);
         if (col.equals(PositionSubscriptionHelperC.getTradeDateColName())){
        	 // only the first group-by column is applied
        	proxyInfo.setFromTradeDate(tradeDate);
        	proxyInfo.setToTradeDate(tradeDate);
         }
         
         else if (col.equals(PositionSubscriptionHelperC.getSettlementDateColName())) {
        	proxyInfo.setFromSettlementDate(valueDate);
        	proxyInfo.setToSettlementDate(valueDate);
         }
         else if (col.equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
        	proxyInfo.setCp(cp);
         }
         else if (col.equals(PositionSubscriptionHelperC.getOrgColName()) && proxyInfo.getOrganization() == null) {// taker
        		proxyInfo.setOrganization(takerOrg);
         }
         else if (col.equals(PositionSubscriptionHelperC.getUserColName()) && proxyInfo.getUser() == null) {// taker
        		proxyInfo.setUser(takerUser);
         }
         else if (col.equals(PositionSubscriptionHelperC.getleColName()) && proxyInfo.getLegalEntity() == null) {// taker
     		proxyInfo.setLegalEntity(takerLe);
         }
         else if (col.equals(PositionSubscriptionHelperC.getTradingPartyOrgColName()) && proxyInfo.getTradingPartyOrganization() == null) {
     		proxyInfo.setTradingPartyOrganization(makerOrg);
         }
         else if (col.equals(PositionSubscriptionHelperC.getTradingPartyColName()) && proxyInfo.getTradingParty() == null) {
     		proxyInfo.setTradingParty(makerLe);
         }
         else if (col.equals(PositionSubscriptionHelperC.getTradingUserOrgColName()) && proxyInfo.getTradingPartyUser() == null) {
     		proxyInfo.setTradingPartyUser(makerUser);
         }
		}

		
	}

	// handler that persists each trade event and then refreshes the affected positions
	PositionFIFOC.EventHandler getEventHandler() {
		return new PositionFIFOC.EventHandler() {
			public void handleEvent(TradeEvent event) {
				final Trade trade = event.getTrade();
				// The update runs on the pool, but the thread calling handleEvent blocks on its
				// result before going on.
				Future<EventStatus> result = PositionThreadPoolFactory.getInstance()
						.getPOSExecutorPool().submit(new Callable<EventStatus>() {
							public EventStatus call() throws Exception {
								return processTradeUpdate(event);
							}
						});
				try {
					// The refresh is submitted only after the update result is in.
					EventStatus status = result.get();
					if(log.isInfoEnabled()){
						log.info("trade update status :" + status.getTradeID()
							+ " :" + status.isSucess());
					}
				} catch (InterruptedException e) {
					log.error("trade update failed", e);
				} catch (ExecutionException e) {
					log.error("trade update failed", e);
				}
				// The refresh is submitted whether the update succeeded or failed or the wait was
				// interrupted, and handleEvent returns without waiting for it.
				PositionThreadPoolFactory.getInstance().getPOSExecutorPool().submit(
						new Runnable() {

							public void run() {
								updatePositions(trade);

							}
						});

			}
		};
	}

	/**
	 * A positive update threshold defers notification: every subscription the trade touches is
	 * queued for DelayedSubscriptionHandler instead of being sent now. Otherwise criteria are
	 * extracted on the pool and processed with the trade, so marked subscriptions are matched leg
	 * by leg.
	 */
	private void updatePositions(Trade trade) {
		if (PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean()
				.getUpdateThreshold() > 0) {
			List<PositionQueryCriteriaC> criteriaList = PositionSubscriptionHelperC
					.extractQueryCriteria(trade);
			for (PositionQueryCriteriaC criteria : criteriaList) {
				List<PositionSubscriptionWrapperC> wrapperList = criteria
						.getSubscriptionList();
				for (PositionSubscriptionWrapperC wrapper : wrapperList) {
					PositionSubscriptionHelperC.addDelayedSubscription(wrapper);
				}
			}
		} else {
			Collection<Callable<List<PositionQueryCriteriaC>>> queryTaskList = new ArrayList<Callable<List<PositionQueryCriteriaC>>>();
		    queryTaskList.add(new QueryCriteriaTask(trade));
			if (queryTaskList.size() > 0) {
				List<Future<List<PositionQueryCriteriaC>>> criteriaFutureList = null;
				try {
					// invokeAll blocks this thread until the extraction task has finished.
					criteriaFutureList = PositionThreadPoolFactory.getInstance()
							.getPOSExecutorPool().invokeAll(queryTaskList);
				} catch (InterruptedException e) {
					log
							.error("Error occured while sending update message for "
								+ trade.getTransactionID());
				}
				process(criteriaFutureList,trade);
			}
		}
	}
	
	/**
	 * Sends fresh positions to each queued delayed subscription, fetched through
	 * PositionServiceProviderC without the marker-based leg matching, then passes the same
	 * collection to clearDelayedSubscriptionList.
	 */
	static class DelayedSubscriptionHandler implements Runnable {

		public void run() {
			try {
				Collection collection = PositionSubscriptionHelperC
						.getDelayedSubscriptionList();
				for (Object object : collection) {
					PositionSubscriptionWrapperC wrapper = (PositionSubscriptionWrapperC) object;
					PositionSubscriptionInfo psi = wrapper.getSubscriptionInfo();
					wrapper.getMessageHandler().onPositionChange(
							PositionServiceProviderC.getInstance().getPositions(
									psi));
				}
				
				// Reached only when every callback succeeded; an exception skips this clear and is
				// logged.
				PositionSubscriptionHelperC.clearDelayedSubscriptionList(collection);
			} catch (Exception e) {
				LogFactory.getLog(getClass()).error(
						"Exception occured while sending delayed messages", e);
			}
		}

	}


}
