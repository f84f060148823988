/*
 * Rebuilds a text document from a compact message by filling a template. The public consumeMessage
 * reads the key's _TAGS list and _TEMPLATE text from the properties. The private overload then
 * walks the comma-separated tags and the "|"-separated data fields in step, copying template text
 * up to each tag and writing the matching field in its place. A tag starting with "{" marks a
 * repeated section whose template lies between "{" and "}"; its field holds blocks separated by
 * "/", and replaceRepetitiveTags fills the section once per block by recursing with ";" as both
 * tag and data separator. The field layout matches what MessageCreator writes.
 */
package com.galtaren.xml.compact;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.StopWatchC;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class MessageConsumer
{
    protected Log log = LogFactory.getLog(getClass());
    
    public static final String DATA_DELIMITER = "|";
    
    private static final String LEVEL1_DELIMITER = ",";
    private static final String LEVEL2_DELIMITER = ";";
    
    private static final String REPEAT_BLOCK_SEPARATOR = "/";
    private static final String REPEAT_START = "{";
    private static final String REPEAT_END = "}";
    
    protected String prefix = null;
    protected Properties properties = null;
    
    /**
     * The constructor is protected; in the shown code instances come from
     * XMLCompactMBean.newMessageConsumer, which passes the key as prefix.
     */
    protected MessageConsumer(String prefix, Properties properties)
    {
        this.prefix = prefix;
        this.properties = properties;
    }
    public String consumeMessage(String message)
    {
        StopWatchC watch = null;
        if (LogFactory.isTimingEnabled(getClass()))
        {
            watch = LogFactory.getStopWatch(getClass(), "Consuming incremental data");
        }
        
        String tags = (String) properties.get(prefix + "_TAGS");
        String template = (String) properties.get(prefix + "_TEMPLATE");
        
        StringBuilder target = new StringBuilder(256);
        
        if (log.isDebugEnabled())
        {
            log.debug("MessageConsumer.consumeMessage: BEFORE--> message=" + message);
            log.debug("MessageConsumer.consumeMessage: BEFORE--> tags=" + tags);
            log.debug("MessageConsumer.consumeMessage: BEFORE--> template=" + template);
        }
        
        // Only a short message is caught, since next throws NoSuchElementException when there
        // are fewer data fields than tags. The partly filled buffer is then returned without the
        // template tail.
        try {
            consumeMessage(target, template, tags, message, LEVEL1_DELIMITER, DATA_DELIMITER);
        }
        catch (NoSuchElementException e) {
            log.error("Exception: " + e.getMessage(), e);
        }
        
        if (watch != null)
        {
            watch.stopAndLog();
        }
        if (log.isDebugEnabled())
        {
            log.debug("MessageConsumer.consumeMessage: AFTER--> message=" + target.toString());
        }
        return target.toString();
    }
    private void consumeMessage(StringBuilder buffer, String template, String tags,
            String data, String delimiter, String dataDelimiter)
    {
        StringTokenizer tagTokenizer = new StringTokenizer(tags, delimiter);
        // The -1 limit keeps trailing empty fields, so "a||" yields three fields and an empty last
        // value still matches its tag; the delimiter is quoted because "|" is a regex
        // metacharacter.
        Iterator<String> dataTokenizer = Arrays.asList(data.split(Pattern.quote(dataDelimiter), -1)).iterator();
        
        // position marks where copying from the template resumes; every tag must appear in the
        // template at or after it, in the order of the tag list.
        int position = 0;
        while (tagTokenizer.hasMoreTokens())
        {
            String tag = tagTokenizer.nextToken();
            
            if (tag.startsWith(REPEAT_START))
            {
                String datatok = dataTokenizer.next();
                
                // An empty collection arrives as "{}": the template text before the repeat section
                // is copied and the whole section up to its "}" is skipped, so none of it appears.
                if (datatok.equals("{}"))
                {
                    int j = template.indexOf(REPEAT_START, position);
                    buffer.append(template.substring(position, j));
                    
                    j = template.indexOf(REPEAT_END, position);
                    position = j + 1;
                }
                else
                {
                    // Only the leading "{" is cut off; the closing "}" stays on the last block and
                    // lands in a spare trailing field that no tag reads. For "{A;2;/B;5;}" the
                    // blocks are "A;2;" and "B;5;}", which split on ";" into A, 2, "" and B, 5,
                    // "}".
                    String reptitiveData = datatok.substring(1, datatok.length() );
                    
                    int j = template.indexOf(REPEAT_START, position);
                    buffer.append(template.substring(position, j));
                    position = j + 1;
                    
                    // Likewise only the "{" is removed from the tag, so "{code;qty}" becomes
                    // "code;qty}", and its last tag keeps the "}" that the endsWith branch strips
                    // in the nested call.
                    String reptitiveTag = tag.substring(1, tag.length() );
                    j = template.indexOf(REPEAT_END, position);
                    String reptitiveTemplate = template.substring(position, j);
                    
                    replaceRepetitiveTags(buffer, reptitiveTemplate, reptitiveTag, reptitiveData);
                    
                    position = j + 1;
                }
            }
            else if (tag.endsWith(REPEAT_END))
            {
                // Drops the "}" left on the last tag of a repeat list, so the bare name is
                // searched in the template.
                tag = tag.substring(0, tag.length() - 1);
                String dataValue = dataTokenizer.next();
                position = replaceTag(buffer, template, position, tag, dataValue);
            }
            else
            {
                String dataValue = dataTokenizer.next();
                position = replaceTag(buffer, template, position, tag, dataValue);
            }
        }
        
        // Copies whatever template text follows the last tag; in the nested calls this gives each
        // block a full copy of the section template.
        buffer.append(template.substring(position) );
    }
    
    private void replaceRepetitiveTags(StringBuilder buffer, String template, String tags, String data)
    {
        // Each "/"-separated block is one collection element; StringTokenizer skips empty tokens,
        // so an empty block between separators produces no copy.
        StringTokenizer dataTokenizer = new StringTokenizer(data, REPEAT_BLOCK_SEPARATOR);
        while (dataTokenizer.hasMoreTokens())
        {
            String dataStr = dataTokenizer.nextToken();
            consumeMessage(buffer, template, tags, dataStr, LEVEL2_DELIMITER,
                    LEVEL2_DELIMITER);
        }
        
    }
    public void handle()
    {
    }
    
    private int replaceTag(StringBuilder buffer, String input, int idx, String tag,
            String value)
    {
        // Appends the template text between idx and the tag's next occurrence, then the value, and
        // returns the index just past the tag. With input "<a>A</a>", idx 0 and tag "A", it
        // appends "<a>" plus the value and returns 4.
        int i1 = input.indexOf(tag, idx);
        
        buffer.append(input.substring(idx, i1) );
        buffer.append(value);
        
        return i1 + tag.length();
    }
}
