/*
 * Runs a background loop that takes counterparty trade events from a shared static queue, applies
 * each one to a single open unit of work according to its event type, and commits that unit of
 * work in batches. Producers call addCptyTrade from any thread, and the loop in run drains the
 * queue about once a second, pausing while a position merge is in progress. A commit happens when
 * the count of applied trades exceeds the configured queue size, or when the counted time passes
 * the commit interval. When applying or committing fails, the trades applied since the last commit
 * are refreshed and replayed in small batches, each on a fresh unit of work with a limited number
 * of retries.
 */
package com.galtaren.finance.positions;

import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeWorkflowObjectC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * 
 * 
 * This runnable class handles the net position persistence in the
 * database asynchronously. Queued cpty trades are applied to a unit of
 * work which is committed when the queue limit or the commit interval
 * is reached; failed commits are recalculated and retried in batches.
 */
public class NetPositionPersistenceTaskC implements Runnable {
	/**
	 * Shared across threads: addCptyTrade callers write to it and the loop reads from it. The same
	 * object is also the monitor for the wait in run and the notify in stop.
	 */
	static Queue<TradeWorkflowObjectC> cptyTrades = new ConcurrentLinkedQueue<TradeWorkflowObjectC>();
	/**
	 * Trades applied to the current unit of work since the last commit, and the source for replay
	 * if that commit fails. It is cleared after every commit attempt and after every failed
	 * execute.
	 */
	static List<TradeWorkflowObjectC> cptyTradesNotCommittedButCalculated = new ArrayList<TradeWorkflowObjectC>(500);
	private static Log log = LogFactory.getLog(NetPositionPersistenceTaskC.class);
	private boolean stopped = false;
	/**
	 * Milliseconds counted by adding 1000 on each wakeup of the loop, not read from a clock. It is
	 * reset only after a commit attempt or a failed execute, so it keeps rising while the queue is
	 * idle.
	 */
	static int timeElapsed = 0;
	/**
	 * Trades applied since the last reset. It is compared with the max queue size, and it must be
	 * positive before an interval commit runs.
	 */
	static int cptyTradesDone = 0;
	/**
	 * The unit of work collecting changes between commits. It is replaced by a newly acquired one
	 * after every commit attempt and after every failed execute.
	 */
	UnitOfWork uow;
	static PositionServiceConfigurationMBean config = PositionServiceConfigurationFactory
			.getPositionServiceConfigurationMBean();

	/**
	 * Acquires the first unit of work at construction, so a session failure propagates to the
	 * caller; the manager then logs it and starts no thread.
	 */
	public NetPositionPersistenceTaskC() throws Exception {
		uow = PersistenceFactory.newSession().acquireUnitOfWork();
		// Registers the dealing transaction classes as read-only on this unit of work; every newly
		// acquired unit below repeats this step.
		uow.addReadOnlyClasses(PositionsDBHandlerC
				.getDealingTransactionReadOnlyClasses());

	}

	/**
	 * Sets the flag and wakes the loop early. The current pass still drains the queue and checks
	 * the interval commit before the loop condition is read again.
	 */
	public void stop() {
		stopped = true;
		synchronized (cptyTrades) {
			cptyTrades.notify();
		}
	}

