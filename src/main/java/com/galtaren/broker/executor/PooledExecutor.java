/*
 * Runs tasks on a ThreadPoolExecutor whose keep-alive is given in seconds, whose threads are named
 * after the executor and share one ThreadGroup, and whose default rejection handler logs at debug
 * level and calls handleRejected on PooledExecutorRunnable tasks while dropping other Runnables.
 * Callers build it with pool sizes, optionally their own queue or handler, then submit through
 * runTask; prestartAllCoreThreads and getThreadPool expose the underlying pool.
 */
package com.galtaren.broker.executor;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PooledExecutor {
    private ThreadPoolExecutor threadPool = null;
    private Log log = LogFactory.getLog(getClass());
    private String name;

    public PooledExecutor(String name,int poolSize,int maxPoolSize,long keepAliveTime) {
        this.name = name;
        // A SynchronousQueue holds no tasks, so each submission needs an idle thread or room to
        // start one; with poolSize 10 and maxPoolSize 500, a task arriving while 500 threads are
        // busy goes straight to RejectedExecutionHandlerC.
        threadPool = new ThreadPoolExecutor (poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
                                            new SynchronousQueue(), 
                                            new BrokerThreadFactory(name), 
                                            new RejectedExecutionHandlerC());
    }

    public PooledExecutor(String name,int poolSize,int maxPoolSize,long keepAliveTime,BlockingQueue<Runnable> workQueue) {
        this.name = name;
        threadPool = new ThreadPoolExecutor (poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
                workQueue, 
                new BrokerThreadFactory(name), 
                new RejectedExecutionHandlerC());
    }

    /**
     * A caller's handler replaces RejectedExecutionHandlerC, so handleRejected is called only if
     * that handler calls it.
     */
    public PooledExecutor(String name,int poolSize,int maxPoolSize,long keepAliveTime,BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        this.name = name;
        threadPool = new ThreadPoolExecutor (poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
                workQueue, 
                new BrokerThreadFactory(name), 
                handler);
    }
    
    public String getName() {
        return name;
    }

    /**
     * On rejection the handler runs in the calling thread, and with the default handler no
     * exception reaches the caller.
     */
    public void runTask(PooledExecutorRunnable task) {
        threadPool.execute(task);
    }
    
    public int prestartAllCoreThreads() {
    	return threadPool.prestartAllCoreThreads();
    }
    
    public ThreadPoolExecutor getThreadPool() {
    	return threadPool;
    }

    private class RejectedExecutionHandlerC implements RejectedExecutionHandler
    {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
        {
            if (log.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder(30);
                sb.append("RejectedExecutionHandlerC.rejectedExecution() ").append(name);
                log.debug(sb.toString());
            }
            if (r instanceof PooledExecutorRunnable) {
                ((PooledExecutorRunnable)r).handleRejected();
            }
        }
    }
    
    private class BrokerThreadFactory implements ThreadFactory {
        /**
         * Starts at 1 and is atomic because the pool may create threads from several threads at
         * once, giving names such as name-1, name-2.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private ThreadGroup tg;
        
        public BrokerThreadFactory(String name) {
            this.tg = new ThreadGroup(name);
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(tg, runnable, new StringBuilder(30).append(PooledExecutor.this.name).append("-").append(threadNumber.getAndIncrement()).toString());
        }
    }
}
