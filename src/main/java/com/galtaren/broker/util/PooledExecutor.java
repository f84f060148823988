package com.galtaren.broker.util;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executes all the incoming Runnable object in a pooled mode.  For convinience ,
 * kept all the methods are public and they delegate to the underlying
 * ThreadPoolExecutor.
 * TODO consider changing this to implement the startstop interface
 */
public class PooledExecutor {

	private ThreadPoolExecutor threadPool = null;
	/**
	 * A SynchronousQueue holds no tasks, so each execute needs a free or new thread; once
	 * maxPoolSize threads are busy, the task goes to the rejection handler.
	 */
	private SynchronousQueue<Runnable> queue = new SynchronousQueue<Runnable> ();
	
	public PooledExecutor ( int poolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit ) {
		// Uses ThreadPoolExecutor's default rejection handler, which throws
		// RejectedExecutionException when the pool is saturated.
		threadPool = new ThreadPoolExecutor ( poolSize, maxPoolSize, keepAliveTime, unit, queue );
	}
	
	public PooledExecutor ( int poolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, RejectedExecutionHandler handler ) {
		// The handler decides what happens to a task that arrives while all maxPoolSize threads
		// are busy, since the queue never buffers.
		threadPool = new ThreadPoolExecutor ( poolSize, maxPoolSize, keepAliveTime, unit, queue, handler );		
	}
	
	/**
	 * pooled execution of a Runnable
	 * 
	 * @param task incoming Runnable to execute
	 */
	public void runTask ( Runnable task ) {

	    // submit the runnable task to the thread pool executor
	    threadPool.execute ( task );
	}
	
	/**
	 * shuts down the executor which shutsdown the executor 
	 * thread pool.
	 */
	public void shutDown () {
		// Running tasks finish, but runTask calls made after this are rejected.
		threadPool.shutdown();
	}

	/**
	 * to set the core pool size of the thread pool executor.
	 * 
	 * @param poolSize incoming core pool size
	 */
	public void setCorePoolSize ( int poolSize ) {
		threadPool.setCorePoolSize ( poolSize );
	}
	
	/**
	 * to get the core pool size 
	 * 
	 * @return the core thread pool size
	 */
	public int getCorePoolSize () {
		return threadPool.getCorePoolSize ();
	}

	/**
	 * to set the maximum thread pool size.
	 * 
	 * @param poolSize incoming maximum pool size
	 */
	public void setMaximumPoolSize ( int poolSize ) {
		// With a SynchronousQueue this is the real concurrency limit, because no task waits in a
		// queue.
		threadPool.setMaximumPoolSize ( poolSize );
	}
	
	/**
	 * to get the maximum thread pool size.
	 * @return the maximum thread pool size.
	 */
	public int getMaximumPoolSize () {
		return threadPool.getMaximumPoolSize ();
	}

	public void setKeepAliveTime ( long time, TimeUnit unit) {
		threadPool.setKeepAliveTime ( time, unit );
	}
	
	public long getKeepAliveTime ( TimeUnit unit ) {
		return threadPool.getKeepAliveTime ( unit );
	}

	public void setRejectedExecutionHandler ( RejectedExecutionHandler handler ) {
		threadPool.setRejectedExecutionHandler ( handler );
	}
	
	public RejectedExecutionHandler getRejectedExecutionHandler () {
		return threadPool.getRejectedExecutionHandler ();
	}
	
}
