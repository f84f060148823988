/*
 * Supplies broker tuning values read from named properties: sizes, keep-alive intervals and
 * pre-create flags for several thread pools, scheduled-executor sizes and policy, subscription
 * manager limits and two feature flags. Every getter looks its property up again on each call,
 * passing a fallback default, except the simple scheduler default frequency, which initialize()
 * reads once into a field. That field holds 0 until initialize() runs and ignores later property
 * changes until it runs again. Per-stream values are found by appending the stream name to a base
 * key through getKey.
 */
package com.galtaren.broker.configuration;

import com.galtaren.system.configuration.IdcMBeanC;

public class ConfigurationMBeanC extends IdcMBeanC implements ConfigurationMBean {
    /**
     * Set only by initialize(); it is 0 before then, since a long field starts at zero.
     */
    private long simpleSchedulerDefaultFrequency;

    public ConfigurationMBeanC() {
        super ("com.galtaren.broker.config.ConfigurationMBean");
    }

    /**
     * Unlike the other getters, the frequency is captured here once, with 2 as the default passed
     * to getLongProperty.
     */
    @Override
    public void initialize() {
        // always call super.initialize()
        super.initialize();
        // initialize the scheduler default frequency
        simpleSchedulerDefaultFrequency = getLongProperty("IDC.BROKER.SIMPLE.SCHEDULER.DEFAULT.FREQUENCY", 2);
    }

    /**
     * Get the order execution core pool size; the number of threads to keep in the pool, even if they are idle.
     *
     * @return int  the order execution core pool size
     */
    @Override
    public int getOrderExecutionPoolSize() {
        return getIntProperty("IDC.BROKER.POOLEDEXECUTOR.ORDER.EXECUTION.POOLSIZE",10);
    }

    /**
     * Get the order execution maximum pool size.
     *
     * @return int  the order execution maximum pool size
     */
    @Override
    public int getOrderExecutionMaxPoolSize(){
    	return getIntProperty("IDC.BROKER.POOLEDEXECUTOR.ORDER.EXECUTION.MAX.POOLESIZE",500);
    }

    @Override
    public long getOrderExecutionKeepAliveTime() {
        return getLongProperty("IDC.BROKER.POOLEDEXECUTOR.ORDER.EXECUTION.KEEPALIVE.INTERVAL",60L);
    }

    @Override
    public boolean isOrderExecutionPreCreate() {
        return getBooleanProperty("IDC.BROKER.POOLEDEXECUTOR.ORDER.EXECUTION.PRECREATE",false);
    }

    public boolean isRFSTradeAcceptancePreCreate() {
        return getBooleanProperty("IDC.BROKER.POOLEDEXECUTOR.RFS.TRADE.ACCEPTANCE.PRECREATE",false);
    }
    @Override
    public int getCreditInitPoolSize(){
    	return getIntProperty("IDC.BROKER.POOLEDEXECUTOR.CREDIT.INIT.POOLSIZE",2); 
    }

    @Override
    public int getCreditInitMaxPoolSize(){
    	return getIntProperty("IDC.BROKER.POOLEDEXECUTOR.CREDIT.INIT.MAX.POOLESIZE",50); 
    }

    @Override
    public long getCreditInitKeepAliveTime(){
    	return getLongProperty("IDC.BROKER.POOLEDEXECUTOR.CREDIT.INIT.KEEPALIVE.INTERVAL",60L);
    }

    @Override
    public boolean isCreditInitPreCreate(){
    	return getBooleanProperty("IDC.BROKER.POOLEDEXECUTOR.CREDIT.INIT.PRECREATE",false); 
    }

    @Override
    public int getTradeMessageSenderInitPoolSize(){
    	return getIntProperty("IDC.BROKER.POOLEDEXECUTOR.TRADE.MSG.SENDER.POOLSIZE",10); 
    }
    
    @Override
    public int getTradeMessageSenderMaxPoolSize(){
    	return getIntProperty("IDC.BROKER.POOLEDEXECUTOR.TRADE.MSG.SENDER.MAX.POOLESIZE",50); 
    }

    @Override
    public long getTradeMessageSenderKeepAliveTime(){
    	return getLongProperty("IDC.BROKER.POOLEDEXECUTOR.TRADE.MSG.SENDER.KEEPALIVE.INTERVAL",60L);
    }

    @Override
    public boolean isTradeMessageSenderPreCreate(){
    	return getBooleanProperty("IDC.BROKER.POOLEDEXECUTOR.TRADE.MSG.SENDER.PRECREATE",false); 
    }

    /**
     * The default simple scheduler settings follow the same pattern as the order execution, credit
     * init and trade message sender groups: pool size, max pool size, keep-alive interval and
     * pre-create flag.
     */
    @Override
    public int getDefaultSimpleSchedulerInitPoolSize(){
    	return getIntProperty("IDC.BROKER.POOLEDEXECUTOR.DEFAULT.SIMPLE.SCHEDULER.POOLSIZE",10); 
    }
    
    @Override
    public int getDefaultSimpleSchedulerMaxPoolSize(){
    	return getIntProperty("IDC.BROKER.POOLEDEXECUTOR.DEFAULT.SIMPLE.SCHEDULER.MAX.POOLESIZE",50); 
    }

    @Override
    public long getDefaultSimpleSchedulerKeepAliveTime(){
    	return getLongProperty("IDC.BROKER.POOLEDEXECUTOR.DEFAULT.SIMPLE.SCHEDULER.KEEPALIVE.INTERVAL",60L); 
    }

