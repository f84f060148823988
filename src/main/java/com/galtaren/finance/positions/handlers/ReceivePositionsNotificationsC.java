/*
 * JMS listener that filters trade notifications by counterparty organisation and hands accepted
 * messages to a shared thread pool as ReceivePositionsThreadC tasks. While PositionsDBHandlerC
 * reports that an unsubscribe is in progress, messages are parked in a per-listener map keyed by
 * tid. A QueueLoader thread waits for that flag to clear and then submits the parked messages. The
 * map, the loader reference and the loader's creation all share synchronizedObj, so each parked
 * message either joins the current batch or starts a new loader.
 */
package com.galtaren.finance.positions.handlers;

import com.galtaren.finance.positions.PositionsDBHandlerC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;

public class ReceivePositionsNotificationsC implements MessageListener {

	private static Executor executor;

	private static Log log = LogFactory.getLog(ReceivePositionsNotificationsC.class);
	private static PositionServiceConfigurationMBean mbean = PositionServiceConfigurationFactory
			.getPositionServiceConfigurationMBean();
	

	/**
	 * A later message with the same tid replaces an earlier parked one, so only the last is
	 * processed.
	 */
	Map<String, Message> queue = new HashMap<String, Message>(16);
	Object synchronizedObj = new Object();
	QueueLoader loader = null;
	
	static {
		int corePoolSize = 5;

		// Because the work queue is unbounded, the pool never grows past its five core threads;
		// extra tasks wait in the queue instead.
		executor = new ThreadPoolExecutor(corePoolSize, Integer.MAX_VALUE, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<java.lang.Runnable>());
	}
	
	public void onMessage(Message message) {

		try {
			String tid = message.getStringProperty("tid");
			String cptyAOrg = message.getStringProperty("cptyAOrg");
			String cptyBOrg = message.getStringProperty("cptyBOrg");


			if (log.isDebugEnabled())
				log.debug("ReceivePositionsNotificationsC.onMessage  JMS Message received for " + tid);

			// Processing goes on when at least one of the two orgs is enabled. A missing or
			// non-numeric org id throws NumberFormatException, which the catch below logs, and the
			// message is dropped.
			if (!(mbean.isOrgEnabledForPos(ReferenceDataCacheC.getInstance().getOrganization(Integer.parseInt(cptyAOrg))) || 
					(mbean.isOrgEnabledForPos(ReferenceDataCacheC.getInstance().getOrganization(Integer.parseInt(cptyBOrg))))))
				return;

			if (PositionsDBHandlerC.isUnsubscribingListener()) {
				log.info("ReceivePositionsNotificationsC.onMessage  JMS Message received for " + tid
						+ ", while unsubscribing listener is going on ");
				// The loader creation and the map write are both guarded by the lock.
				synchronized (synchronizedObj) {
					// The loader resets itself to null once it has drained the map, so a later
					// period starts a new one.
					if (loader==null) {
						loader = new QueueLoader();
						loader.start();
					}
					queue.put(tid, message);
				}
			} else {
				executor.execute(new ReceivePositionsThreadC(message));
			}

		} catch (Exception e) {
			log.error("Error while getting jms properties message is " + message);		
		}

	}
	

	class QueueLoader extends Thread {
		
		public void run() {
			log.info("ReceivePositionsNotificationsC.QueueLoader.run : Thread started");
			// Polls once a second; an interrupt is only logged and the wait continues.
			while(PositionsDBHandlerC.isUnsubscribingListener()) {
				try{
					Thread.sleep(1000L);
				} catch (Exception ex) {
					log.error("ReceivePositionsNotificationsC.QueueLoader:: Error while sleeping " + ex, ex);
				}
			}
			// Parked messages are taken out of the map under the lock before being submitted.
			Map<String, Message> parked;
			synchronized (synchronizedObj) {
				parked = new HashMap<String, Message>(queue);
				queue.clear();
				loader = null;
			}
			// Submission follows HashMap iteration order, not arrival order, and parked messages
			// may run after messages that arrived once the flag cleared.
			for(String tid : parked.keySet()) {			
				Message message = parked.get(tid);
				log.info("ReceivePositionsNotificationsC.QueueLoader.run  JMS Message processing for " + tid);
				executor.execute(new ReceivePositionsThreadC(message));
			}
			log.info("ReceivePositionsNotificationsC.QueueLoader.run : Thread ends");
		}
	}
}
