/*
 * Builds a flat map describing an FX trade and publishes it as a JSON text message to the position
 * topic, with both counterparty organization indexes and the transaction id as message properties.
 * execute goes through a private overload that builds the map on the caller's thread and hands the
 * send to the position executor pool, while sendNotification sends on the calling thread and logs
 * the time taken. Both skip warm-up trades and do nothing unless JMS notifications are enabled in
 * configuration. When post-commit sending is enabled, execute drops VERIFY events, and
 * sendNotification runs only in that mode.
 */
package com.galtaren.finance.positions.handlers;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean;
import com.galtaren.finance.positions.util.PositionThreadPoolFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.util.IdcUtilC;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.map.ObjectMapper;

public class SendRemoteNotificationsHandlerC {
	/**
	 * Destination for both send paths; it is public and not final, so reassigning it changes where
	 * every later message goes.
	 */
	public static String jmsDestinationForPositionsUpdate = "TOPIC.POSITION.SERVICE";

	private static Log log = LogFactory.getLog(SendRemoteNotificationsHandlerC.class);

	/**
	 * Incremented once per getTradeAsMap call, so two maps built for the same trade in one process
	 * still get different objectID values.
	 */
	static AtomicInteger messageId = new AtomicInteger();

	/**
	 * Read once at class load and used as the first part of every objectID.
	 */
	static String virtualServerName = ConfigurationFactory.getServerMBean()
			.getVirtualServerName();

	/**
	 * Constant appender prefix to be appended in the case of FAR trades
	 */
	public static final String appenderPrefix = "~FAR";

	/**
	 * One mapper serves both the calling threads and the pool tasks; nothing here changes its
	 * configuration.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();

	static PositionServiceConfigurationMBean config = PositionServiceConfigurationFactory
			.getPositionServiceConfigurationMBean();

	/**
	 * Sends an AMEND event whose map also carries the previous counterparty and which side it was
	 * on.
	 */
	public static void executeRebook(Trade trd, Counterparty oldCpty, boolean isCptyAModified) {
		execute(trd, "AMEND", oldCpty, isCptyAModified);
	}

	public static void execute(Trade trd, String event) {
		execute(trd, event, null, false);
	}

	public static void sendNotification(Trade trd, String event)
	{
		// Both flags must be on; execute, by contrast, needs only the first flag and drops VERIFY
		// events when post-commit sending is on.
		if (config.isSendJMSNotifications() && config.isPostCommitJMSSendEnabled()) {
			try {
				if (IdcUtilC.isWarmUpObject(trd)) {
					log.warn("SendRemoteNotificationsHandlerC.execute:: " + trd.getTransactionID()
							+ " ignored because it is a warm up trade");
					return;
				}

				// These properties travel as message headers alongside the JSON body, with
				// organization indexes converted to strings.
				final Map<String, String> properties = new HashMap<String, String>(4);
				properties.put("cptyAOrg", trd.getCounterpartyA().getOrganization().getIndex() + "");
				properties.put("cptyBOrg", trd.getCounterpartyB().getOrganization().getIndex() + "");
				properties.put("tid", trd.getTransactionID());

				// Passing null and false leaves the oldCp and isA keys out of the message.
				Map tradeAsmap = getTradeAsMap(trd, event, null, false);
				try {
					long t0 = System.currentTimeMillis();
					JMSManager.getInstance().sendMessage(jmsDestinationForPositionsUpdate,
							objectMapper.writeValueAsString(tradeAsmap), properties,
							config.getPositionMessageDeliveryMode(), -1, -1L);
					log.info(new StringBuilder(200).append(
							"SRNH.sendNotification : sent position message for tid=")
							.append(trd.getTransactionID()).append(",timeTaken=").append(
									System.currentTimeMillis() - t0).toString());
					if (log.isDebugEnabled()) {
						log
								.debug("SendRemoteNotificationsHandlerC.sendNotification : JMS Message for trade "
										+ trd.getTransactionID()
										+ " SENT "
										+ tradeAsmap);
					}
				} catch (Exception ex) {
					log
							.error("SendRemoteNotificationsHandlerC.sendNotification : exception while sending JMS Message for trade "
									+ trd.getTransactionID());
				}
			} catch (Exception ex){
				log.error("SendRemoteNotificationsHandlerC.sendNotification : exception while preparing the JMS Message for trade "
						+ trd.getTransactionID());
			}
		}
	}

