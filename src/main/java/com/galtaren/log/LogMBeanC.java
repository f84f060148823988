/*
 * Singleton MBean that holds gzip log appender settings read from configuration properties and
 * pushes changed values out to the appenders. Each loadProperties pass reads a property and
 * compares it with the cached field. Only on a difference does it store the value and, for most
 * settings, call a helper that walks every appender in GZipFileAppenderContainer or restarts the
 * flush timer. Because the fields start at the interface defaults, the first load touches
 * appenders only for settings configured away from those defaults.
 */
package com.galtaren.log;

import com.galtaren.system.configuration.IdcMBeanC;

/**
 * Implementation of LogMBean.
 *
 */
public class LogMBeanC
    extends IdcMBeanC
    implements LogMBean
{
	/**
	 * Built during class initialization, and the constructor sets the instance fields before
	 * loadProperties runs, so the comparisons there start from the defaults.
	 */
	private static LogMBeanC instance = createInstanceAndLoadProperties();
    private boolean outgoingQuotesGzip = true;
    private long flushInterval = DEFAULT_FLUSH_INTERVAL;
    private int bufferSize = DEFAULT_BUFFER_SIZE;
    private int queueSize = DEFAULT_QUEUE_SIZE;
    private boolean lmaxEnabled = GZIP_USING_LMAX_ENABLED;
    private int gzipQueueSize = GZIP_LMAX_QUEUE_SIZE;
    private int noOfGzipOutputStreams = GZIP_OUTPUTSTREAMS_SIZE;
    private int minGZIPThreadPoolSize = GZIP_MIN_THREAD_POOL_SIZE;
    private int maxGZIPThreadPoolSize = GZIP_MAX_THREAD_POOL_SIZE;
    
    public static LogMBeanC getInstance() {
    	return instance;
    }
    
    private static LogMBeanC createInstanceAndLoadProperties() {
    	LogMBeanC result = new LogMBeanC(); 
    	result.loadProperties();
    	return result;
    }

	public LogMBeanC()
    {
        super("com.galtaren.log.LogMBeanC");
    }

    /**
     * Initializes the MBean and reloads its properties.
     */
    public void initialize()
    {
        super.initialize();
        // Re-reads configuration after the superclass initializes, so an initialize call picks up
        // edited property values.
        loadProperties();
    }

    public void loadProperties() {

        boolean tempgzip = getBooleanProperty("Idc.Log.Outgoing.QuoteSession.Appender.Mode.Gzip", true);
        // Example: with the property false and the cached value true, the field becomes false and
        // updateMode switches only appenders whose names contain outgoing.quote.
        if (tempgzip != outgoingQuotesGzip) {
        	outgoingQuotesGzip = tempgzip;
        	updateMode();
        }
        
        long tempFlushInterval = getLongProperty("Idc.Log.GZipAppender.FlushInterval", DEFAULT_FLUSH_INTERVAL);
        // Example: a configured interval of 30000 differs from 60000, so the field is updated and
        // GZipFileAppender.restartTimer(30000) runs; a second load with the same value does
        // nothing.
        if (tempFlushInterval != flushInterval) {
        	flushInterval = tempFlushInterval;
        	updateInterval(flushInterval);
        }

        int tempBufferSize = getIntProperty("Idc.Log.GZipAppender.BufferSize", DEFAULT_BUFFER_SIZE);
        if (tempBufferSize != bufferSize) {
        	bufferSize = tempBufferSize;
        	updateBufferSize();
        }

        int tempQueueSize = getIntProperty("Idc.Log.GZipAppender.QueueSize",  DEFAULT_QUEUE_SIZE);
        // The queue size is only cached here; no appender is told about it.
        if (tempQueueSize != queueSize) {
        	queueSize = tempQueueSize;
        }
        
        boolean tempEnableLMAX = getBooleanProperty("Idc.Log.GZipAppender.LMAXEnabled", GZIP_USING_LMAX_ENABLED);
        if (tempEnableLMAX != lmaxEnabled) {
        	lmaxEnabled = tempEnableLMAX;
        	updateLMAXEnabledForGZIP();
        }
        
        int tempLmaxQueueSize = getIntProperty("Idc.Log.GZipAppender.LMAXQueueSize",  GZIP_LMAX_QUEUE_SIZE);
        if (gzipQueueSize != tempLmaxQueueSize) {
        	gzipQueueSize = tempLmaxQueueSize;
        }

        int tempNoOfGzipOutputStreams = getIntProperty("Idc.Log.GZipAppender.LMAXQueueSize",  GZIP_OUTPUTSTREAMS_SIZE);
        if (noOfGzipOutputStreams != tempNoOfGzipOutputStreams) {
        	noOfGzipOutputStreams = tempNoOfGzipOutputStreams;
        	updateNoOfStreams(noOfGzipOutputStreams);
        }
        
        // Thread pool bounds are assigned on every load, with no comparison and no push to
        // appenders; callers read them through the getters.
        minGZIPThreadPoolSize = getIntProperty("Idc.Log.GZipAppender.LMAXMinThreadPoolSize", GZIP_MIN_THREAD_POOL_SIZE);
        maxGZIPThreadPoolSize = getIntProperty("Idc.Log.GZipAppender.LMAXMaxThreadPoolSize", GZIP_MAX_THREAD_POOL_SIZE);

    }

    private void updateBufferSize() {
		// Only appenders in the container's list at call time receive the new size.
		for (GZipFileAppender appender : GZipFileAppenderContainer.getList()) {
			appender.setBufferSize(bufferSize);
		}
	}
    
    private void updateLMAXEnabledForGZIP() {
    	for (GZipFileAppender appender : GZipFileAppenderContainer.getList()) {
			appender.setLMAXEnabledForGZIP(lmaxEnabled);
		}
	}
    
    private void updateInterval(long interval) {
    	// A single static call rather than a loop over appenders.
    	GZipFileAppender.restartTimer(interval);
	}
    
	private void updateMode() {
		for (GZipFileAppender appender : GZipFileAppenderContainer.getList()) {
			if ( appender.getName().contains("outgoing.quote")) {
				appender.setGzip(outgoingQuotesGzip);
			}
		}
	}
	
	private void updateNoOfStreams(int noOfGzipOutputStreams) {
		for (GZipFileAppender appender : GZipFileAppenderContainer.getList()) {
			appender.setNoOfStreams(noOfGzipOutputStreams);
		}		
	}


	/* (non-Javadoc)
	 * @see com.galtaren.log.LogMBean#isOutgoingQuotesGzip()
	 */
	@Override
	public boolean isOutgoingQuotesGzip() {
		return outgoingQuotesGzip ;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.log.LogMBean#getFlushInterval()
	 */
	@Override
	public long getFlushInterval() {
		return flushInterval;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.log.LogMBean#getBufferSize()
	 */
	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.log.LogMBean#getQueueSize()
	 */
	@Override
	public int getQueueSize() {
		return queueSize;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.log.LogMBean#isGzipUsingLmaxEnabled()
	 */
	@Override
	public boolean isGzipUsingLmaxEnabled() {
		return lmaxEnabled ;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.log.LogMBean#getGzipLmaxQueueSize()
	 */
	@Override
	public int getGzipLmaxQueueSize() {
		return gzipQueueSize;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.log.LogMBean#getGZIPMinThreadPoolSize()
	 */
	@Override
	public int getGZIPMinThreadPoolSize() {
		return minGZIPThreadPoolSize;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.log.LogMBean#getGZIPMaxThreadPoolSize()
	 */
	@Override
	public int getGZIPMaxThreadPoolSize() {
		return maxGZIPThreadPoolSize;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.log.LogMBean#getGZIPStreamBufferSize()
	 */
	@Override
	public int getGZIPStreamBufferSize() {
		return noOfGzipOutputStreams;
	}
    
}
