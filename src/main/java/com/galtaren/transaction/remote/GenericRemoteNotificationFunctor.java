/*
 * Dispatches committed remote-transaction notifications to handlers registered per event name.
 * addHandler stores handlers in a static map that every instance shares, keyed by event string.
 * onCommit reads the "REMOTE_TRANSACTION_EVENT_NAME" property, looks up that event's list and
 * passes the whole property map to each non-null handler in registration order. A handler only
 * receives commits that arrive after it is registered.
 */
package com.galtaren.transaction.remote;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GenericRemoteNotificationFunctor
		implements RemoteTransactionNotification {

	public static final String EVENT_PROVISION_PROVIDER = "ProvisionProvider";
	public static final String EVENT_ADD_PROVIDER = "AddProvider";
	public static final String PROVIDER_NAME = "ProviderName";
	public static final String VIRTUAL_SERVER_NAME = "VirtualServer";
	public static final String EVENT_UNPROVISION_PROVIDER = "UnprovisionProvider";

	/**
	 * Keyed by event name; each list keeps handlers in the order addHandler added them, duplicates
	 * included.
	 */
	static HashMap<String,List<RemoteNotificationMessageHandler>> handlers = new HashMap<String, List<RemoteNotificationMessageHandler>>();
	private Log log = LogFactory.getLog(GenericRemoteNotificationFunctor.class);

	@Override
	public void onCommit(HashMap properties) {
		if(log.isDebugEnabled())
			log.debug("Received Nofification on GenericRemoteNotificationFunctor with properties:  " + properties);
		if (properties.get("REMOTE_TRANSACTION_EVENT_NAME") != null) {
			List<RemoteNotificationMessageHandler> eventHandlersList =
					handlers.get(properties.get("REMOTE_TRANSACTION_EVENT_NAME"));
			// An event with no registered handlers is ignored without logging.
			if (eventHandlersList != null) {
				for (RemoteNotificationMessageHandler handler : eventHandlersList) {
					if(handler != null) handler.handle(properties);
				}
			}
		} else {
			log.warn("GenericRemoteNotificationFunctor called without event name: REMOTE_TRANSACTION_EVENT_NAME with properties "
					+ properties);
		}
	}

	/**
	 * The first handler for an event creates its list; adding the same handler twice makes it run
	 * twice per commit.
	 */
	public static void addHandler(RemoteNotificationMessageHandler handler, String event) {
		List<RemoteNotificationMessageHandler> handlerListForEvent = handlers.get(event);
		if (handlerListForEvent == null) {
			handlerListForEvent = new ArrayList<RemoteNotificationMessageHandler>();
			handlers.put(event, handlerListForEvent);
		}
		handlerListForEvent.add(handler);
	}

}
