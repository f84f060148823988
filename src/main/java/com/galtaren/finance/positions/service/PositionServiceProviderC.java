/*
 * Singleton entry point for the position service. New, cancelled and rebooked trades are wrapped
 * in events and queued on a static FIFO, whose daemon thread feeds them to a
 * PositionEventProcessor handler. Subscriptions are registered with PositionSubscriptionManagerC
 * and receive one snapshot of positions straight away. When PNL is enabled they also get a
 * repeating PositionPNLTask, tracked in pnlMap so unsubscribe can cancel it. Trade registration,
 * position reads and subscribe check the configuration MBean first; unsubscribe and the memory-DB
 * calls do not.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.core.PositionSubscriptionWrapperC;
import com.galtaren.finance.positions.core.PositionVOBMessageHandler;
import com.galtaren.finance.positions.event.CancelledTradeEventC;
import com.galtaren.finance.positions.event.NewTradeEventC;
import com.galtaren.finance.positions.event.RebookTradeEventC;
import com.galtaren.finance.positions.event.TradeEvent;
import com.galtaren.finance.positions.event.TradeEventC;
import com.galtaren.finance.positions.exception.DataServiceException;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.finance.positions.util.PositionThreadPoolFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PositionServiceProviderC implements PositionService {

	/**
	 * Must stay declared before positionService: static fields initialize in text order and the
	 * constructor uses FIFO, so swapping the two would leave it null there.
	 */
	private static final PositionFIFOC<TradeEventC> FIFO = new PositionFIFOC<TradeEventC>();
	private static final PositionServiceProviderC positionService = new PositionServiceProviderC();
	private DataService dataservice = DataServiceProviderC.getInstance();
	private final Log log = LogFactory.getLog(this.getClass());
	/**
	 * Five threads, shared by the delayed subscription handler and every PNL task.
	 */
	private final ScheduledExecutorService tradeSched = Executors.newScheduledThreadPool(5);
	/**
	 * Keyed by subscription info, so finding a task again in unsubscribe depends on how
	 * PositionSubscriptionInfo defines equals and hashCode.
	 */
	private final Map<PositionSubscriptionInfo, ScheduledFuture<?>> pnlMap = new ConcurrentHashMap<PositionSubscriptionInfo, ScheduledFuture<?>>(64);
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<FXNetPositionVOB> getSettledPositions(
			PositionSubscriptionInfo psi) throws Exception {
		// Sets the flag on the caller's object, then goes through the same enabled checks and path
		// as getPositions.
		psi.setSettledOpenPositions(1);
		return getInstance().getPositions(psi);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void registerTradeEvent(final Trade trade) {

		// Net requests are dropped before the enabled check, so they are not queued in either
		// case.
		if (trade.getRequest() != null && trade.getRequest().isNetRequest()) {
			log.info("PositionServiceProviderC:Trade ID: " + trade.getTransactionID() + " ignored as it is ssp net request");
			return;
		}
		if (PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().isPosServiceEnabled()) {
			if (log.isDebugEnabled()) {
				log.info(new StringBuilder(256).append("trade with transaction Id :").append(trade.getTransactionID()).append(" and GUID : ").append(trade.getGUID()).append("registered for new trade event").toString());
			}
			// Returns before the event is actually in the queue, because the enqueue runs on the
			// executor pool.
			FIFO.add(new NewTradeEventC(trade));

		} else {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(256).append("trade with object Id :").append(trade.getObjectId()).append(" and GUID : ").append(trade.getGUID()).append("not registered for new trade event as position service is not enabled").toString());
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<FXNetPositionVOB> getPositions(
			final PositionSubscriptionInfo psi) throws SQLException,
			PositionSubscriptionException {
		List<FXNetPositionVOB> positions = null;

		// There are three outcomes: if the service is off this throws; if the organization is off
		// it throws naming the short name; otherwise positions are returned even if the data load
		// below failed, since that failure is only logged.
		if (PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().isPosServiceEnabled()) {
			if (PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().isOrgEnabledForPos(psi.getOrganization())) {
				
				try {
					dataservice.initializeDataLoad(psi);
				} catch (DataServiceException e) {
					log.error("Exception occured while trying to update data for subscription :"
							+ psi.toString(), e);
				}

				positions = FXNetPostionVOBFactory.getInstance().getPositions(
						psi);
				return positions;
			}
			throw new PositionSubscriptionException(
					"Position Service not enabled for organization "
							+ psi.getOrganization().getShortName());
		}
		throw new PositionSubscriptionException("Position Service not enabled");

	}

	public static PositionServiceProviderC getInstance() {
		return positionService;

	}

	private PositionServiceProviderC() {
		// The handler is set before startProcess so the drain thread never runs without one.
		FIFO.setEventHandler(new PositionEventProcessor<TradeEventC>()
				.getEventHandler());
		FIFO.startProcess();
		// schedule the delayed subscription handling at the configured update threshold
		if(PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().getUpdateThreshold() > 0) {
			int interval = PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().getUpdateThreshold();
			// With a threshold of 500, for example, the delayed handler first runs after 500 ms
			// and then 500 ms after each run ends; a threshold of zero or less schedules nothing.
			tradeSched.scheduleWithFixedDelay(new PositionEventProcessor.DelayedSubscriptionHandler(), interval, interval, TimeUnit.MILLISECONDS);
		}
		
	}

	@Override
	public void subscribe(
			final PositionSubscriptionInfo subscriptionInfo,
			final PositionVOBMessageHandler messageHandler)
			throws PositionSubscriptionException {

		if (log.isDebugEnabled()) {
			log.debug("PositionServiceProviderC: Position Subscription registration for: "
					+ subscriptionInfo);
		}
		if (PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().isPosServiceEnabled()) {
			if (PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean()
					.isOrgEnabledForPos(subscriptionInfo.getOrganization())) {

				try {

					// Any failure here becomes a PositionSubscriptionException, and the snapshot
					// and PNL steps below are skipped.
					PositionSubscriptionManagerC.getInstance().subscribe(
							subscriptionInfo, messageHandler);

				} catch (Exception e) {
					log.error("Fatal error occured, subscription for Organization : "
							+ subscriptionInfo.getOrganization().getShortName()
							+ " failed");
					throw new PositionSubscriptionException(
							"Fatal error occured, subscription for Organization : "
									+ subscriptionInfo.getOrganization()
											.getShortName());
				}
				// message handler needs to be initialized here for the first
				// time

				propogatePositionChange(subscriptionInfo, messageHandler);
				
				 // Reached only after the first snapshot has been sent on the caller's thread, so
				 // no periodic PNL task comes before it.
				 addPNLRegistration(subscriptionInfo, messageHandler);
				 return;
			}
			throw new PositionSubscriptionException(
					"Position Service not enabled for Org : "
							+ subscriptionInfo.getOrganization());
		}
		throw new PositionSubscriptionException("Position Service not enabled");
	}

	@Override
	public boolean unsubscribe(final PositionSubscriptionInfo subscriptionInfo) {
		
		if (log.isDebugEnabled()) {
			log.debug("PositionServiceProviderC: Position Subscription un subscribe for: "
					+ subscriptionInfo);
		}
		// Unlike subscribe, no enabled check is made here.
		boolean success = PositionSubscriptionManagerC.getInstance()
				.unsubscribe(subscriptionInfo);
		
		if (log.isDebugEnabled()) {
			log.debug("PositionServiceProviderC: Position Subscription un subscribe for: "
					+ subscriptionInfo + " status :" + success);
		}
		// The result is true only if the manager unsubscribed and either no PNL task existed or
		// cancelling it succeeded; cancel(true) may interrupt a run in progress, and it returns
		// false if the task had already finished or been cancelled.
		ScheduledFuture<?> pnlTask = pnlMap.get(subscriptionInfo);
		boolean removeTask = false;

		if (pnlTask != null) {
			removeTask = pnlTask.cancel(true);
		} else {
			removeTask = true;
		}
		
		if (log.isDebugEnabled()) {
			log.debug("PositionServiceProviderC: Position Subscription un subscribe for: "
					+ subscriptionInfo + " task unlink :" + removeTask);
		}
		
		// Removed whether or not the cancel succeeded.
		pnlMap.remove(subscriptionInfo);
		
		return (success && removeTask);
	}

	

	@Override
	public void cancelTrade(final Trade trade) {
		// Same net-request and enabled gating as registerTradeEvent, but nothing is logged when
		// the service is off.
		if (trade.getRequest() != null && trade.getRequest().isNetRequest()) {
			log.info("PositionServiceProviderC:Trade ID: " + trade.getTransactionID() + " ignored as it is ssp net request");
			return;
		}
		if(PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().isPosServiceEnabled()) {
			FIFO.add(new CancelledTradeEventC(trade));
		}
		
	}

	@Override
	public void rebookTrade(final Counterparty tp, final Trade newTrade, final boolean cptyAModified) {
		if (newTrade.getRequest() != null && newTrade.getRequest().isNetRequest()) {
			log.info("PositionServiceProviderC:Trade ID: " + newTrade.getTransactionID()+ " ignored as it is ssp net request");
			return;
		}
		if(PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().isPosServiceEnabled()) {
			FIFO.add(new RebookTradeEventC(tp, newTrade, cptyAModified));
		}
	}
	
	@Override
	public void clearMemoryDB() throws DataServiceException, SQLException {
		dataservice.truncateMemoryDB();
	}

	@Override
	public void clearMemoryDBForOrg(Organization org)
			throws DataServiceException, SQLException {
		dataservice.clearMemoryDBForOrg(org);
	}
	
	/**
	 * Returns true for success
	 * 
	 * This helps the post data load case where we need to flush queue task on demand
	 */
	private boolean doPostDataLoad() {
	    // Runs a processor over the events visible through the FIFO's live view and blocks until
	    // it finishes. On interruption or failure eventStatus stays null, so handleStatus reports
	    // false, and the events are removed from the FIFO either way.
	    boolean status = false;
	    Collection<TradeEventC> events = FIFO.getEventCollection();
		PositionEventProcessor<? extends TradeEvent> eventProcessor = new PositionEventProcessor<>(events);
		Collection<PositionEventProcessor.EventStatus> eventStatus = null;
		Future<Collection<PositionEventProcessor.EventStatus>> eventFuture = PositionThreadPoolFactory.getInstance().getPOSExecutorPool().submit(eventProcessor);
		try {
			eventStatus = eventFuture.get();
		} catch (InterruptedException e) {
			log.error("exception occured in postdataload", e);
		} catch (ExecutionException e) {
			log.error("exception occured in postdataload", e);
		}
		status = handleStatus(eventStatus);
		FIFO.clear(events);
		return status;
	}

	private boolean handleStatus(final Collection<PositionEventProcessor.EventStatus> eventStatus) {
		// The result is the flag of the last status seen: [true, false] gives false and [false,
		// true] gives true; a null or empty collection gives false.
		boolean status = false;
		if (eventStatus == null) {
			return status;
		}
		for(PositionEventProcessor.EventStatus stats : eventStatus) {
			status = stats.isSucess();
		}
		return status;
	}

	/**
	 * SQL and subscription errors are logged and swallowed, so subscribe still goes on to PNL
	 * registration.
	 */
	private void propogatePositionChange(
			final PositionSubscriptionInfo subscriptionInfo,
			final PositionVOBMessageHandler messageHandler) {
		try {
			List<FXNetPositionVOB> message = FXNetPostionVOBFactory.getInstance().getPositions(subscriptionInfo);
			messageHandler.onPositionChange(message);
		} catch (SQLException e) {
			log.error("Error occurred in propogatePositionChange", e);
		} catch (PositionSubscriptionException e) {
			log.error("Error occurred in propogatePositionChange", e);
		}

	}


    private void addPNLRegistration(PositionSubscriptionInfo subscriptionInfo, PositionVOBMessageHandler messageHandler) {
		// A publish interval of 0 falls back to the configured PL message interval; psi1 in
		// PositionOrchestrator, set to 6000, gets a task every 6000 ms.
		long interval = subscriptionInfo.getPublishInterval();
		if (interval == 0) {
			interval = PositionServiceConfigurationFactory
					.getPositionServiceConfigurationMBean()
					.getPLMessageInterval();
		}
		
		if (log.isDebugEnabled()) {
			log.debug("PositionServiceProviderC::Enabling PNL Task for Subscription  :"
					+ subscriptionInfo + "  value of interval : " + interval);
		}
		// Nothing is scheduled or stored when PNL is disabled, so unsubscribe then finds no task
		// and counts that as success.
		if (subscriptionInfo.isPNLEnabled()) {
			
			PositionPNLTask pnlTask = new PositionPNLTask(new PositionSubscriptionWrapperC(subscriptionInfo, messageHandler));
			// scheduleAtFixedRate throws IllegalArgumentException for a period of zero or less,
			// and that would escape subscribe after the manager registration has already happened.
			ScheduledFuture<?> plnFuture = tradeSched.scheduleAtFixedRate(pnlTask, interval, interval, TimeUnit.MILLISECONDS);
			// A second subscribe with an equal info replaces the map entry and cancels the
			// earlier task.
			ScheduledFuture<?> previousFuture = pnlMap.put(subscriptionInfo, plnFuture);
			if (previousFuture != null) {
				// cancel(false) lets a run already in progress finish.
				previousFuture.cancel(false);
			}
		}
	}
    
    private void handleFuture(final Future<Boolean> cacheFuture, final Future<Boolean> subscribeFuture) {
    	// Waits for the cache future first; if that fails or the wait is interrupted, the
    	// subscribe future is never awaited.
    	try {
			boolean cacheCompletion = cacheFuture.get().booleanValue();
			boolean subscribeCompletion = subscribeFuture.get().booleanValue(); 
			log.info("cacheCompletion : " + cacheCompletion);
			log.info("subscribe completed" + subscribeCompletion);
		} catch (InterruptedException e) {
			log.error("caching subscription completion failed", e);
		} catch (ExecutionException e) {
			log.error("caching subscription completion failed", e);
		}
    }

}
