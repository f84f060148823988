/*
 * Singleton registry mapping event names to control message handlers, which also sends failure
 * notification emails. subscribeVirtualServerStatusHandler installs the server status handler
 * once, registered for all three channels, and the listeners fetch it by event name. Unsubscribing
 * removes it. sendEmailOnFailure builds an email from the runtime MBean's unhealthy-server
 * settings and hands it to a thread pool.
 */
package com.galtaren.management.virtualServerMsg;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.virtualServerMsg.serverStatus.VirtualServerStatusMsgHandlerC;
import com.galtaren.rule.SendEmailAction;
import com.galtaren.rule.SendEmailActionC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.notification.SendEmailThread;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntimeMBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VirtualServerMsgManagerC {
	private static VirtualServerMsgManagerC instance = new VirtualServerMsgManagerC();

	/**
	 * Static, so every lookup shares one map; subscription changes lock on it.
	 */
	private static Map<String, AbstractVirtualServerMsgHandlerC> holder = new HashMap<String, AbstractVirtualServerMsgHandlerC>(3);

	private static Log log = LogFactory.getLog(VirtualServerMsgManagerC.class);

	private ServerRuntimeMBean runtimeMbean = RuntimeFactory.getServerRuntimeMBean();
	
	/**
	 * Captured once at construction and put into every notification email.
	 */
	String vsName = ConfigurationFactory.getServerMBean().getVirtualServerName();

	/**
	 * A SynchronousQueue buffers nothing: each task goes straight to a thread, and new threads
	 * start up to the max size. Once all threads are busy, execute throws
	 * RejectedExecutionException. For example, with core 2 and max 4, a fifth email submitted
	 * while four are still sending is rejected. Idle threads above the core size end after 120
	 * seconds.
	 */
	private  ThreadPoolExecutor emailExecutor = new ThreadPoolExecutor(runtimeMbean.getServerUnhealthyEmailPoolSize(), runtimeMbean
			.getServerUnhealthyEmailMaxPoolSize(), 120, TimeUnit.SECONDS, new SynchronousQueue());
	
	private VirtualServerMsgManagerC() {
	}

	public static VirtualServerMsgManagerC getInstance() {
		return instance;
	}

	public void subscribeVirtualServerStatusHandler() {
		synchronized (holder) {
			AbstractVirtualServerMsgHandlerC handler = holder.get(VirtualServerMsgConstantC.SERVER_STATUS_COMTROL_MSG_EVENT_NAME);
			// An existing handler is kept, so repeated calls neither replace it nor reset its
			// duplicate history.
			if (handler == null) {
				handler = new VirtualServerStatusMsgHandlerC();
				handler.registerService(VirtualServerMsgConstantC.HTTP_SERVICE_NAME);
				handler.registerService(VirtualServerMsgConstantC.JMS_SERVICE_NAME);
				handler.registerService(VirtualServerMsgConstantC.JMX_SERVICE_NAME);
				holder.put(VirtualServerMsgConstantC.SERVER_STATUS_COMTROL_MSG_EVENT_NAME, handler);
			}
		}
	}

	public void unsubscribeVirtualServerStatusHandler() {
		synchronized (holder) {
			holder.remove(VirtualServerMsgConstantC.SERVER_STATUS_COMTROL_MSG_EVENT_NAME);
		}
	}

	public AbstractVirtualServerMsgHandlerC getControlMsgHandler(String event) {
		return holder.get(event);
	}
	
	
	
	private SendEmailAction buildNotificationEmail(String monitorType, String causedBy) {
		SendEmailAction emailAction = null;

		try {
			// Without both a subject and a body, no email is built and null is returned; CC is
			// optional.
			if (runtimeMbean.getServerUnhealthyEmailSubject() != null && runtimeMbean.getServerUnhealthyEmailBody() != null) {
				emailAction = new SendEmailActionC();

				emailAction.setTos(runtimeMbean.getServerUnhealthyEmailTo());
				if (runtimeMbean.getServerUnhealthyEmailCC() != null) {
					emailAction.setCCs(runtimeMbean.getServerUnhealthyEmailCC());
				}

				emailAction.setFrom(runtimeMbean.getServerUnhealthyEmailSender());
				emailAction.setSubject(runtimeMbean.getServerUnhealthyEmailSubject());
				emailAction.setBody(runtimeMbean.getServerUnhealthyEmailBody());
				
				emailAction.putCustomField("SERVERNAME", vsName);
				emailAction.putCustomField("CAUSEDBY", causedBy);
				emailAction.putCustomField("MONITORTYPE", monitorType);
				

				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder(300).append(
							"ServerRuntime.buildNotificationEmail.DEBUG : email details. subject=").append(
							runtimeMbean.getServerUnhealthyEmailSubject()).append(
							",body=").append(runtimeMbean.getServerUnhealthyEmailBody())
							.toString());
				}
			}
		} catch (Exception e) {
			// If a setter fails after the action was created, that partly filled action is still
			// returned.
			log.error("ServerRuntime.buildNotificationEmail.ERROR. cclr="+runtimeMbean.getServerUnhealthyEmailCC(), e);
		}

		return emailAction;
	}
	
	public void sendEmailOnFailure(String monitorType,String cause) {
		SendEmailAction emailAction = buildNotificationEmail(monitorType,cause);

		// A null action means the email settings were incomplete or building failed before the
		// action existed, so nothing is sent.
		if (emailAction != null) {
			emailExecutor.execute(new SendEmailThread(emailAction));
		}
	}
}