    @Override
    public boolean isDefaultSimpleSchedulerPreCreate(){
    	return getBooleanProperty("IDC.BROKER.POOLEDEXECUTOR.DEFAULT.SIMPLE.SCHEDULER.PRECREATE",false); 
    }
    @Override
    public String getSchedulerPolicy() {
        // Returned as read, with no check against any set of known policies; ASSIGNEDPOOL is the
        // default.
        return getStringProperty("IDC.BROKER.SCHEDULE.EXECUTOR.POLICY","ASSIGNEDPOOL");
    }

    @Override
    public int getScheduleExecutorServiceThreadPoolSize() {
        return getIntProperty("IDC.BROKER.SCHEDULE.EXECUTOR.SERVICE.CORE.THREAD.POOL.SIZE",1);
    }

    @Override
    public int getScheduleExecutorServiceStreamsPerScheduler() {
        return getIntProperty("IDC.BROKER.SCHEDULE.EXECUTOR.SERVICE.STREAMS.PER.SCHEDULER",75);
    }
    
    @Override
    public int getScheduleExecutorServicePoolSize() {
        return getIntProperty("IDC.BROKER.SCHEDULE.EXECUTOR.SERVICE.POOL.SIZE",4);
    }

    /**
     * Get ScheduledExecutorService pool threadpool size for a specific stream
     * For example
     *  getScheduleExecutorServiceThreadPoolSize("SCREENSTREAM") ==> value of IDC.BROKER.SCHEDULE.EXECUTOR.SERVICE.CORE.THREAD.POOL.SIZE.SCREENSTREAM
     * @return int			threadpool size for the specified stream
     */
    @Override
    public int getScheduleExecutorServiceThreadPoolSize(String stream) {
    	// Builds the stream-specific key, for example stream SCREENSTREAM gives
    	// IDC.BROKER.SCHEDULE.EXECUTOR.SERVICE.CORE.THREAD.POOL.SIZE.SCREENSTREAM; a null stream
    	// leaves the base key unchanged, so both lookups then use the same key.
    	String streamKey = getKey("IDC.BROKER.SCHEDULE.EXECUTOR.SERVICE.CORE.THREAD.POOL.SIZE", stream);
    	// The base key's value, itself defaulting to 1, becomes the fallback, so an unset stream
    	// key inherits the general setting: base set to 3 and no SCREENSTREAM entry yields 3,
    	// while a SCREENSTREAM entry of 6 yields 6.
    	int streamValue = getIntProperty("IDC.BROKER.SCHEDULE.EXECUTOR.SERVICE.CORE.THREAD.POOL.SIZE",1);
        return getIntProperty(streamKey, streamValue);
    }

    @Override
    public int getOrderScheduleExecutorServicePoolSize() {
        return getIntProperty("IDC.BROKER.ORDER.SCHEDULE.EXECUTOR.SERVICE.CORE.THREAD.POOL.SIZE",5);
    }

    /**
     * Joins propertyName and detail with a dot, or returns propertyName alone when detail is null;
     * the capacity 53 only sizes the builder's first buffer, which grows for longer keys.
     */
    protected String getKey(String propertyName, String detail) {
        String key;

        if (detail == null) {
            key = propertyName;
        } else {
            StringBuilder sb = new StringBuilder(53);
            sb.append(propertyName).append('.').append(detail);

            key = sb.toString();
        }

        return key;
    }

    //subscription manager pool size
    @Override
    public int getSubscriptionManagerPoolSize() {
        return getIntProperty("IDC.BROKER.SUBSCRIPTION.MANAGER.POOL.SIZE",1);
    }

    //subscription manager max pool size
    @Override
    public int getSubscriptionManagerMaxPoolSize() {
        return getIntProperty("IDC.BROKER.SUBSCRIPTION.MANAGER.MAX.POOL.SIZE",20);
    }
    
    //subscription manager pool executor queue max size
    @Override
    public int getSubscriptionManagerThreadPoolExecutorCapacity() {
        return getIntProperty("IDC.BROKER.SUBSCRIPTION.MANAGER.THREAD.POOL.EXECUTOR.CAPACITY",20000);
	}

    @Override
    public long getSubscriptionManagerThreadPoolExecutorKeepAliveTime() {
        return getLongProperty("IDC.BROKER.SUBSCRIPTION.MANAGER.THREAD.POOL.EXECUTOR.KEEPALIVE.INTERVAL",60L);
    }

    //subscription manager pool executor warn limit
	@Override
	public int getSubscriptionManagerWarnNS() {
    	return getIntProperty("IDC.BROKER.SUBSCRIPTION.MANAGER.POOL.WARN.NS",10000);
	}
	
	//subscription manager asynch enabled
	@Override
	public boolean isSubscriptionManagerAsynchEnabled() {
    	return getBooleanProperty("IDC.BROKER.SUBSCRIPTION.MANAGER.ASYNCH.ENABLED",false);
	}
	
	
	// Whether the subscriber manager optimizes updates.
	// set default value to false
	@Override
	public boolean isSubscriberManagerOptimizeUpdate() {
        return getBooleanProperty("IDC.BROKER.SUBSCRIBER.MANAGER.OPT.UPDATE",false);
    }
    
    @Override
    public boolean isRateStatusEnabled() {
        // The only flag in this class whose default is true rather than false.
        return getBooleanProperty("IDC.BROKER.RATE.STATUS.ENABLED", true);
    }
    
    @Override
    public long getSimpleSchedulerDefaultFrequency(){
    	// Returns the value captured by initialize(), not a fresh property read.
    	return simpleSchedulerDefaultFrequency;
    }
    
}
