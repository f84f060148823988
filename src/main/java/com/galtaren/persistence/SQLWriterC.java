/*
 * Turns persistence-layer SQL log text into log lines instead of storing characters. Each write
 * variant except write(int) checks a persistence MBean flag: when it is on, the raw text is logged
 * with a prefix. Otherwise the text goes to extractTransTimings, which acts only when LogUtil's
 * switch is on and the text contains SELECT. A static MRU cache shared by every instance remembers
 * first-line hashes already seen, so a repeated statement logs only its hash and second line.
 * Exceptions from every write are swallowed.
 */
package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.MRUCache;
import com.galtaren.persistence.util.LogUtil;

import java.io.Writer;

/**
 * Special writer that logs SQL statement in the log file.
 * 
 */
class SQLWriterC extends Writer
{
    /**
     * Matched case-sensitively with contains, so text holding only lowercase "select" is never
     * logged by extractTransTimings.
     */
    private final static String selectString = "SELECT";

    /**
     * Read once per instance, but the debug-level flag is asked again on every write, so flag
     * changes take effect immediately.
     */
    private final PersistenceMBean persistenceMBean = PersistenceFactory.getPersistenceMBean();

    /**
     * Used for get logger to log messages
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Used for debug trace loging
     */
    protected Log detailedTraceLog = LogFactory.getLog("com.galtaren.persistence.SqlWriter.debugTraceLog");

    /**
     * Read once when the class loads; later changes to the MBean setting do not resize the cache.
     */
    private static final int mruCacheSize = PersistenceFactory
            .getPersistenceMBean().getLogSqlMruCache();

    private static final MRUCache<String, String> cache = new MRUCache<String, String>(
            mruCacheSize)
    {
        // Only isKeyExists and put are used here, so the stored value is just a marker and the key
        // itself serves as the value.
        @Override
        protected String getValue(String key)
        {
            return key;
        }
    };

    /**
     * Constructor.
     * 
     */
    SQLWriterC()
    {
    }

    /**
     * Nothing is buffered, so close and flush have nothing to release or push out.
     */
    public void close()
    {
    }

    public void flush()
    {
    }

    /**
     * 
     * @see java.io.Writer#write(char[])
     */
    public void write(char[] cbuf)
    {
        try
        {
            if (persistenceMBean.isToplinkLogDefaultDebuglevel())
            {
                log.warn(new StringBuilder(cbuf.length+25)
                        .append("Persistence - TOPLink: ")
                        .append(cbuf).toString());
            }
            else
            {
                String cbuffer = new String(cbuf);

                extractTransTimings(cbuffer);
            }
        }
        // we don't want log errors in this writer
        catch (Exception e)
        {
        }
    }

    /**
     * 
     * @see java.io.Writer#write(char[],int,int)
     */
    public void write(char[] cbuf, int off, int len)
    {
        try
        {
            if (persistenceMBean.isToplinkLogDefaultDebuglevel())
            {
                log.warn("Persistence - TOPLink: " + new String(cbuf, off, len));
            }
            else
            {

                String cbuffer = new String(cbuf, off, len);

                extractTransTimings(cbuffer);
            }
        }
        // we don't want log errors in this writer
        catch (Exception e)
        {
        }
    }

    /**
     * 
     * @see java.io.Writer#write(int)
     */
    public void write(int c)
    {
        try
        {
            // c is concatenated as an int, not a char, so writing 'A' logs 65. This variant
            // ignores the debug-level flag.
            log.warn("Persistence - TOPLink: " + c);
        }
        // we don't want log errors in this writer
        catch (Exception e)
        {
        }
    }

    /**
     * 
     * @see java.io.Writer#write(java.lang.String)
     */
    public void write(String str)
    {
        try
        {
            if (persistenceMBean.isToplinkLogDefaultDebuglevel())
            {
                log.warn("Persistence - TOPLink: " + str);
            }
            else
            {
                extractTransTimings(str);
            }
        }
        // we don't want log errors in this writer
        catch (Exception e)
        {
        }
    }

    /**
     * 
     * @see java.io.Writer#write(java.lang.String,int,int)
     */
    public void write(String str, int off, int len)
    {
        try
        {
            if (persistenceMBean.isToplinkLogDefaultDebuglevel())
            {
                // substring takes off up to off+len exclusive: off 2, len 3 logs characters 2, 3
                // and 4.
                log.warn("Persistence - TOPLink: " + str.substring(off, off + len));
            }
            else
            {

                String cbuffer = str.substring(off, off + len);
                extractTransTimings(cbuffer);
            }
        }
        // we don't want log errors in this writer
        catch (Exception e)
        {
        }
    }

    private void extractTransTimings(String cbuffer)
    {
        if (LogUtil.getSwitch())
        {
            boolean matched = cbuffer.contains(selectString);

            if (matched)
            {
                StringBuilder logBuffer = new StringBuilder(256);

                // Print the hash code of the first line of the SQL to correlate the subsequent lines.
                String[] params = cbuffer.split("\r\n");
                // For "SELECT x\r\nbind => [1]", params[0] is "SELECT x". Text without CRLF gives
                // a single element holding all of it, so params[0] always exists.
                String hashCode = String.valueOf(params[0].hashCode());

                // A first sighting logs the full text, then records the hash so later identical
                // first lines log in short form.
                if (!cache.isKeyExists(hashCode))
                {
                    logBuffer.append("Persistence - TOPLink: ").append("Hash #").append(hashCode)
                            .append("   :   ").append(cbuffer);
                    cache.put(hashCode,"true");
                }
                else
                {
                    String tail = null;
                    if (params.length > 1)
                    {
                        // Splitting again yields the same value as params[1], the second
                        // CRLF-separated line; lines after it are dropped.
                        tail = cbuffer.split("\r\n")[1];
                    }
                    logBuffer.append("Persistence - TOPLink: ").append("Hash #").append(hashCode);
                    if (tail != null)
                        logBuffer.append("   :   ").append(tail);
                }

                log.warn(logBuffer.toString());
                // Dump the calling thread's stack when detailed tracing is enabled.
                if (detailedTraceLog.isDebugEnabled())
                {
                    detailedTraceLog.debug("SQLWriterC.extractTransTimings.DEUG : Begin Print Thread Stack Trace");
                    // Thread.dumpStack writes to standard error, not to this log, so the debug
                    // lines only bracket it in time.
                    Thread.dumpStack();
                    detailedTraceLog.debug("SQLWriterC.extractTransTimings.DEUG : End Print Thread Stack Trace");
                }
            }
        }
    }
}
