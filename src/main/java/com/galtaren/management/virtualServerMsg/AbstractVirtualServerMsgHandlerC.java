/*
 * Base for control message handlers that may receive the same message over several channels.
 * handle accepts a message only from a registered service and drops IDs among those it recently
 * recorded. It passes each remaining message to the subclass's onMessage.
 */
package com.galtaren.management.virtualServerMsg;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractVirtualServerMsgHandlerC {
	static final int numMsgToKeep = 50;

	private long messageIdArr[] = new long[numMsgToKeep];

	int arrIndex = 0;

	protected Log log = LogFactory.getLog(getClass());

	protected Set<String> acceptServiceList = new HashSet<String>(5);

	public abstract void onMessage(VirtualServerMsg msg);

	public final void handle(VirtualServerMsg msg, String msgListenerService) {
		if (acceptServiceList.contains(msgListenerService)) {
			long messageId = msg.getMessageID();

			// skip messages already delivered through another service
			synchronized (messageIdArr) {
			// The scan and the recording below share one lock. When two channels deliver the same
			// ID at once, only one of them gets through.
			for (int i = 0; i < numMsgToKeep; i++) {
				if (messageId == messageIdArr[i]) {
					if (log.isInfoEnabled()) {
						log.info("AbstractVirtualServerMsgHandlerC: " + msgListenerService + " not required to process the message." +
								" Message already handled by different sevice.");
					}
					return;
				}
			}

			if (arrIndex == numMsgToKeep - 1) {
				arrIndex = 0;
			}

			messageIdArr[arrIndex++] = messageId;
			}

			// Called outside the lock, so a slow subclass handler does not hold up other
			// deliveries.
			onMessage(msg);
		} else {
			log.warn("AbstractVirtualServerMsgHandlerC: Handler is not registered to accept messages from " + msgListenerService);
		}
	}

	public void registerService(String service) {
		acceptServiceList.add(service);
	}

	public void unregisterService(String service) {
		acceptServiceList.remove(service);
	}
}
