/*
 * Keeps the set of view handlers subscribed to tick events, and holds it with the ticker
 * configuration in protected fields for subclasses. subscribe and unSubscribe add and remove
 * handlers, start does nothing here, and stop empties the set, so handlers must subscribe again
 * after a stop.
 */
package com.galtaren.tradeticker.publish;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.ticker.config.TickerConfig;
import com.galtaren.ticker.publish.TickEventServicePublisher;
import com.galtaren.ticker.publish.TickEventViewHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BaseTradeTickerServicePublisherC implements TickEventServicePublisher {
	protected static final Log log = LogFactory.getLog(BaseTradeTickerServicePublisherC.class);

	protected final TickerConfig config;

	/** the handlers **/
	protected final Set<TickEventViewHandler> handlers = Collections.synchronizedSet(new HashSet<TickEventViewHandler>(10));

	public BaseTradeTickerServicePublisherC(TickerConfig config) {
		this.config = config;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.ticker.publish.TickEventServicePublisher#subscribe(com.galtaren.ticker.publish.TickEventViewHandler)
	 */
	public void subscribe(TickEventViewHandler viewHandler) {
		// The set ignores a handler that is already present, judged by its equals and hashCode,
		// and the synchronized wrapper guards each add against concurrent callers.
		handlers.add(viewHandler);
	}

	/* (non-Javadoc)
	 * @see com.galtaren.ticker.publish.TickEventServicePublisher#unSubscribe(com.galtaren.ticker.publish.TickEventViewHandler)
	 */
	public void unSubscribe(TickEventViewHandler viewHandler) {
		handlers.remove(viewHandler);
	}

	/* (non-Javadoc)
	 * @see com.galtaren.ticker.publish.TickEventServicePublisher#start()
	 */
	public void start() {
	}

	/* (non-Javadoc)
	 * @see com.galtaren.ticker.publish.TickEventServicePublisher#stop()
	 */
	public void stop() {
		handlers.clear();
	}
}
