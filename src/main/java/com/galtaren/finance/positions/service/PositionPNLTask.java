/*
 * Scheduled job that, each time it runs, reads the current positions for the wrapped subscription
 * and pushes them to that subscription's message handler, timing the run when timing is enabled.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.core.PositionSubscriptionWrapperC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.StopWatchC;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * Sending out the PNL
 * 
 * 
 */
public class PositionPNLTask implements Runnable {

	/**
	 * Holds both the subscription criteria and the handler to notify; set once by the constructor.
	 */
	private PositionSubscriptionWrapperC subscriptionWrapper;

	protected Log log = LogFactory.getLog(this.getClass());

	@Override
	public void run() {
		PositionSubscriptionInfo subscription = subscriptionWrapper
				.getSubscriptionInfo();
		StopWatchC watch = null;
		if (LogFactory.isTimingEnabled(this.getClass())) {
			watch = LogFactory.getStopWatch(this.getClass(),
					"PositionPNLTask.run()");
		}
		// Every exception is caught so that no failure propagates out of run, since under
		// scheduleAtFixedRate that would stop all later runs.
		try {
			List<FXNetPositionVOB> vobList = FXNetPostionVOBFactory
					.getInstance().getPositions(subscription);
			if (log.isDebugEnabled()) {
				log.debug("Call back for :" + subscription + " with vobList count :" + vobList.size());
			}
			subscriptionWrapper.getMessageHandler().onPositionChange(vobList);
		} catch (SQLException s) {
			log.error("Exception invoking pnl task ", s);
		} catch (Exception e) {
			log.error("Exception invoking pnl task ", e);
		}
		if (watch != null) {
			watch.stopAndLog();
		}
	}

	PositionPNLTask(final PositionSubscriptionWrapperC subscriptionWrapper) {
		this.subscriptionWrapper = subscriptionWrapper;
	}

}
