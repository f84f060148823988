/*
 * Supplies per-key settings for the compact message format. Each getter and factory method takes a
 * key and uses the Properties stored for it in prefixedProperties, or otherwise asks the
 * superclass for the properties with that prefix. It then reads key_TAGS, key_PROPERTIES or
 * key_TEMPLATE, or builds a MessageCreator or MessageConsumer bound to that key and those
 * properties.
 */
package com.galtaren.xml.compact;

import com.galtaren.system.configuration.IdcMBeanC;

import java.util.Hashtable;
import java.util.Properties;

public class XMLCompactMBean extends IdcMBeanC
{
    /**
     * Keyed by prefix; a set fetched from getPropertiesWithPrefix is not put here, so each lookup
     * for a key without an entry asks the superclass again.
     */
    Hashtable prefixedProperties = new Hashtable();
    
    public XMLCompactMBean()
    {
        super("XMLCompactMBean");
    }
    
    public XMLCompactMBean(String propertyFileName)
    {
        super(propertyFileName);
    }
    
    public String getTags(String key)
    {
        Properties properties = (Properties) prefixedProperties.get(key);
        if (properties == null)
        {
            properties = super.getPropertiesWithPrefix(key);
        }
        
        return ( (String) properties.get(key + "_TAGS"));
    }
    
    public String getTagProperties(String key)
    {
        Properties properties = (Properties) prefixedProperties.get(key);
        if (properties == null)
        {
            properties = super.getPropertiesWithPrefix(key);
        }
        
        return ( (String) properties.get(key + "_PROPERTIES"));
    }
    
    public String getTemplate(String key)
    {
        Properties properties = (Properties) prefixedProperties.get(key);
        if (properties == null)
        {
            properties = super.getPropertiesWithPrefix(key);
        }
        
        return ( (String) properties.get(key + "_TEMPLATE"));
    }
    
    /**
     * The creator reads key_PROPERTIES and the consumer reads key_TAGS and key_TEMPLATE from the
     * properties handed over here.
     */
    public MessageCreator newMessageCreator(String key)
    {
        Properties properties = (Properties) prefixedProperties.get(key);
        if (properties == null)
        {
            properties = super.getPropertiesWithPrefix(key);
        }
        MessageCreator msgCreator = new MessageCreator(key, properties);
        
        return msgCreator;
    }
    
    public MessageConsumer newMessageConsumer(String key)
    {
        Properties properties = (Properties) prefixedProperties.get(key);
        if (properties == null)
        {
            properties = super.getPropertiesWithPrefix(key);
        }
        MessageConsumer msgConsumer = new MessageConsumer(key, properties);
        
        return msgConsumer;
    }
    
}
