/*
 * Builds and hands out one ThreadPoolExecutor for position work, sized from the position service
 * configuration MBean that the singleton reads once in its constructor. Callers reach the
 * singleton through getInstance and the pool through getPOSExecutorPool, which creates it on first
 * use under a lock. An inner factory names threads in sequence within one thread group. Tasks
 * refused when the queue is full and the pool is at its maximum are logged and then dropped.
 */
package com.galtaren.finance.positions.util;

import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PositionThreadPoolFactory {

    /**
     * Created eagerly when the class loads, so getInstance never has to build it.
     */
    private static PositionThreadPoolFactory factory = new PositionThreadPoolFactory();

    private ThreadPoolExecutor positionServicePool = null;

    private PositionServiceConfigurationMBean mbean = null;

    private final Object lock = new Object();

    private final Log log = LogFactory.getLog(getClass());

    public static synchronized PositionThreadPoolFactory getInstance() {
        return factory;
    }

    private PositionThreadPoolFactory() {
        this.mbean = PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();
    }

    /**
     * Core size, max size, keep-alive in seconds and queue capacity are read from the MBean at
     * this call. With a bounded queue, threads beyond the core count start only once the queue is
     * full. Each call builds and stores a new executor.
     */
    public void initializePOSThreadPools() {
        this.positionServicePool =
                new ThreadPoolExecutor(mbean.getPositionMinThreadPoolSize(), mbean.getPositionMaxThreadPoolSize(),
                        mbean.getKeepAliveTime(), TimeUnit.SECONDS,
                        new LinkedBlockingQueue(mbean.getThreadPoolQueueSize()),
                        new PositionServiceThreadFactory("PostionServiceThreadFactory"),
                        new PositionServiceRejectionExecutionHandlerC());
    }

    public ThreadPoolExecutor getPOSExecutorPool() {
        if (null == positionServicePool) {
            synchronized (lock) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from building another pool after the first thread already built one.
                if (null == positionServicePool) {
                    initializePOSThreadPools();
                }
            }
        }
        return positionServicePool;
    }

    private class PositionServiceThreadFactory implements ThreadFactory {

        final AtomicInteger threadNumber = new AtomicInteger(1);

        ThreadGroup tg = null;

        public PositionServiceThreadFactory(final String name) {
            tg = new ThreadGroup(name);
        }

        /**
         * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
         */
        @Override
        public Thread newThread(Runnable runnable) {
            // The atomic counter starts at 1 and keeps names distinct across threads, e.g.
            // PositionServiceThread-1, PositionServiceThread-2.
            return new Thread(tg, runnable, "PositionServiceThread-" + threadNumber.getAndIncrement());
        }
    }

    private final class PositionServiceRejectionExecutionHandlerC
            extends ThreadPoolExecutor.DiscardPolicy {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            log.warn(new StringBuilder(100)
                    .append("PositionServiceThreadPoolFactory.rejectedExecution.WARN : Thread pool capacity reached. size=")
                    .append(positionServicePool.getPoolSize()).append(",maxSize=")
                    .append(mbean.getPositionMaxThreadPoolSize()).toString());
            // DiscardPolicy drops the task without throwing, so the submitter sees no error and
            // the warning above is the only trace.
            super.rejectedExecution(r, executor);
        }
    }
}
