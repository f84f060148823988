package com.galtaren.management.virtualServerMsg;

import com.galtaren.concurrent.Semaphore;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.util.ManagementMBean;
import com.galtaren.management.util.ManagementUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Holds a lazily created sender and runs tasks with a time limit on a bounded pool. A semaphore
 * sized to the pool maximum caps how many tasks can be outstanding at once.
 */
public class VirtualServerControlMessageSenderServiceC {
	private static VirtualServerControlMessageSenderServiceC current;
	private static ManagementMBean mb = ManagementUtil.getManagementMBean();
	private volatile VirtualServerControlMessageSenderC virtualServerControlMessageSender;

	/*
	 * This thread pool executes the runnables submitted through timedRun
	 */
	private static ThreadPoolExecutor taskExec;
	/*
	 * This thread pool cancels the tasks submitted to taskExec once their
	 * timeout has elapsed.
	 */
	static ScheduledExecutorService canceltaskScheduledExecutor;

	// The instance of {@link Log} to use for logging.
	private static Log log = LogFactory
			.getLog(VirtualServerControlMessageSenderServiceC.class);
	private static Semaphore semaphore;
	static {
		try {
			current = new VirtualServerControlMessageSenderServiceC();
			// A SynchronousQueue holds no backlog. The semaphore keeps the number of submissions
			// within the max-size threads; a submission that finds them all busy waits for the
			// thread that released its permit to take the task.
			taskExec = new ThreadPoolExecutor(mb
					.getServerControlTaskPoolMinSize(), mb
					.getServerControlTaskPoolMaxSize(), 120, TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>(), new RejectedExecutionHandler() {
						@Override
						public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
							try {
								executor.getQueue().put(task);
							} catch (InterruptedException e) {
								throw new RejectedExecutionException(e);
							}
						}
					});
			canceltaskScheduledExecutor = Executors
					.newScheduledThreadPool(5);
		} catch (Exception e) {
			log
					.error(
							"VirtualServerControlMessageSenderServiceC.ThreadPoolInitialization - Error in initilizing thread Pools. ",
							e);
		}
		// The permit count equals the pool maximum, so a permit is held for each task that may be
		// occupying a thread.
		semaphore = new Semaphore(mb.getServerControlTaskPoolMaxSize());
	}

	private VirtualServerControlMessageSenderC _newVirtualServerControlMessageSenderC() {
		// Double-checked locking; the field is volatile so another thread never sees a partially
		// built sender.
		if (virtualServerControlMessageSender == null) {// 1st checking
			synchronized (this) {
				if (virtualServerControlMessageSender == null)// 2nd checking
					virtualServerControlMessageSender = new VirtualServerControlMessageSenderC();
			}
		}
		return virtualServerControlMessageSender;
	}

	public static VirtualServerControlMessageSenderC getServerControlMessageSender() {
		return current._newVirtualServerControlMessageSenderC();
	}

	/**
	 * Blocks until a permit is free, then submits r and schedules its cancellation after the
	 * timeout. The permit is returned when the pool thread is done with r, so a task that outlives
	 * its cancellation (blocked in I/O) keeps its permit while it keeps its thread.
	 */
	public static void timedRun(final Runnable r, long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		final FutureTask<Object> task;
		boolean acquired = false;
		long startTime = System.currentTimeMillis();
		// Interrupts are swallowed and the interrupt status is not restored, so a caller cannot
		// abandon the wait this way.
		do {
			try {
				semaphore.acquire();
				acquired = true;
			} catch (InterruptedException e) {
				// keep trying until a permit is acquired
			}
		} while (!acquired);
		try {
			task = new FutureTask<Object>(r, null);
			// The permit is released once per successful submit, when the thread leaves the task.
			taskExec.execute(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} finally {
						semaphore.release();
					}
				}
			});
			canceltaskScheduledExecutor.schedule(new Runnable() {
				@Override
				public void run() {
					task.cancel(true);
				}
			}, timeout, unit);// cancel the task once the timeout has elapsed
		} catch (RuntimeException e) {// catch runtime exception
			semaphore.release();
			throw e;
		} catch (Error e) {// catch error
			semaphore.release();
			throw e;
		} catch (Throwable e) {// catch all other exception
			semaphore.release();
			log.warn("timedRun exception", e);
		}
		long timeTaken = System.currentTimeMillis() - startTime;
		// The threshold is 5 milliseconds of waiting plus submission, not the task's own running
		// time.
		if (timeTaken > 5) {
			log
					.warn("VirtualServerControlMessageSenderServiceC.timedRun : Time taken to execute task : "
							+ timeTaken);
		}
	}

}
