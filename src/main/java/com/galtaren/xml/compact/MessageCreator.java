/*
 * Flattens a bean into the compact message that MessageConsumer reads back. createMessage(Object)
 * fetches the key's _PROPERTIES list, and the recursive overload writes each listed bean property,
 * read through Commons BeanUtils, as one field separated by "|". An entry written as name{a;b}
 * names a collection property: each element is written with its own a;b values joined by ";" and
 * closed by ";", elements are separated by "/", and the whole collection sits inside "{" and "}".
 * Every simple value first passes through formatData, which can swap it for a replacement held in
 * the same properties.
 */
package com.galtaren.xml.compact;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.StopWatchC;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtils;

public class MessageCreator
{
    public static final String DATA_DELIMITER = "|";
    
    private static final String LEVEL1_DELIMITER = ",";
    private static final String LEVEL2_DELIMITER = ";";
    
    private static final String REPEAT_BLOCK_SEPARATOR = "/";
    
    private static final String REPEAT_START = "{";
    private static final String REPEAT_END = "}";
    
    protected Log log = LogFactory.getLog(getClass());
    
    protected String prefix = null;
    protected Properties properties = null;
    
    public MessageCreator(String prefix, Properties props)
    {
        this.prefix = prefix;
        properties = props;
    }
    
    public String createMessage(Object bean)
    {
        StopWatchC watch = null;
        if (LogFactory.isTimingEnabled(getClass()))
        {
            watch = LogFactory.getStopWatch(getClass(), "Generating incremental data");
        }
        if (watch != null)
        {
            watch.start();
        }
        StringBuilder data = new StringBuilder(100);
        // A missing property list makes the tokenizer throw; the exception is logged and thrown
        // on, so no empty or partial message is returned.
        String props = (String) properties.get(prefix + "_PROPERTIES");
        
        try
        {
            createMessage(data, bean, props, LEVEL1_DELIMITER, DATA_DELIMITER);
        }
        catch (Exception ex)
        {
            log.error("Exception while compacting data" + ex + " bean is " +
                      bean.getClass().getName());
            throw new IllegalStateException("Exception while compacting data, bean is " +
                      bean.getClass().getName(), ex);
        }
        
        if (watch != null)
        {
            watch.stopAndLog();
        }
        
        if (log.isDebugEnabled())
        {
            log.debug("Data size is : " + data.length() );
        }
        
        return data.toString();
    }
    
    public void createMessage(StringBuilder buffer, Object obj,
                               String propList,
                               String delimiter, String dataDelimiter)
                               throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("Processing object " + obj.getClass().getName() + ' ' +
                      propList + ' ' + delimiter);
        }
        // propList is split on the given delimiter, "," at the top level and ";" inside a
        // collection, and needDelimiter puts the data delimiter before every field but the first.
        StringTokenizer propTokenizer = new StringTokenizer(propList, delimiter);
        boolean needDelimiter = false;
        boolean needSubElementDelimiter = false;
        
        // For the list "id,items{code;qty},name" and a bean with id 7, items [(A,2),(B,5)] and
        // name N, the result is 7|{A;2;/B;5;}|N.
        while (propTokenizer.hasMoreTokens())
        {
            if (needDelimiter)
            {
                buffer.append(dataDelimiter);
            }
            String propName = propTokenizer.nextToken();
            int idx = propName.indexOf(REPEAT_START);
            // Only a "{" after at least one name character marks a collection; the sub-list is
            // taken between it and the last character, which is assumed to be the closing "}".
            if (idx > 0)
            {
                String subPropList =
                        propName.substring(idx + 1, propName.length() - 1);
                
                Object collectionObject =
                        PropertyUtils.getProperty(obj, propName.substring(0, idx) );
                
                // A value that is not a Collection, null included, writes nothing, so the field
                // stays empty between its delimiters.
                if (collectionObject instanceof Collection)
                {
                    Iterator iter = ( (Collection) collectionObject).iterator();
                    buffer.append(REPEAT_START);
                    while (iter.hasNext() )
                    {
                        Object subObject = iter.next();
                        if (needSubElementDelimiter)
                        {
                            buffer.append(REPEAT_BLOCK_SEPARATOR);
                        }
                        
                        createMessage(buffer, subObject, subPropList,
                                       LEVEL2_DELIMITER, LEVEL2_DELIMITER);
                        // Each element is closed by ";", so its block ends in a separator; the
                        // consumer relies on this to leave the collection's closing "}" in a spare
                        // field.
                        buffer.append(LEVEL2_DELIMITER);
                        needSubElementDelimiter = true;
                    }
                    buffer.append(REPEAT_END);
                }
                // Reset so the next collection property again starts without a leading "/".
                needSubElementDelimiter = false;
            }
            else
            {
                // A null property value makes toString throw, which createMessage(Object) wraps in
                // an IllegalStateException.
                String data = formatData(PropertyUtils.getProperty(obj, propName)
                        .toString() );
                buffer.append(data);
            }
            
            needDelimiter = true;
        }
    }
    
    /**
     * Looks the value itself up as a key in the properties, so a property such as true=Y writes
     * "Y" for a value "true"; values with no such key pass unchanged.
     */
    private String formatData(String orgData)
    {
        String newData = properties.getProperty(orgData);
        if (newData != null)
        {
            return newData;
        }
        return orgData;
    }
}
