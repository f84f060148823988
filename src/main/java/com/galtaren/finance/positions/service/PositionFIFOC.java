/*
 * Queues trade events and passes them one at a time to a single event handler on a daemon thread.
 * add enqueues through the shared executor pool and then notifies on the queue's monitor. run
 * waits on that same monitor while the queue is empty, then polls an event and hands it to the
 * handler. The handler should be set before startProcess, which can be called only once because it
 * starts the thread. getEventCollection and clear let other callers read and remove queued events
 * directly.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.finance.positions.event.TradeEvent;
import com.galtaren.finance.positions.util.PositionThreadPoolFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PositionFIFOC<T extends TradeEvent> implements Runnable {

	private final ConcurrentLinkedQueue<T> eventList = new ConcurrentLinkedQueue<T>();

	private Thread notifierThread;

	private volatile boolean stopped = false;
	protected Log log = LogFactory.getLog(this.getClass());
	
	private EventHandler<T> eventHandler = null;

	public PositionFIFOC() {
		notifierThread = new Thread(this);
		notifierThread.setDaemon(true);
	}

	/**
	 * Returns at once, because each enqueue runs as its own pool task; if the pool runs tasks in
	 * parallel, queue order can differ from call order.
	 */
	public void add(final T t) {
	    PositionThreadPoolFactory.getInstance().getPOSExecutorPool().submit(new Runnable() {
            @Override
            public void run() {
                eventList.add(t);
                if (log.isInfoEnabled()) {
                    log.info("trade with trxid :" + t.getTrade().getTransactionID() + " added");
                }
                // notify needs the monitor held, and it must be the same object that run waits on.
                synchronized (eventList) {
                    eventList.notify();
                }
            }
        });
	    
	}

	public T get() {
		return eventList.poll();
	}

	public Collection<T> getEventCollection() {
		// A read-only live view of the queue, not a copy.
		return Collections.unmodifiableCollection(eventList);
	}

	public void clear(final Collection<T> eventsCollection) {
		eventList.removeAll(eventsCollection);
	}

	public void startProcess() {
		notifierThread.start();
	}

	public void stopProcess() {
		stopped = true;
		// Wakes a waiting run loop so it sees the stop flag.
		synchronized (eventList) {
			eventList.notify();
		}
	}
	
	public void setEventHandler(EventHandler<T> eventHandler){
		this.eventHandler = eventHandler;
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				synchronized (eventList) {
					if (eventList.size() == 0) {
						try {
							eventList.wait();
						} catch (InterruptedException e) {
							log.error("FIFO thread interrupted", e);
							Thread.currentThread().interrupt();
						}
					}
					// Checked again after waking, because stopProcess notifies without adding an
					// event.
					if (eventList.size() == 0) {
						continue;
					}
				}
				if (eventHandler == null) {
					log.error("Event handler is not initialized properly");
				} else {
					// The poll happens outside the lock, so it can return null if another caller
					// has drained the queue through get or clear in the meantime; then nothing is
					// handed on.
					T t = eventList.poll();
					if (t != null) {
						eventHandler.handleEvent(t);
					}
				}
			} catch (Exception e) {
				log.error("Exception: ", e);
			}
		}

	}
	
	interface EventHandler<T extends TradeEvent> {
		void handleEvent(T t);
	}

}
