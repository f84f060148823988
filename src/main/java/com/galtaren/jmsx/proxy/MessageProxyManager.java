package com.galtaren.jmsx.proxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the message proxy of each client session, made on the session's first use.
 */
public class MessageProxyManager {
	private static final MessageProxyManager instance = new MessageProxyManager();

	private final Map<String, MessageProxy> proxies = new ConcurrentHashMap<String, MessageProxy>();

	private MessageProxyManager() {
	}

	public static MessageProxyManager getInstance() {
		return instance;
	}

	public MessageProxy getMessageProxy(String sessionId) {
		// computeIfAbsent makes at most one proxy per session id, even when first uses race. A
		// null session id throws, as ConcurrentHashMap takes no null keys.
		return proxies.computeIfAbsent(sessionId, MessageProxy::new);
	}
}