	/**
	 * Does nothing when the position service is disabled. Warm-up trades are dropped with a log
	 * line. Other trades are queued without a notify, so the loop picks them up at its next
	 * wakeup, within about a second.
	 */
	public static void addCptyTrade(TradeWorkflowObjectC obj) {
		if (config.isPosServiceEnabled()) {

			Trade trd = obj.getTrd();
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).append(
						"NetPositionPersistenceTask.addCptyTrade.DEBUG :  TID=")
						.append(trd.getTransactionID())
						.append(",cptyA is " + trd.getCounterpartyA())
						.append(",cptyB is " + trd.getCounterpartyB())
						.append(",le on A is " + trd.getCptyTrade('A').getLegalEntity())
						.append(",le on b is " + trd.getCptyTrade('B').getLegalEntity()).
						append(",tp on A is " + trd.getCptyTrade('A').getTradingParty())
						.append(",tp on b is " + trd.getCptyTrade('B').getTradingParty()).
						toString());
			}
			if (IdcUtilC.isWarmUpObject(obj.getTrd())) {
				log.warn("NetPositionPersistenceTask.INFO:: "
						+ obj.getTrd().getTransactionID()
						+ " ignored because it is a warm up trade");
			} else {
				log.warn("NetPositionPersistenceTask.INFO:: "
						+ obj.getTrd().getTransactionID()
						+ " added for Positions creation. Event is "
						+ obj.getEvent());
				cptyTrades.add(obj);
			}
		}
	}

	/**
	 * The queue is unbounded; size walks the concurrent queue, so its cost grows with the queue
	 * length.
	 */
	public static int getQueueSize() {
		return cptyTrades.size();
	}

	public static int getTempListSize() {
		return cptyTradesNotCommittedButCalculated.size();
	}

	/**
	 * Dispatches on the event string. VERIFY and MANUAL update net positions from both
	 * counterparty sides, B first and then A; AMEND rebooks against the old counterparty; CANCEL
	 * cancels the trade. Any other event changes nothing, yet the caller still counts it as done.
	 * Exceptions propagate so the caller can discard the unit of work.
	 */
	private void execute(TradeWorkflowObjectC obj, UnitOfWork uow)
			throws Exception {

		// Trade verification or manual trade
		if (obj.getEvent().equals("VERIFY") || obj.getEvent().equals("MANUAL")) {
			PositionsDBHandlerC.updateNetPositionsFromCptyTrades(obj.getTrd()
					.getCptyTrade('B'), uow);
			PositionsDBHandlerC.updateNetPositionsFromCptyTrades(obj.getTrd()
					.getCptyTrade('A'), uow);

		}

		// Trade amended
		else if (obj.getEvent().equals("AMEND"))
			PositionsDBHandlerC.rebookTrade(obj.getTrd(), obj
					.getOldCptyOnTrade(), obj.isCptyAModified(), uow);

		// Trade Cancelled
		else if (obj.getEvent().equals("CANCEL"))
			PositionsDBHandlerC.cancelTrade(obj.getTrd(), uow);
	}

	/**
	 * Each pass waits up to one second, drains the queue, then checks the time-based commit. Every
	 * throwable is logged with the ids of the queued trades and the loop continues, so one bad
	 * trade does not end the thread.
	 */
	public void run() {

		while (!stopped) {
			try {
				TradeWorkflowObjectC obj;
				// Wait for at least 1 sec.
				try {
					synchronized (cptyTrades) {
						// The wait returns on timeout or on the notify from stop, and 1000 is
						// added either way. With an interval of 5000 ms and trades pending, the
						// interval commit fires on the sixth wakeup after the last reset, since
						// 6000 > 5000.
						cptyTrades.wait(1000);
					}
					timeElapsed += 1000;
				} catch (InterruptedException e) {
				}

				// Draining stops while a merge is in progress; the remaining trades stay queued
				// for a later pass.
				while (!cptyTrades.isEmpty()
						&& !PositionsDBHandlerC.isMergingGoingOn()) {

					obj = cptyTrades.poll();

					// Execute the cpty trade
					try {
						execute(obj, uow);
					} catch (Exception ex) {
						// Discard the partly applied work and redo the uncommitted trades, this one
						// included, through the retry path.
						cptyTradesNotCommittedButCalculated.add(obj);
						// Releasing the unit discards all of its pending changes; the replay
						// rebuilds them on separate units of work.
						uow.release();
						try {
							// The finally block restores a fresh unit of work and resets the
							// counters and the uncommitted list even if the replay throws.
							handleOLEDatabaseException();
						} finally {
							uow = PersistenceFactory.newSession().acquireUnitOfWork();
							uow.addReadOnlyClasses(PositionsDBHandlerC
									.getDealingTransactionReadOnlyClasses());
							timeElapsed = 0;
							cptyTradesDone = 0;
							cptyTradesNotCommittedButCalculated.clear();
						}
						// Rethrowing reaches the outer catch, which logs the error and ends this
						// pass; trades still queued wait for the next wakeup.
						throw ex;
					}
					// Recorded only after a successful execute, so a failed commit replays exactly
					// the trades this unit of work holds.
					cptyTradesNotCommittedButCalculated.add(obj);
					// The check that follows uses a strict comparison, so a configured maximum of
					// 100 commits after the 101st trade.
					cptyTradesDone++;
					// Max queue limit reached? Commit the transaction

					if (cptyTradesDone > config.getMaxQueueSize())
						commitTransaction();

				}

				/* Commit if the time interval has passed */
				if (timeElapsed > config.getTransactionCommitIntervalMs()
						&& cptyTradesDone > 0)
					commitTransaction();

			} catch (Throwable e) {
				// Leave the thread running in case of error.
				log.error("NetPositionPersistenceTaskC.UNIQUE.ERROR. PositionsDBHandlerC : Exception: "
						+ e.getMessage()
						+ ", cptyTrades are "
						+ getCollectionObjectIds(cptyTrades), e);

			}

		}

	}

	/* Commits the unit of work; on failure the uncommitted trades are recalculated and retried */
	private void commitTransaction() throws Exception {
		// Commit failures are handled here and not rethrown. Optimistic lock exceptions, direct or
		// wrapped in IdcOptimisticLockException, and database exceptions start the batched replay.
		// Any other exception is only logged, and its trades are not replayed.
		try {
			uow.commit();

		} catch (Exception e) {

			Exception ope = e;
			try {
				// If it is an Optimistic lock exception, refresh all the data.
				if (ope instanceof IdcOptimisticLockException
						|| ope instanceof OptimisticLockException) {

					// The wrapper carries the lock exception as its nested exception. The failing
					// object is logged only when that nested exception is an
					// OptimisticLockException, but the replay below runs either way.
					Exception oPEx = (ope instanceof IdcOptimisticLockException) ? ((IdcOptimisticLockException) ope)
							.getNestedException()
							: ope;
					if (oPEx != null && oPEx instanceof OptimisticLockException) {
						log
								.warn("NetPositionPersistenceTaskC.UNIQUE.commitTransaction:: IdcOptimisticLockException , cptyTradesNotCommittedButCalculated size is "
										+ cptyTradesNotCommittedButCalculated
												.size()
										+ " object refreshed is "
										+ ((OptimisticLockException) oPEx)
												.getObject()
										+ ",cptyTradesNotCommittedButCalculated = "
										+ getCollectionObjectIds(cptyTradesNotCommittedButCalculated));

					}

					handleOLEDatabaseException();
				}

				if (ope instanceof IdcDatabaseException
						|| ope instanceof DatabaseException)
					handleOLEDatabaseException();
			} catch (Exception e1) {
				// Errors from the replay are logged and swallowed, so the finally block still
				// resets the state.
				log.warn(
						"NetPositionPersistenceTaskC.UNIQUE.commitTransaction exception within exception "
								+ e1, e1);
			}
			log
					.warn("NetPositionPersistenceTaskC.UNIQUE.commitTransaction:: INFO ENDSSSSSSSSSSSS"
							+ ope.toString().replaceAll("ORA-00001",
									"oracle error"));
		} finally {
			// Runs after both success and failure: the next batch starts on a fresh unit of work,
			// and the counters and the uncommitted list are cleared so replayed trades are not
			// replayed again.
			uow = PersistenceFactory.newSession().acquireUnitOfWork();
			uow.addReadOnlyClasses(PositionsDBHandlerC
					.getDealingTransactionReadOnlyClasses());

			if (log.isDebugEnabled())
				log
						.debug("NetPositionPersistenceTaskC.UNIQUE.run.PositionsDBHandlerC :: cptyTradesDone =  "
								+ cptyTradesDone
								+ ", timeElapsed = "
								+ timeElapsed);
			// Reset the temporary lists and variables.
			timeElapsed = 0;
			cptyTradesDone = 0;
			cptyTradesNotCommittedButCalculated.clear();

		}

	}

	/**
	 * Replays the uncommitted trades in batches. A batch is flushed once it exceeds 25 trades, so
	 * 60 trades go out as 26, 26 and 8. Each batch first has its positions refreshed in the
	 * caches, then is reapplied on its own unit of work, so one failing batch does not hold back
	 * the others.
	 */
	private void handleOLEDatabaseException() {

		/*
		 * Maintain small batches of trades, so that even if a single trade
		 * fails, others are not affected and recalculation is also minimized
		 */
		List<TradeWorkflowObjectC> cptyTrades = new ArrayList<TradeWorkflowObjectC>(
				25);

		
		
		/*
		 * Refresh all the trades and redo all the work again for Optimistic
		 * lock/ Database exception
		 */

		for (TradeWorkflowObjectC cptyTrade : cptyTradesNotCommittedButCalculated) {
			cptyTrades.add(cptyTrade);
			if (cptyTrades.size() > 25) {
				PositionsDBHandlerC.refreshPositionsInCaches(cptyTrades);
				retryLogic(cptyTrades, 0);
				cptyTrades.clear();
			}

		}

		if (cptyTrades.size() > 0) {
			PositionsDBHandlerC.refreshPositionsInCaches(cptyTrades);
			retryLogic(cptyTrades, 0);
		}

	}

	/**
	 * Reapplies a batch on a new unit of work and commits it. An execute error on one trade is
	 * logged and that trade is skipped, so the commit goes ahead with the rest. On a commit
	 * failure retryNum is raised, and for lock or database exceptions the batch is refreshed and
	 * retried recursively. Starting from 0, a batch gets at most four commit attempts: the fourth
	 * failure makes retryNum 4 and returns.
	 */
	private void retryLogic(List<TradeWorkflowObjectC> cptyTrades, int retryNum) {
		log
				.warn("NetPositionPersistenceTaskC.UNIQUE.retryLogic::INFO:: List of trades is "
						+ getCollectionObjectIds(cptyTrades)
						+ " retryNum = "
						+ retryNum);

		try {
			UnitOfWork uow2 = PersistenceFactory.newSession()
					.acquireUnitOfWork();
			uow2.addReadOnlyClasses(PositionsDBHandlerC
					.getDealingTransactionReadOnlyClasses());

			for (TradeWorkflowObjectC obj : cptyTrades) {
				try {
					execute(obj, uow2);
				} catch (Exception ex) {
					log
							.error(
									"NetPositionPersistenceTaskC.UNIQUE.:retryLogic Exception for trade "
											+ obj.getTrd().getTransactionID()
											+ ", exception is "
											+ String.valueOf(ex.getMessage()).replaceAll(
													"ORA-00001",
													"oracle error"), ex);
				}
			}
			uow2.commit();

		} catch (Exception e) {
			Exception ope = e;
			retryNum++;
			try {

				/* Exit once the retry limit is reached. Logic failed. */
				if (retryNum >= 4) {
					log
							.error(
									"NetPositionPersistenceTaskC.UNIQUE.:retryLogic Optimistic Locking occurence exceeds retry limit",
									ope);
					return;

				} else if (ope instanceof IdcOptimisticLockException
						|| ope instanceof OptimisticLockException) {

					Exception oPEx = (ope instanceof IdcOptimisticLockException) ? ((IdcOptimisticLockException) ope)
							.getNestedException()
							: ope;

					if (oPEx != null && oPEx instanceof OptimisticLockException) {
						log
								.warn("NetPositionPersistenceTaskC.UNIQUE.retryLogic::INFO:: IdcOptimisticLockException , cptyTradesNotCommittedButCalculated size is "
										+ cptyTradesNotCommittedButCalculated
												.size()
										+ " object refreshed is "
										+ ((OptimisticLockException) oPEx)
												.getObject()
										+ ", exception is "
										+ ope.toString().replaceAll("ORA-00001",
												"oracle error")
										+ ", retry Num is "
										+ retryNum
										+ ",cptyTradesNotCommittedButCalculated "
										+ getCollectionObjectIds(cptyTradesNotCommittedButCalculated));

						PositionsDBHandlerC.refreshPositionsInCaches(cptyTrades);
						retryLogic(cptyTrades, retryNum);
					}

				}

				// Checked separately from the lock branch. An exception matching neither type is
				// only logged, and the batch is not retried.
				if (ope instanceof IdcDatabaseException
						|| ope instanceof DatabaseException) {
					log.warn("NetPositionPersistenceTaskC.UNIQUE.retryLogic::INFO DatabaseException , trades  size is " 
									+ cptyTrades.size()
									+ ", exception is "
									+ ope.toString().replaceAll("ORA-00001",
											"oracle error") + ", trades  "
									+ getCollectionObjectIds(cptyTrades));

					PositionsDBHandlerC.refreshPositionsInCaches(cptyTrades);
					retryLogic(cptyTrades, retryNum);
				}
			} catch (Exception e2) {
				// An error while refreshing or retrying ends the retries for this batch.
				log
						.error(
								"NetPositionPersistenceTaskC.UNIQUE.retryLogic::INFO exception within exception ",
								e2);
				return;
			}
			log
					.warn("NetPositionPersistenceTaskC.UNIQUE.retryLogic:: ENDSSSSSSSSSSSSSSSS INFO "
							+ ope.toString().replaceAll("ORA-00001",
									"oracle error"));

		}

	}

	/**
	 * Builds a log string of the form TID(A~B), for each trade, using each counterparty's
	 * namespace short name, with a trailing comma; an empty collection gives an empty string.
	 */
	private String getCollectionObjectIds(
			Collection<TradeWorkflowObjectC> list) {
		StringBuilder sb = new StringBuilder(32);
		for (TradeWorkflowObjectC entity : list)
			sb.append(
					entity.getTrd().getTransactionID()
							+ '('
							+ entity.getTrd().getCptyTrade('A')
									.getNamespace().getShortName()
							+ '~'
							+ entity.getTrd().getCptyTrade('B')
									.getNamespace().getShortName()
							+ ')').append(',');

		return sb.toString();
	}

}
