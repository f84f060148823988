package com.galtaren.log;

import com.galtaren.system.configuration.IdcMBean;

/**
 * MBean interface for LogMBeanC.
 *
 */
public interface LogMBean
    extends IdcMBean
{
	/**
	 * 350*1024 gives 358400 bytes of buffer.
	 */
	public int DEFAULT_BUFFER_SIZE = 350*1024;
	public int DEFAULT_QUEUE_SIZE = 50000;
	/**
	 * Flush interval in milliseconds, 60000 being one minute.
	 */
	public long DEFAULT_FLUSH_INTERVAL = 60000;
	
	
	/**
	 * These GZIP constants are the default values for the LMAX-related properties read by
	 * LogMBeanC.
	 */
	public boolean GZIP_USING_LMAX_ENABLED = true;
	public int GZIP_LMAX_QUEUE_SIZE = 4096;
	public int GZIP_DEFAULT_BUFFER_SIZE = 350*1024;
	/**
	 * This default gives the number of output streams, 10, even though it is named as a size.
	 */
	public int GZIP_OUTPUTSTREAMS_SIZE = 10;
	public int GZIP_MIN_THREAD_POOL_SIZE = 20;
	public int GZIP_MAX_THREAD_POOL_SIZE = 40;

    /**
     * Returns whether output mode is gzip for outgoing quotes.
     * @return whether output mode is gzip for outgoing quotes
     */
    public boolean isOutgoingQuotesGzip();

    /**
     * GZIP Appender flush interval.
     * @return flush interval used by gzip appender
     */
    public long getFlushInterval();

    /**
     * GZIP Appender buffer sizes.
     * @return buffer sized to be used by gzip. appender
     */
    public int getBufferSize();

    /**
     * GZIP Appender queue sizes. 
     * @return queue size to be used by gzip appender
     */
    public int getQueueSize();
    
    
    /**
     * GZIP Appender LMAX enabled/disabled.
     * @return if LMAX is enabled or not 
     */
    public boolean isGzipUsingLmaxEnabled();
    
    /**
     * GZIP Appender queue size to be used by LMAX for tasks 
     * @return queue size of LMAX
     */
    public int getGzipLmaxQueueSize();
    
    /**
     * GZIP Appender core threads to be used by LMAX.  
     * @return core threads to be used by LMAX thread pool
     */
    public int getGZIPMinThreadPoolSize();

    /**
     * GZIP Appender max pool size for LMAX thread pool.
     * @return max threads to be used by LMAX thread pool
     */
    public int getGZIPMaxThreadPoolSize();

    /**
     * GZIP Appender output streams to be used for gzip optimization.
     * @return number of output streams to be used by gzip appender
     */
    public int getGZIPStreamBufferSize();

}
