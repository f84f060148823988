/*
 * Standalone driver that creates the position table and sets up test subscriptions, then starts a
 * daemon worker thread that loops over its own FIFO. Each pass copies the queued events, runs a
 * PositionEventProcessor over the copy, waits for it, and removes those events. The first pass
 * also installs the processor's handler into the FIFO and starts the FIFO's thread. main blocks on
 * Lock until the worker exits and notifies it, or until 100 seconds pass.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.core.PositionVOBMessageHandler;
import com.galtaren.finance.positions.db.PositionTableHandlerC;
import com.galtaren.finance.positions.event.TradeEvent;
import com.galtaren.finance.positions.event.TradeEventC;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.finance.positions.test.DbDataProviderC;
import com.galtaren.finance.positions.test.SubscriptionInfoMockC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class PositionOrchestrator {

	private static final PositionFIFOC<TradeEventC> positionFIFO = new PositionFIFOC<TradeEventC>();
	protected Log log = LogFactory.getLog(this.getClass());
	/**
	 * Monitor that main waits on; the worker thread notifies it when its loop ends.
	 */
	final static Object Lock = new Object();
	protected static String[] currencyPairs = { "EUR/USD", "EUR/CAD",
			"EUR/AUD", "EUR/NZD", "EUR/JPY", "EUR/NOK", "BHD/INR", "USD/JPY",
			"USD/CHF", "USD/CAD" };

	public static void main(String[] args) throws Exception {

		PositionTableHandlerC.createTable();

		Thread positionThread = new PositionOrchestratorThread();
		positionThread.setDaemon(true);
		positionThread.start();

		synchronized (Lock) {
			// Waits at most 100000 ms; the worker is a daemon, so it does not keep the JVM alive
			// once main returns.
			Lock.wait(100000);
		}
	}

	/**
	 * for testing purpose only
	 */
	private static void createSubscription() {
		SubscriptionInfoMockC exerciser = new SubscriptionInfoMockC("test");
		PositionVOBMessageHandler handler = new PositionVOBMessageHandler() {

			@Override
			public void onPositionChange(
					final Collection<FXNetPositionVOB> message) {
				for (FXNetPositionVOB vob : message) {
					// TODO pass this message to back to end

				}

			}

		};
		try {
			exerciser.getWithcurrencyPairnull();
			PositionSubscriptionInfo psi1 = exerciser.getWithfiOrg();
			PositionSubscriptionInfo psi2 = exerciser.getWithfiOrg();
			PositionServiceProviderC.getInstance().getPositions(psi1);
			psi1.setPNLEnabled(true);
			psi2.setPNLEnabled(true);
			// Publish intervals in milliseconds; because PNL is enabled on both, subscribe uses
			// them as the PNL task rate.
			psi1.setPublishInterval(6000);
			psi2.setPublishInterval(10000);
			PositionServiceProviderC.getInstance().subscribe(psi1, handler);
			PositionServiceProviderC.getInstance().subscribe(psi2, handler);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (PositionSubscriptionException e) {
			e.printStackTrace();
		}
	}

	private static class PositionOrchestratorThread extends Thread {

		private volatile boolean stop = false;
		final ScheduledExecutorService subscriptionSched = Executors
				.newSingleThreadScheduledExecutor();
		final ScheduledExecutorService tradeSched = Executors
				.newSingleThreadScheduledExecutor();
		final ExecutorService executor = Executors.newCachedThreadPool();
		private boolean notInitalized = true;

		/**
		 * Runs the data provider and subscription setup on the calling thread, before the worker
		 * thread exists.
		 */
		@Override
		public void start() {
			// create back end populator
			new DbDataProviderC("test");
			createSubscription();
			super.start();
		}

		void setStop(boolean stop) {
			this.stop = stop;
			// The interrupt breaks the worker out of a blocking Future.get, which then ends the
			// loop through the InterruptedException branch.
			interrupt();
		}

		@Override
		public void run() {

			// Each pass takes a snapshot of the FIFO, runs a processor over it and blocks until
			// that finishes, then removes the processed events from the FIFO.
			while (!stop) {
				try {
					// Copied so the processor and the later clear act on the same fixed set;
					// events added after this point wait for the next pass.
					Collection<TradeEventC> events = new ArrayList<TradeEventC>(positionFIFO
							.getEventCollection());

					PositionEventProcessor<? extends TradeEvent> eventProcessor = new PositionEventProcessor<>(
							events);
					Future<Collection<PositionEventProcessor.EventStatus>> eventFuture = executor
							.submit(eventProcessor);
					Collection<PositionEventProcessor.EventStatus> eventStatus = eventFuture.get();
					
					PositionFIFOC.EventHandler eventHandler = eventProcessor.getEventHandler();
					positionFIFO.clear(events);
					// Done only once because a thread can be started only once; a second
					// startProcess would throw IllegalThreadStateException.
					if (notInitalized) {
						positionFIFO.setEventHandler(eventHandler);
						positionFIFO.startProcess();
						notInitalized = false;
					}
					new DbDataProviderC("test");
				} catch (ExecutionException e) {
					e.printStackTrace();
					stop = true;
					synchronized (this) {
						notify();
					}
					positionFIFO.stopProcess();
					break;
				} catch (InterruptedException e) {
					e.printStackTrace();
					stop = true;
					synchronized (this) {
						notify();
					}
					positionFIFO.stopProcess();
					break;
				}
			}

			// Releases main from its wait.
			synchronized (Lock) {
				Lock.notifyAll();
			}
		}

	}

}
