/*
 * Singleton that, on each remote transaction commit, reads a market data set's name, ID, currency
 * pair and namespace from the commit properties and notifies every registered MDSObserver.
 * Registration and the snapshot taken for notification share one lock. Each notification runs as
 * its own task on a fixed pool of five threads, so observers are called asynchronously and in no
 * fixed order.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.marketData.MDSObserver;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FXMarketDataSetFunctorC implements
		RemoteTransactionNotification {

	private static final FXMarketDataSetFunctorC instance = new FXMarketDataSetFunctorC();

	private final List<MDSObserver> observersList = new ArrayList<MDSObserver>();

	private final Lock OBSERVER_LOCK = new ReentrantLock();

	/**
	 * Core and maximum size are both 5 and the queue is unbounded, so at most five observer calls
	 * run at once and the rest wait in the queue.
	 */
	private final ThreadPoolExecutor MDSThreadPool = new ThreadPoolExecutor(5, 5,
			10L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());

	public static FXMarketDataSetFunctorC getInstance() {
		return instance;
	}

	@SuppressWarnings("unchecked")
	public void onCommit(final HashMap props) {
		final String mdsName = (String) props.get(FXMarketDataSet.MDS_SHORT_NAME);
		final long mdsID = (Long) props.get(FXMarketDataSet.MDS_ID);
		final String cp = (String) props.get(FXMarketDataSet.MDS_CP);
		final String ns = (String) props.get(FXMarketDataSet.MDS_NAME_SPACE);

		// The size check is read outside the lock and serves only to skip the work when no
		// observer is registered.
		if (observersList.size() > 0) {
			List<MDSObserver> copyList = null;

			OBSERVER_LOCK.lock();
			try {
				// snapshot so observers can be added or removed while tasks are spawned
				copyList = Collections.unmodifiableList(new ArrayList<MDSObserver>(observersList));
			} finally {
				OBSERVER_LOCK.unlock();
			}


			spawnObserverTasks(copyList, mdsName, mdsID, cp, ns);
		}
	}


	private void spawnObserverTasks(
			List<MDSObserver> copyList,
			final String mdsName,
			final long mdsID,
			final String cp,
			final String ns) {

		for (final MDSObserver observer : copyList){
			MDSThreadPool.execute(new Runnable() {

				public void run() {
					observer.onMDSChange(mdsName, cp, mdsID, ns);
				}

			});
		}
	}

	/**
	 * The list allows duplicates, so an observer added twice is notified twice per commit, and
	 * each remove call drops one occurrence.
	 */
	public boolean addMDSObserver(MDSObserver mdsObserver) {
		boolean success = false;
		OBSERVER_LOCK.lock();
		try{
			success = observersList.add(mdsObserver);
		} finally {
			OBSERVER_LOCK.unlock();
		}
		return success;
	}


	public boolean removeMDSObserver(MDSObserver mdsObserver) {
		boolean success = false;
		OBSERVER_LOCK.lock();
		try{
			success = observersList.remove(mdsObserver);
		} finally {
			OBSERVER_LOCK.unlock();
		}
		return success;
	}
}
