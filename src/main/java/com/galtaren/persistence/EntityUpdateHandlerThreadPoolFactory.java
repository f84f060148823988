/*
 * Supplies one process-wide ThreadPoolExecutor for reference data update handlers, built on first
 * use from sizes read from the entity service configuration MBean. An inner factory names the
 * threads and puts them in a group. An inner handler logs and drops any task that can be neither
 * queued nor run.
 */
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
 * Factory class for thread pool used to handle reference data updates.
 *
 */
public class EntityUpdateHandlerThreadPoolFactory
{
    private static EntityUpdateHandlerThreadPoolFactory factory = new EntityUpdateHandlerThreadPoolFactory();
    /**
     * volatile so that the unlocked read in getEntityUpdateHandlerExecutorPool sees a fully built
     * pool.
     */
    private volatile ThreadPoolExecutor entityUpdateHandlerThreadPool = null;
    private EntityServiceConfigurationMBean entityServiceMBean = EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean();
    private final Object lock = new Object();
    private Log log = LogFactory.getLog(this.getClass());

    /**
     * The instance is created eagerly when the class loads, so this always returns the same
     * object.
     */
    public static synchronized EntityUpdateHandlerThreadPoolFactory getInstance()
    {
        return factory;
    }

    private EntityUpdateHandlerThreadPoolFactory()
    {
        super();
    }

    /**
     * Builds and assigns a new pool on every call, replacing any earlier one. Threads above the
     * core size stop after 120 idle seconds, and the queue is bounded by the configured queue
     * size. All core threads start at once rather than on the first task.
     */
    public void initializeEntityUpdateHandlerThreadPools()
    {
        entityUpdateHandlerThreadPool = new ThreadPoolExecutor(entityServiceMBean.getMultiAppEntityUpdateHandlerThreadPoolMinSize(), 
                                                               entityServiceMBean.getMultiAppEntityUpdateHandlerThreadPoolMaxSize(), 
                                                               120L, 
                                                               TimeUnit.SECONDS, 
                                                               new ArrayBlockingQueue<Runnable>(entityServiceMBean.getMultiAppEntityUpdateHandlerThreadPoolQueueSize()),
                                                               new EntityUpdateHandlerThreadFactory("MultiAppEntityHandlerThreadGroup"));
        entityUpdateHandlerThreadPool.setRejectedExecutionHandler(new EntityUpdateHandlerRejectionExecutionHandlerC());
        entityUpdateHandlerThreadPool.prestartAllCoreThreads();
    }

    public ThreadPoolExecutor getEntityUpdateHandlerExecutorPool()
    {
        // Double-checked: the unlocked test skips the lock once the pool exists, and the second
        // test under the lock stops two first callers from each building one.
        if (entityUpdateHandlerThreadPool == null)
        {
            synchronized (lock)
            {
                if (entityUpdateHandlerThreadPool == null)
                {
                    initializeEntityUpdateHandlerThreadPools();
                }
            }
        }
        return entityUpdateHandlerThreadPool;
    }
    
    private class EntityUpdateHandlerThreadFactory implements ThreadFactory
    {
        final AtomicInteger threadNumber = new AtomicInteger(1);
        ThreadGroup tg = null;

        public EntityUpdateHandlerThreadFactory(String name)
        {
            tg = new ThreadGroup(name);
        }

        @Override
        public Thread newThread(Runnable runnable)
        {
            // Numbers start at 1 and rise with each thread, as in MultiAppEntityUpdateThread-1 and
            // then -2, all in the group named at construction.
            return new Thread(tg, runnable, "MultiAppEntityUpdateThread-" + threadNumber.getAndIncrement());
        }
    }
        
    /**
     * Called when the queue is full and the pool is at its maximum size; DiscardPolicy then drops
     * the task without throwing, so the submitter is not told.
     */
    private class EntityUpdateHandlerRejectionExecutionHandlerC extends ThreadPoolExecutor.DiscardPolicy
    {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
        {
            log.warn(new StringBuilder(100).append(
                    "EntityUpdateHandlerRejectionExecutionHandlerC.rejectedExecution : Thread pool capacity reached. size=").append(
                    getEntityUpdateHandlerExecutorPool().getPoolSize()).append(",maxSize=").append(
                    entityServiceMBean.getMultiAppEntityUpdateHandlerThreadPoolMaxSize()).toString());
            super.rejectedExecution(r, executor);
        }
    }

}
