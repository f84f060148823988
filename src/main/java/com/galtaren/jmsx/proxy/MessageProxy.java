package com.galtaren.jmsx.proxy;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * The JMS subscriptions of one client session. Each subscription has a handler, set as a
 * listener through the JMS manager, that queues the messages it receives for the client; the
 * text of a text message is queued behind the subscription's start tag.
 */
public class MessageProxy {
	private static Log log = LogFactory.getLog(MessageProxy.class);

	private final String sessionId;
	private final Map<String, MessageHandler> handlers = new ConcurrentHashMap<String, MessageHandler>();

	public MessageProxy(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Returns the handler of the subscription, subscribing it first when the session does not
	 * have it yet.
	 */
	public synchronized MessageHandler getMessageHandler(SubscriptionInfo info, String startTag) throws JMSException {
		// Synchronized so that two calls for the same subscription id cannot both register a
		// listener. The handler is stored only after its listener is set, so if setting the
		// listener throws, no entry is kept.
		MessageHandler handler = handlers.get(info.getSubscriptionId());
		if (handler == null) {
			handler = new QueueingMessageHandler(info, startTag);
			// A broker name selects the broker topic route. Without one, the destination is passed
			// to the JMS manager as it is.
			if (info.getBrokerName() != null) {
				JMSManager.getInstance().setMessageListenerForTopic(info.getBrokerName(), info.getTopicName(), handler,
						info.getMessageSelector());
			} else {
				JMSManager.getInstance().setMessageListenerForDestination(info.getDestination(), handler,
						info.getMessageSelector());
			}
			handlers.put(info.getSubscriptionId(), handler);
		}
		return handler;
	}

	/**
	 * Ends every subscription of the session.
	 */
	public void close() {
		for (MessageHandler handler : handlers.values()) {
			JMSManager.getInstance().unsubscribe(handler);
		}
		handlers.clear();
	}

	/**
	 * Queues the messages of one subscription.
	 */
	private class QueueingMessageHandler implements MessageHandler {
		private final SubscriptionInfo info;
		private final String startTag;
		/**
		 * Unbounded, so offer always succeeds and onMessage never waits for the client to take
		 * messages.
		 */
		private final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();

		QueueingMessageHandler(SubscriptionInfo info, String startTag) {
			this.info = info;
			this.startTag = startTag;
		}

		public SubscriptionInfo getSubscriptionInfo() {
			return info;
		}

		public void onMessage(Message message) {
			try {
				// A message that is not a text message is queued as its string form.
				String text = message instanceof javax.jms.TextMessage ? ((javax.jms.TextMessage) message).getText() : String.valueOf(message);
				messages.offer(startTag != null ? startTag + text : text);
			} catch (JMSException e) {
				// A message whose text cannot be read is logged and dropped; nothing is queued for
				// it.
				log.error("MessageProxy : session " + sessionId + " cannot read a message of " + info, e);
			}
		}
	}
}
