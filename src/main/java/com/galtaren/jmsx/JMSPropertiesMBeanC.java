package com.galtaren.jmsx;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.util.IdcUtilC;

import java.util.Collection;

/**
 * The JMSPropertiesMBeanC class holds the JMS configuration properties.
 */
public class JMSPropertiesMBeanC extends IdcMBeanC implements JMSPropertiesMBean
{
 // instance
    private static JMSPropertiesMBeanC instance = new JMSPropertiesMBeanC();
    
    // default broker name
    private String defaultBrokerName;
    
 // default topic seperator
    private String defaultTopicSeperator;
        
 // default topic wildCard
    private String defaultTopicWildCard;
    
    // the JMS monitor interval
    private int    monitorInteval;    
    
    // the JMS system properties setting
    private String systemProperties;
    
    // the JMS provider url
    private String providerURL;
    
    // the JMS provider context factory for creating a context
    private String initialContextFactory;   
    
    // the JMS MBean class
    private Class  JMSMBeanClass;
    
    // the prefix that will be used to create global broker names
    private String globalBrokerPrefix;
    
 // the external broker prefix
    private String externalBrokerPrefix;

 // the start sequence that will be used to create more than one global broker
    private int additionalGlobalBrokerStartSequence = 10;
    
 // collection of additional global broker sequence
    private Collection<String> additionalGlobalBrokerList = null;
    
    // global broker prefix
    public static final String GLOBAL_BROKER_PREFIX = "GlobalBroker";
    
 // maximum sizes of the JMS topic and queue connection pools
    private int jmsTopicConnectionPoolMaximum;
    private int jmsQueueConnectionPoolMaximum;
        
    // external broker prefix
    public static final String EXTERNAL_BROKER_PREFIX = "FXIDirectBroker";
    
	/**
	 * Private so the class can only be reached through getInstance(); the name passed up is this
	 * class's own fully qualified name.
	 */
	private JMSPropertiesMBeanC() {
		super("com.galtaren.jmsx.JMSPropertiesMBeanC");
	}


    //**************************************************************************
    /**
	 * Gets the static instance of this object.
	 */
	public static JMSPropertiesMBeanC getInstance() 
	{
		// Always returns the same eagerly created instance, so its fields stay null or zero until
		// initialize() has run.
		return instance;
	}
	
    //**************************************************************************
    /**
     * Initialize method for the configuration; reads all JMS properties.
     */
    @Override
    public void initialize() 
    {
    	// The base class must initialize first; every property read below goes through it.
    	super.initialize();    	
    	// No default, so the broker name stays null when the property is unset.
    	defaultBrokerName = getStringProperty("JMS.BROKER.DEFAULT", null);
    	defaultTopicSeperator = getStringProperty("JMS.BROKER.DEFAULT.TOPIC.SEPERATOR", ".");
    	defaultTopicWildCard = getStringProperty("JMS.BROKER.DEFAULT.TOPIC.WILDCARD", "*");    	
    	// Defaults to 0 when the property is absent.
    	monitorInteval  = getIntProperty("JMS.MONITOR.INTERVAL", 0);    	
    	systemProperties  = getStringProperty("JMS.SYSTEM.PROPERTIES", null);    	
    	
    	// The provider URL is read from the shared AppServerURL key, not from a JMS-specific one.
    	providerURL = getStringProperty("AppServerURL", "jnp://localhost:1099");
    	initialContextFactory = getStringProperty("JMS.INITIALCONTEXT.FACTORY", 
                                                  "org.jnp.interfaces.NamingContextFactory");
    	
    	globalBrokerPrefix = getStringProperty("IDC.GLOBAL.BROKER.PREFIX", GLOBAL_BROKER_PREFIX);
    	// Reassigns the field, so the initializer value of 10 only holds before initialize() runs
    	// or when the property is unset.
    	additionalGlobalBrokerStartSequence = getIntProperty("IDC.ADDITIONAL.GLOBAL.BROKER.START.SEQUENCE", 10); 
    	// Null, not an empty collection, when IDC.ADDITIONAL.GLOBAL.BROKER.LIST is unset; callers
    	// must check for null.
    	additionalGlobalBrokerList = initializeGlobalBrokerList();
    	
        JMSMBeanClass = initJMSMBeanClass();
        
        // Defaults are 3000 topic connections and 1000 queue connections.
        jmsTopicConnectionPoolMaximum = getIntProperty("IDC.JMS.TOPIC.CONNECTION.POOL.MAXIMUM", 3000);
        jmsQueueConnectionPoolMaximum = getIntProperty("IDC.JMS.QUEUE.CONNECTION.POOL.MAXIMUM", 1000);

        externalBrokerPrefix = getStringProperty("IDC.EXTERNAL.BROKER.PREFIX", EXTERNAL_BROKER_PREFIX);
    }
    
    //**************************************************************************
    /**
     * Loads the class named by the JMSMBEAN.CLASS property; null if it cannot be found.
     */
    public Class initJMSMBeanClass() 
    {        
        // The default is the same naming context factory name used for initialContextFactory.
        String classStr = getStringProperty("JMSMBEAN.CLASS", "org.jnp.interfaces.NamingContextFactory");
        Class cls = null;
        
        try    
        {
            cls = Class.forName(classStr);  
        }
        catch(ClassNotFoundException e)
        {  
            // A missing class is not an error here; getJMSMBeanClass() then returns null.
            return null;
        }         
        
        return cls;        
    }     
    
    public String getDefaultBrokerName(){ return defaultBrokerName; }
    
    public String getDefaultTopicSeperator(){ return defaultTopicSeperator; }
    
    public String getDefaultTopicWildCard(){ return defaultTopicWildCard; }    
    
    public int getMonitorInteval(){ return monitorInteval; }    
    
    public String getSystemProperties(){ return systemProperties; }    
    
    public String getProviderURL(){ return providerURL; }
    
    public String getInitialContextFactory(){ return initialContextFactory; }
    
    public Class getJMSMBeanClass(){ return JMSMBeanClass; }   
    
    public String getGlobalBrokerPrefix(){ return globalBrokerPrefix; }
    
 // get the external broker prefix
    public String getExternalBrokerPrefix() { return externalBrokerPrefix; }
    
    public int getAdditionalGlobalBrokerStartSequence(){ return additionalGlobalBrokerStartSequence; }
    
    public Collection<String> getAdditionalGlobalBrokerList(){ return additionalGlobalBrokerList; }
    
    private Collection<String> initializeGlobalBrokerList()
    {
 // comma delimited list of additional global brokers
    	String brokers = getStringProperty("IDC.ADDITIONAL.GLOBAL.BROKER.LIST", null);
    	
    	// An unset property gives null. A value like "A,B" is split on commas into a two-element
    	// list.
    	if(brokers != null)
    		return IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(brokers, ","));
    	else
    		return null;
    }
    
    public int getJMSTopicConnectionPoolMaximum(){ return jmsTopicConnectionPoolMaximum; }
    public int getJMSQueueConnectionPoolMaximum(){ return jmsQueueConnectionPoolMaximum; }
}
