package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.configuration.EntityServiceConfigurationFactory;
import com.galtaren.persistence.configuration.EntityServiceConfigurationMBean;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * This is a factory that creates a single, lazily initialized thread pool used to run reference data update
 * handling tasks asynchronously.
 * <p>
 */
public class ReferenceDataUpdateHandlerThreadPoolFactory {
    /**
     * Eagerly created singleton. The pool inside it is created lazily on first request.
     */
    private static ReferenceDataUpdateHandlerThreadPoolFactory factory = new ReferenceDataUpdateHandlerThreadPoolFactory();
    private volatile ThreadPoolExecutor referenceDataUpdateHandlerThreadPool = null;
    private EntityServiceConfigurationMBean entityServiceMBean =
            EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean();
    private final Object lock = new Object();
    private Log log = LogFactory.getLog(getClass());

    /**
     * The synchronized modifier adds nothing here, because the instance is already fully built
     * during class initialization.
     */
    public static synchronized ReferenceDataUpdateHandlerThreadPoolFactory getInstance() {
        return factory;
    }

    private ReferenceDataUpdateHandlerThreadPoolFactory() {
        // prevent clients from construction
    }

    /**
     * Starts/Initializes the Thread Pool meant for handling reference data updates in a separate thread
     */
    public void initializeReferenceDataUpdateHandlerThreadPools() {

        // With a bounded ArrayBlockingQueue, threads beyond the minimum size are only added once
        // the queue is full. Extra idle threads end after 120 seconds. The configuration must give
        // min <= max, max > 0, and queue size > 0, or the constructor throws.
        referenceDataUpdateHandlerThreadPool = new ThreadPoolExecutor(
                entityServiceMBean.getMultiAppReferenceDataUpdateHandlerThreadPoolMinSize(),
                entityServiceMBean.getMultiAppReferenceDataUpdateHandlerThreadPoolMaxSize(),
                120L,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue(entityServiceMBean.getMultiAppReferenceDataUpdateHandlerThreadPoolQueueSize()),
                new ReferenceDataUpdateHandlerThreadFactory("MultiAppRefDataUpdateHandlerThreadGroup"));

        // Create the RejectionHandler that handles the Rejection Events of the Threads

        referenceDataUpdateHandlerThreadPool.setRejectedExecutionHandler(new ReferenceDataUpdateHandlerRejectionExecutionHandlerC());

        // Do Prestart all the threads instead of waiting for the threads to get
        // started once a task is received.

        referenceDataUpdateHandlerThreadPool.prestartAllCoreThreads();
    }

    /**
     *
     * @return the Thread Pool meant for refDate update handling purposes
     */
    public ThreadPoolExecutor getReferenceDataUpdateHandlerExecutorPool() {
        // use double lock pattern to ensure proper lazy loading of the thread
        // pool
        if (referenceDataUpdateHandlerThreadPool == null) {
            // The volatile field makes the unlocked first read see a fully constructed pool. The
            // lock ensures only one pool is built during the lazy path.
            synchronized (lock) {
                if (referenceDataUpdateHandlerThreadPool == null) {
                    initializeReferenceDataUpdateHandlerThreadPools();
                }
            }
        }
        return referenceDataUpdateHandlerThreadPool;
    }

    /**
     * <p>
     * This class is used to provide a custom thread naming convention.
     * <p>
     */
    private class ReferenceDataUpdateHandlerThreadFactory implements ThreadFactory {

        final AtomicInteger threadNumber = new AtomicInteger(1);
        ThreadGroup tg = null;

        /**
         * Constructor that creates the Thread Group used to group Threads created by this factory
         *
         * @param name The name that needs to be set to the ThreadGroup
         */
        public ReferenceDataUpdateHandlerThreadFactory(String name) {
            // All pool threads go into this group; the numbering counter starts at 1.
            tg = new ThreadGroup(name);
        }

        /**
         * Creates a new thread and names it using the <b>MultiAppRefDataThread-</b> prefix
         */
        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are non-daemon unless the group or JVM dictates otherwise, so a running pool
            // can keep the JVM alive.
            return new Thread(tg, runnable, "MultiAppRefDataThread-" + threadNumber.getAndIncrement());
        }
    }

    /**
     * <p>
     * This class is used to provide a custom Rejection Handler for the Threads used in this Factory. It extends the
     * <code>DiscardPolicy</code> and is invoked when the pool and its queue are full and a new task is submitted.
     * <p>
     */
    private class ReferenceDataUpdateHandlerRejectionExecutionHandlerC extends ThreadPoolExecutor.DiscardPolicy {

        /**
         * Invoked to log it out as a warning whenever a new task is being rejected
         *
         * @see java.util.concurrent.ThreadPoolExecutor.DiscardPolicy#rejectedExecution(java.lang.Runnable,
         *      java.util.concurrent.ThreadPoolExecutor)
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // This runs only after the pool exists, so the getter returns the current pool without
            // initializing it again.
            log.warn(new StringBuilder(100).append(
                    "ReferenceDataUpdateHandlerRejectionExecutionHandlerC.rejectedExecution.WARN : Thread pool capacity reached. size=")
                    .append(getReferenceDataUpdateHandlerExecutorPool().getPoolSize()).append(",maxSize=")
                    .append(entityServiceMBean.getMultiAppReferenceDataUpdateHandlerThreadPoolMaxSize()).toString());
            // DiscardPolicy drops the task silently. For a sequence prefetch, that means the block
            // is later fetched synchronously when the current one is exhausted.
            super.rejectedExecution(r, executor);
        }
    }
}
