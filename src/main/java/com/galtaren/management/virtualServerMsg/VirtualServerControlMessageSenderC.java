/*
 * Delivers a virtual server's status through JMS on the server control topic, an HTTP POST, or a
 * JMX call on a remote listener MBean. Each public method first stamps the status with a fresh
 * message id and renders it to text once. It then hands each delivery as a Runnable to
 * VirtualServerControlMessageSenderServiceC.timedRun, which runs it on a bounded pool and cancels
 * it after five seconds. Failures inside a task are only logged, never returned to the caller.
 */
package com.galtaren.management.virtualServerMsg;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.util.ManagementMBean;
import com.galtaren.management.util.ManagementUtil;
import com.galtaren.management.virtualServerMsg.serverStatus.VirtualServerStatusC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.JMSException;
import javax.jms.TextMessage;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class VirtualServerControlMessageSenderC {

	/**
	 * The JMS manager to use for sending server control messages.
	 */
	HiPerfJMSManager hiPerfMgr = (HiPerfJMSManager) JMSManager.getInstance();

	/**
	 * Topic, send modes and HTTP path are read through this bean at send time, not cached in this
	 * class.
	 */
	ManagementMBean mb = ManagementUtil.getManagementMBean();
	/**
	 * Scheme passed to HostConfiguration.setHost for the HTTP route.
	 */
	public static final String protocol = "http";

	/**
	 * Shared by every call on this instance; the atomic increment gives concurrent callers
	 * distinct counter prefixes.
	 */
	AtomicLong msgID = new AtomicLong(0);

	// The instance of {@link Log} to use for logging.
	Log log = LogFactory.getLog(getClass());

	/**
	 * Sends over JMS only, whatever send modes are configured, and sets vsName and event
	 * properties that a message selector can match.
	 */
	public void sendServerControlJMSMessage(final VirtualServerStatusC vsStatus) {
		setMessageID(vsStatus);
		// Rendered before submitting, so the task sends exactly the text that carries the id just
		// set.
		final String serverstatusMsg = vsStatus.toString();
		try {
			// timedRun blocks the caller until a pool permit is free; only submission problems
			// reach the outer catch, because JMS failures are caught inside run.
			VirtualServerControlMessageSenderServiceC.timedRun(new Runnable() {
				@Override
				public void run() {
					try {
						TextMessage jmsMsg = hiPerfMgr
								.createTextMessage(mb
										.getServerControlMessageTopic());
						jmsMsg.setText(serverstatusMsg);
						jmsMsg.setStringProperty("vsName", vsStatus.getVsName());
						jmsMsg.setStringProperty("event", "serverStatusEvent");
						hiPerfMgr.sendMessage(
								mb.getServerControlMessageTopic(), jmsMsg);
					} catch (JMSException e) {
						log.error(
								"VirtualServerControlMessageSenderC.sendServerControlMessage - Unable to send JMS Message : ",
								e);
					}
				}

			}, 5, TimeUnit.SECONDS);
		} catch (Exception e) {
			log.error(
					"VirtualServerControlMessageSenderC.sendServerControlMessage - Not able to send message using "
							+ serverstatusMsg, e);
		}

	}

	/**
	 * The id is the counter digits followed by the millisecond timestamp, for example 7 and
	 * 1700000000000 give 71700000000000. The counter restarts from zero once the concatenation
	 * exceeds the long range, which happens at about six counter digits with a thirteen-digit
	 * timestamp.
	 */
	private void setMessageID(VirtualServerStatusC vsStatus) {

		// Read once, so the retry after a reset reuses the same timestamp.
		String timestamp = "" + System.currentTimeMillis();
		try {
			vsStatus.setMessageID(Long.parseLong(msgID.incrementAndGet() + timestamp));
		} catch (NumberFormatException e) {
			// Long.parseLong throws NumberFormatException once the digits exceed Long.MAX_VALUE;
			// after the reset the retry's prefix is 1.
			msgID.set(0);
			vsStatus.setMessageID(Long.parseLong(msgID.incrementAndGet() + timestamp));
		}

	}

	private String getHttpPortFromVS(String vsName, String port) {
		if (port == null || "".equals(port)) {
			log.warn("http port number is null trying to fetch from VirtualServer for the server "
					+ vsName);
			VirtualServer vs;
			try {
				vs = (VirtualServer) PersistenceFactory.getActiveServerSession()
						.readObject(
								VirtualServerC.class,
								new ExpressionBuilder().get("shortName")
										.equal(vsName));
				if (vs == null) {
					log.warn("no VS with name " + vsName);
				} else {
					// An address without a colon throws ArrayIndexOutOfBoundsException here, which
					// the catch below absorbs, leaving port as it was.
					port = vs.getIpAddress().split(":")[1];
					log.warn("http port number is null so retrived port number from VirtualServer as "
							+ port + "  for the server " + vsName);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return port;
	}

	/**
	 * Sends the same id and text once per entry in the comma-separated mode setting; for example,
	 * "JMS,HTTP" sends twice. Matching is exact with no trimming, so entries such as " HTTP" are
	 * skipped without a log line.
	 */
	public void sendServerControlMessage(final VirtualServerStatusC vsStatus) {
		setMessageID(vsStatus);

		final String messageSendModes = mb.getServerControlMessageSendModes();
		final String[] messageSendModesArr = messageSendModes.split(",");

		final String serverstatusMsg = vsStatus.toString();
		for (int i = 0; i < messageSendModesArr.length; i++) {
			final String messageSendMode = messageSendModesArr[i];
			// Each mode has its own try, so a submission failure for one mode is logged and the
			// loop goes on to the next.
			try {
				if ("JMS".equals(messageSendMode)) {
					VirtualServerControlMessageSenderServiceC.timedRun(new Runnable() {
						@Override
						public void run() {
							try {
								TextMessage jmsMsg = hiPerfMgr
										.createTextMessage(mb
												.getServerControlMessageTopic());
								jmsMsg.setText(serverstatusMsg);
								jmsMsg.setStringProperty("vsName",
										vsStatus.getVsName());
								jmsMsg.setStringProperty("event",
										"serverStatusEvent");
								hiPerfMgr.sendMessage(
										mb.getServerControlMessageTopic(),
										jmsMsg);
							} catch (JMSException e) {
								log.error(
										"VirtualServerControlMessageSenderC.sendServerControlMessage - Unable to send JMS Message : ",
										e);
							}
						}

					}, 5, TimeUnit.SECONDS);

				} else if ("HTTP".equals(messageSendMode)) {
					VirtualServerControlMessageSenderServiceC.timedRun(new Runnable() {
						@Override
						public void run() {
							try {
								// Sending message to the Virtual Server using
								// http POST for server control messaging..
								HttpClient hc = new HttpClient();
								org.apache.commons.httpclient.HostConfiguration hostConfig = new org.apache.commons.httpclient.HostConfiguration();
								String httpPort = getHttpPortFromVS(vsStatus
										.getVsName(), vsStatus.getPort());
								// A missing address or port only logs and ends this task; an empty
								// port passes this check, fails in parseInt and lands in the catch
								// below.
								if (vsStatus.getIPAddress() == null
										|| httpPort == null) {
									log.error("VirtualServerControlMessageSenderC.sendServerControlMessage - Unable to get IPAddress / Port of VirtualServer from message. Hence could not send message via http route.");
									return;
								}
								hostConfig.setHost(vsStatus.getIPAddress(),
										Integer.parseInt(httpPort), protocol);
								PostMethod post = new PostMethod();
								post.setParameter("vsStatus", serverstatusMsg);
								post
										.setParameter("eventName",
												"serverStatusEvent");
								post.setPath(mb
										.getServerControlMessageHttpURL());
								// Any status other than 200 is logged as a failure, together with
								// the message text.
								int respCode = hc.executeMethod(hostConfig,
										post);
								if (respCode != 200) {
									log.error("VirtualServerControlMessageSenderC.sendServerControlMessage - Unable to send Server Control Message via http route. Message = "
											+ serverstatusMsg);
								}
							} catch (Exception e) {
								log.error(
										"VirtualServerControlMessageSenderC.sendServerControlMessage - Unable to send Http Message : ",
										e);
							}
						}

					}, 5, TimeUnit.SECONDS);

				} else if ("JMX".equals(messageSendMode)) {
					VirtualServerControlMessageSenderServiceC.timedRun(new Runnable() {
						@Override
						public void run() {
							try {
								// Get a reference to the MBeanServer
								Hashtable<String, String> env = new Hashtable<String, String>();
								env.put(Context.PROVIDER_URL, "jnp://"
										+ vsStatus.getIPAddress() + ':'
										+ vsStatus.getJmxPort());
								env.put(Context.INITIAL_CONTEXT_FACTORY,
										"org.jnp.interfaces.NamingContextFactory");
								env.put(Context.URL_PKG_PREFIXES,
										"org.jnp.interfaces");
								InitialContext ctx = new InitialContext(env);
								// The ObjectName, operation name and two-String signature must
								// match the remote listener's operation, or invoke throws and the
								// catch logs it.
								MBeanServerConnection rmiserver = (MBeanServerConnection) ctx
										.lookup("jmx/rmi/RMIAdaptor");
								// use the reference
								rmiserver
										.invoke(
												new ObjectName(
														"com.galtaren.management.virtualServerMsg:service=VirtualServerMsgJMXListener"),
												"onMessage",
												new Object[] {
														serverstatusMsg,
														"serverStatusEvent" },
												new String[] {
														String.class.getName(),
														String.class.getName() });
							} catch (Exception e) {
								log.error(
										"VirtualServerControlMessageSenderC.sendServerControlMessage - Unable to perform jmx call  : ",
										e);
							}
						}
					}, 5, TimeUnit.SECONDS);

				}
			} catch (Exception e) {
				log.error(
						"VirtualServerControlMessageSenderC.sendServerControlMessage - Not able to send message using "
								+ messageSendMode, e);
			}

		}

	}
}
