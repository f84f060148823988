/*
 * Builds the broker's configuration beans and thread pools once, when the class loads, and shares
 * them through a single static instance. Each pool is sized from ConfigurationMBean values read at
 * construction, and most accessors return those fixed pools. getPublisherScheduledExecutorService
 * instead picks a scheduler on each call, by the scheduler policy read at that moment: a
 * per-stream map, a randomly indexed list, a load-assigned list, or one shared fallback. Each
 * PublisherScheduledExecutorService wraps a scheduler with a task counter. Assignment and
 * rescheduling raise it and PublisherScheduledFuture.cancel lowers it, and the assigned-pool
 * policy uses it to balance streams.
 */
package com.galtaren.broker.configuration;

import com.galtaren.broker.executor.PooledExecutor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConfigurationFactory
{

	/**
	 * Static fields initialize in declaration order, so this runs before log below is set and the
	 * constructor must not use log. The constructor is private, so getInstance always returns this
	 * object.
	 */
	protected  static ConfigurationFactory	current	= new ConfigurationFactory();
	protected ConfigurationMBean configurationMBean;
	protected PriceConfigurationMBean priceConfigurationMBean;
	protected static Log	log					= LogFactory.getLog(ConfigurationFactory.class);
	private PooledExecutor orderExecutionPooledExecutor;
	private PooledExecutor creditInitPooledExecutor;
	private PooledExecutor tradeMessageSenderThreadPool;
	private PooledExecutor defaultSimpleSchedulerThreadPool;
	/**
	 * Used only by the per-stream policy, with one wrapper per stream name; 15 is just the initial
	 * capacity.
	 */
	private ConcurrentHashMap<String, PublisherScheduledExecutorService> scheduleExecutorServiceWrappers=new ConcurrentHashMap<String,PublisherScheduledExecutorService>(15);
	/**
	 * Shared by the random-pool and assigned-pool policies, which trim or grow it to the
	 * configured pool size.
	 */
	private CopyOnWriteArrayList<PublisherScheduledExecutorService> schedulerWrapperPool=new CopyOnWriteArrayList<PublisherScheduledExecutorService>();
	/**
	 * Single scheduler for any other policy value, created on first request and shared by every
	 * stream.
	 */
	private PublisherScheduledExecutorService scheduleExecutorWrapper;
	private CopyOnWriteArrayList<ScheduledExecutorService> schedulerPool=new CopyOnWriteArrayList<ScheduledExecutorService>();
	/**
	 * Guards resizing of schedulerWrapperPool under the random-pool policy; readers take the read
	 * lock while picking an index.
	 */
	private ReentrantReadWriteLock schedulerPoolLock=new ReentrantReadWriteLock();
	private PooledExecutor subscriptionExecutor;
	private ScheduledExecutorService orderExpirySchedulingExecutionService;
	private ScheduledExecutorService orderMatchSchedulingExecutionService;
	
	/**
	 * configurationMBean must be created first, because every pool below reads its sizes and
	 * keep-alive times from it.
	 */
	private ConfigurationFactory(){
		configurationMBean 	= new ConfigurationMBeanC();
		priceConfigurationMBean = new PriceConfigurationMBeanC();
		this.orderExecutionPooledExecutor = new PooledExecutor("Order Execution", configurationMBean.getOrderExecutionPoolSize(),
		                                                       configurationMBean.getOrderExecutionMaxPoolSize(), configurationMBean.getOrderExecutionKeepAliveTime());
		// Starts all core threads now instead of on the first submitted tasks.
		if (configurationMBean.isOrderExecutionPreCreate()){
			this.orderExecutionPooledExecutor.prestartAllCoreThreads();
		}
		this.creditInitPooledExecutor = new PooledExecutor("Credit Initializer",  configurationMBean.getCreditInitPoolSize(),
                                                               configurationMBean.getCreditInitMaxPoolSize(), 
		                                                       configurationMBean.getCreditInitKeepAliveTime());
		if (configurationMBean.isCreditInitPreCreate()){
			this.creditInitPooledExecutor.prestartAllCoreThreads();
		}
		
		this.tradeMessageSenderThreadPool = new PooledExecutor("Trade Message Sender",  configurationMBean.getTradeMessageSenderInitPoolSize(),
                                                               configurationMBean.getTradeMessageSenderMaxPoolSize(), 
		                                                       configurationMBean.getTradeMessageSenderKeepAliveTime());
		if (configurationMBean.isTradeMessageSenderPreCreate()){
			this.tradeMessageSenderThreadPool.prestartAllCoreThreads();
		}
		
		this.defaultSimpleSchedulerThreadPool =  new PooledExecutor("Default Simple Scheduler",  configurationMBean.getDefaultSimpleSchedulerInitPoolSize(),
                configurationMBean.getDefaultSimpleSchedulerMaxPoolSize(), 
  configurationMBean.getDefaultSimpleSchedulerKeepAliveTime());
		
		if (configurationMBean.isDefaultSimpleSchedulerPreCreate()){
			this.defaultSimpleSchedulerThreadPool.prestartAllCoreThreads();
		}
		
		// Subscription tasks queue in a bounded fair ArrayBlockingQueue; its capacity must be
		// positive or the queue constructor throws IllegalArgumentException.
		this.subscriptionExecutor = new PooledExecutor("Subscription Manager", configurationMBean.getSubscriptionManagerPoolSize(), configurationMBean.getSubscriptionManagerMaxPoolSize(), configurationMBean.getSubscriptionManagerThreadPoolExecutorKeepAliveTime(), new ArrayBlockingQueue<Runnable>(configurationMBean.getSubscriptionManagerThreadPoolExecutorCapacity(),true));
		// Expiry and matching get separate pools of the same configured size, so tasks of one kind
		// never occupy the other's threads.
		this.orderExpirySchedulingExecutionService = Executors.newScheduledThreadPool(configurationMBean.getOrderScheduleExecutorServicePoolSize());
		this.orderMatchSchedulingExecutionService = Executors.newScheduledThreadPool(configurationMBean.getOrderScheduleExecutorServicePoolSize());
	}
	
	public static ConfigurationFactory getInstance(){
		return current;
	}
	
	public  ConfigurationMBean getConfigurationMBean(){
		return this.configurationMBean;
	}
	
	public  PriceConfigurationMBean getPriceConfigurationMBean(){
		return this.priceConfigurationMBean;
	}
	
	public PooledExecutor getOrderExecutionPooledExecutor(){
		return this.orderExecutionPooledExecutor;
	}
	
	public PooledExecutor getCreditInitPooledExecutor(){
		return this.creditInitPooledExecutor;
	}
	
	public PooledExecutor getTradeMessageSenderThreadPool() {
		return this.tradeMessageSenderThreadPool;
	}
	
	public ScheduledExecutorService getOrderExpirySchedulingExecutionService(){
		return this.orderExpirySchedulingExecutionService;
	}
	
	public ScheduledExecutorService getOrderMatchSchedulingExecutionService(){
		return this.orderMatchSchedulingExecutionService;
	}

	public PooledExecutor getDefaultSimpleSchedulerThreadPool() {
		return defaultSimpleSchedulerThreadPool;
	}
	
	/**
	 * The policy is re-read on every call, so a runtime change sends later calls to a different
	 * collection. Every branch except random-pool counts the caller as one more task on the
	 * returned wrapper.
	 */
	public PublisherScheduledExecutorService getPublisherScheduledExecutorService(String stream){
		String executorPolicy=configurationMBean.getSchedulerPolicy();
		if(ConfigurationMBean.SCHEDULE_EXECUTOR_POLICY_PERSTREAM.equals(executorPolicy)){
			PublisherScheduledExecutorService executorServiceWrapper=scheduleExecutorServiceWrappers.get(stream);
			if(executorServiceWrapper==null){
				int threadPoolSize=configurationMBean.getScheduleExecutorServiceThreadPoolSize(stream);
				executorServiceWrapper=new PublisherScheduledExecutorService(Executors.newScheduledThreadPool(threadPoolSize));
				// putIfAbsent returns null when this thread's wrapper was stored and the existing
				// wrapper when another thread won the race. In both cases the code ends up using
				// the map's wrapper, so concurrent callers for one stream share a single
				// scheduler.
				executorServiceWrapper=scheduleExecutorServiceWrappers.putIfAbsent(stream, executorServiceWrapper);
				if(executorServiceWrapper==null){
					executorServiceWrapper=scheduleExecutorServiceWrappers.get(stream);
				}
			}
			executorServiceWrapper.incrementTaskCounter();
			return executorServiceWrapper;
		}
		else if(ConfigurationMBean.SCHEDULE_EXECUTOR_POLICY_RANDOMPOOL.equals(executorPolicy)){
			int schedulerPoolSize=configurationMBean.getScheduleExecutorServicePoolSize();
			// Size is checked without the lock first, so resizing is paid only when the configured
			// pool size has changed.
			if(schedulerWrapperPool.size()!=schedulerPoolSize){
				Lock wl = schedulerPoolLock.writeLock();
				wl.lock();
				// Shrinks from the tail, so wrappers at low indexes stay in place across resizes.
				while(schedulerWrapperPool.size()>schedulerPoolSize ){
					schedulerWrapperPool.remove(schedulerWrapperPool.size()-1);
				}
				int threadPoolSize=configurationMBean.getScheduleExecutorServiceThreadPoolSize();
				while(schedulerWrapperPool.size()<schedulerPoolSize ){
					schedulerWrapperPool.add(new PublisherScheduledExecutorService(Executors.newScheduledThreadPool(threadPoolSize)));
				}
				wl.unlock();
			}
			Lock rl = schedulerPoolLock.readLock();
			rl.lock();
			// size times a random number in [0,1), truncated, gives an index in [0,size): with
			// size 4 and 0.73, 2.92 becomes 2. With a configured size of 0 the list is empty and
			// get(0) throws IndexOutOfBoundsException. No task counter is raised here.
			PublisherScheduledExecutorService executorService=schedulerWrapperPool.get((int)(schedulerWrapperPool.size()*Math.random()));
			rl.unlock();
			return executorService;
		}
		else if(ConfigurationMBean.SCHEDULE_EXECUTOR_POLICY_ASSIGNEDPOOL.equals(executorPolicy)){
			//Assigns an executorService to a stream till the streamsPerSchedule limit is reached.
			//In case the limit is breached, the next stream is assigned to the executorService having lowest tasksCounter.
			int schedulerPoolSize=Math.max(1, configurationMBean.getScheduleExecutorServicePoolSize());
			// Trimming, choosing and counting run as one step, so two streams cannot both claim
			// the last free slot on a scheduler.
			synchronized (schedulerWrapperPool) {
				while(schedulerPoolSize<schedulerWrapperPool.size()){
					schedulerWrapperPool.remove(schedulerWrapperPool.size()-1);
				}
				PublisherScheduledExecutorService assignedScheduler=getAvailableExecutorService();
				boolean needNewScheduler=schedulerWrapperPool.size()==0 || assignedScheduler==null;
				// With pool size 2 and 3 streams per scheduler: streams 1 to 3 fill A, stream 4
				// creates B, streams 5 and 6 fill B, and stream 7 goes to the one with the fewest
				// tasks.
				if(needNewScheduler && schedulerWrapperPool.size()<schedulerPoolSize){
					//Add new scheduler only if the maximum pool size has not been reached. ie. schedulerPoolSize
					assignedScheduler=new PublisherScheduledExecutorService(Executors.newScheduledThreadPool(configurationMBean.getScheduleExecutorServiceThreadPoolSize()));
					schedulerWrapperPool.add(assignedScheduler);
				}else if(assignedScheduler==null){
					//Limit reached and there is no scheduler available with streamsPerScheduler. pick the one with minimum tasks.
					assignedScheduler=getExecutorServiceWithMinimumTasks();
				}
				// Never null here: the pool holds at least one wrapper by now, so one of the three
				// paths always found or made one.
				assignedScheduler.incrementTaskCounter();
				return assignedScheduler;
			}
		}
		else{
			// Any policy value matching none of the constants, null included, falls through to
			// this shared scheduler.
			if(scheduleExecutorWrapper==null){
				int threadPoolSize=configurationMBean.getScheduleExecutorServiceThreadPoolSize();
				scheduleExecutorWrapper=new PublisherScheduledExecutorService(Executors.newScheduledThreadPool(threadPoolSize));
			}
			scheduleExecutorWrapper.incrementTaskCounter();
			return scheduleExecutorWrapper;
		}
	}

	private PublisherScheduledExecutorService getAvailableExecutorService() {
		// Scans in list order and returns the first wrapper below the per-scheduler limit, floored
		// at 1; it returns null when all are full or the list is empty.
		int streamsPerScheduler=Math.max(1, configurationMBean.getScheduleExecutorServiceStreamsPerScheduler());
		PublisherScheduledExecutorService availableScheduler=null;
		for(PublisherScheduledExecutorService scheduler : schedulerWrapperPool){
			if(scheduler.getTasksCounter()<streamsPerScheduler){
				availableScheduler=scheduler;
				break;
			}
		}
		return availableScheduler;
	}

	private PublisherScheduledExecutorService getExecutorServiceWithMinimumTasks() {
		PublisherScheduledExecutorService availableScheduler=null;
		int minimumTasksCounter=Integer.MAX_VALUE;
		// The strict less-than keeps the earliest wrapper on ties; the result is null only for an
		// empty list.
		for(PublisherScheduledExecutorService scheduler : schedulerWrapperPool){
			if(scheduler.getTasksCounter()<minimumTasksCounter){
				minimumTasksCounter = scheduler.getTasksCounter();
				availableScheduler=scheduler;
			}
		}
		return availableScheduler;
	}
	
	public class PublisherScheduledExecutorService {
		
		private ScheduledExecutorService scheduledExecutorService;
		
		private AtomicInteger tasksCounter=new AtomicInteger(0);
		
		public PublisherScheduledExecutorService(ScheduledExecutorService executorService){
			this.scheduledExecutorService=executorService;
		}
		
		/**
		 * The first scheduling was already counted when the wrapper was assigned; later
		 * schedulings of the same stream count again, so the counter tracks live schedules against
		 * cancel's decrement.
		 */
		public PublisherScheduledFuture scheduleWithFixedDelay(Runnable command,long initialDelay,long delay,TimeUnit unit, boolean isSchedulingFirstTime){
			if(!isSchedulingFirstTime){
				//Further scheduling of the task after its initial schedule.
				incrementTaskCounter();
			}
			ScheduledFuture schedule=scheduledExecutorService.scheduleWithFixedDelay(command, initialDelay, delay, unit);
			PublisherScheduledFuture publisherScheduledFuture=new PublisherScheduledFuture(schedule);
			return publisherScheduledFuture;
		}
		
		/**
		 * Private, but the outer factory and the inner future still call these because nested
		 * classes share access.
		 */
		private int incrementTaskCounter(){
			return tasksCounter.incrementAndGet();
		}
		
		private int decrementTaskCounter(){
			return tasksCounter.decrementAndGet();
		}
		
		public int getTasksCounter(){
			return tasksCounter.get();
		}
		
		@Override
		public String toString() {
			return scheduledExecutorService.toString();
		}

		public class PublisherScheduledFuture{
			private ScheduledFuture scheduleFuture; 
			public PublisherScheduledFuture(ScheduledFuture schedule){
				this.scheduleFuture=schedule;
			}
			
			/**
			 * Decrements on every call, whatever cancel returns, so each wrapped future should be
			 * cancelled once.
			 */
			public boolean cancel(boolean mayInterruptIfRunning) {
				decrementTaskCounter();
				return scheduleFuture.cancel(mayInterruptIfRunning);
			}
			
			public boolean isDone() {
				return scheduleFuture.isDone();
			}
		}
	}

	public ExecutorService getSubscriptionExecutor() {
		// Callers get the pool inside the PooledExecutor, bounded by the subscription queue.
		return this.subscriptionExecutor.getThreadPool();
	}
	
	public Collection<PublisherScheduledExecutorService> getSchedulerWrapperPool(){
		// Read-only view of the collection the current policy uses; both list-based policies
		// return the same list, and a null policy makes this call throw NullPointerException.
		return configurationMBean.getSchedulerPolicy().equals(ConfigurationMBean.SCHEDULE_EXECUTOR_POLICY_PERSTREAM) ?
				Collections.unmodifiableCollection(scheduleExecutorServiceWrappers.values()) : 
					Collections.unmodifiableList(schedulerWrapperPool);
	}

}