	private static void execute(final Trade trd, String event, Counterparty oldCpty,
			boolean isCptyAModified) {
		if (config.isSendJMSNotifications()) {
			// This return happens before the warm-up check, so a VERIFY event in post-commit mode
			// is dropped silently, with no log line.
			if ("VERIFY".equals(event) && config.isPostCommitJMSSendEnabled()) {
				return;
			}
			try {
				if (IdcUtilC.isWarmUpObject(trd)) {
					log.warn("SendRemoteNotificationsHandlerC.execute:: " + trd.getTransactionID()
							+ " ignored because it is a warm up trade");
					return;
				}

				// Create Message Properties
				final Map<String, String> properties = new HashMap<String, String>(4);

				// Add Counterparty to properties
				properties.put("cptyAOrg", trd.getCounterpartyA().getOrganization().getIndex() + "");
				properties.put("cptyBOrg", trd.getCounterpartyB().getOrganization().getIndex() + "");
				properties.put("tid", trd.getTransactionID());

				// The map is built before the task is queued, so trade fields and the messageId
				// value are taken at call time; only JSON serialization and the send happen later
				// on the pool thread.
				final Map tradeAsmap = getTradeAsMap(trd, event, oldCpty, isCptyAModified);

				// Failures inside the task are logged there; failures while building the
				// properties or the map, or from submit itself, fall to the outer catch, and the
				// caller never sees an exception.
				PositionThreadPoolFactory.getInstance().getPOSExecutorPool().submit(new Runnable() {
					public void run() {

						try {

							JMSManager.getInstance().sendMessage(
									jmsDestinationForPositionsUpdate,
									objectMapper.writeValueAsString(tradeAsmap), properties,
									config.getPositionMessageDeliveryMode(), -1, -1L);

							if (log.isDebugEnabled()) {
								log
										.debug("SendRemoteNotificationsHandlerC.execute  JMS Message for trade "
												+ trd.getTransactionID() + " SENT " + tradeAsmap);
							}
						} catch (Exception ex) {
							log
									.error("SendRemoteNotificationsHandlerC.execute while sending JMS Message for trade "
											+ trd.getTransactionID());
						}
					}
				});
			} catch (Exception ex) {
				log.error("SendRemoteNotificationsHandlerC.execute while sending JMS Message for trade "
						+ trd.getTransactionID());
			}
		}
	}

	/**
	 * Uses short keys: tid, objectID, le and tp for the counterparty ids, tpusr and usr for the
	 * maker and entry users, td, evt and isNet, plus per-leg amounts, buy side, value date and
	 * covRa. For a two-leg trade, the first leg writes c1am, c2am, ibb, sd and covRa, and the
	 * second writes the same keys suffixed with ~FAR. Any later leg reuses the ~FAR keys and
	 * overwrites them.
	 */
	public static Map<String, Object> getTradeAsMap(Trade trd, String event, Counterparty oldCpty,
			boolean isCptyAModified) {
		Map<String, Object> message = new HashMap<String, Object>(10);
		message.put("tid", trd.getTransactionID());
		// Server name, counter and transaction id joined by '~', for example VS~7~T123 for the
		// seventh map built in this process.
		message.put("objectID", virtualServerName + '~' + messageId.incrementAndGet() + '~'
				+ trd.getTransactionID());
		message.put("le", trd.getCounterpartyA().getObjectID());
		message.put("tp", trd.getCounterpartyB().getObjectID());
		message.put("tpusr", trd.getMakerUser().getObjectID());
		message.put("usr", trd.getEntryUser().getObjectID());
		message.put("td", trd.getTradeDate().getFormattedDate(10));
		message.put("evt", event);
		// Stored as the string "true" or "false"; a trade with no request yields "false".
		message.put("isNet", Boolean.toString(trd.getRequest() != null ? trd.getRequest()
				.isNetRequest() : false));

		if (trd.getSalesDealerUser() != null) {
			message.put("sdUserStr", trd.getSalesDealerUser().getObjectID());
		}

		if (oldCpty != null) {
			message.put("oldCp", oldCpty.getObjectID());
			message.put("isA", isCptyAModified);
		}

		String appender = "";

		// Each leg is cast to FXLeg, so a leg of any other type throws ClassCastException out of
		// this method.
		for (Object obj : trd.getTradeLegs()) {
			final FXLeg trdLeg = (FXLeg) obj;
			final FXPaymentParameters params = trdLeg.getFXPayment();
			message.put("c1am" + appender, params.getCurrency1Amount());
			message.put("c2am" + appender, params.getCurrency2Amount());
			message.put("ibb" + appender, params.isBuyingCurrency1());
			message.put("sd" + appender, params.getValueDate().getFormattedDate(10));

			message.put("covRa" + appender, params.getVariableCurrencyMarketAmount());

			// True only on the first iteration, so the currency indexes always come from the first
			// leg.
			if (appender.length() == 0) {
				message.put("bc", params.getFXRate().getBaseCurrency().getIndex());
				message.put("tc", params.getFXRate().getVariableCurrency().getIndex());
				message.put("c1", params.getCurrency1().getIndex());
				message.put("c2", params.getCurrency2().getIndex());
			}

			appender = appenderPrefix;
		}

		return message;
	}
}
