/*
 * Loads JMS broker configurations from a data file inside one transaction, creating or updating
 * each broker by short name. load first reads existing brokers, namespaces and the three broker
 * server types into maps. It then hands the file to loadNewObjects, which gives loadJMSBroker one
 * row map at a time. loadJMSBroker resolves the namespace and server type names through those maps
 * and copies the topic, queue and connection factory columns onto the broker, so the preloads must
 * run before the file. Rows missing any of the four identifying columns are logged and skipped.
 */
package com.galtaren.dbms.loader;

import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.server.VirtualServerTypeC;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class is used to load JMSBrokers to the database.
 *
 */
public class JMSBrokerLoaderC extends FileLoaderC implements DataLoader
{
	//NAME of the loader
	public static final String NAME = "Integral5 JMSBroker Loader";

	//Fields in this loader file
	public static final String SHORTNAME_KEY = "ShortName";
	/**
	 * Column headings used as keys into each row map; ShortName, ServerType, ServerGroup and
	 * Organization must all be non-null for a row to be loaded.
	 */
	public static final String SERVERTYPE_KEY = "ServerType";
	public static final String SERVERGRP_KEY = "ServerGroup";
	public static final String NAMESPACE_KEY = "Organization";
	public static final String DESCRIPTION_KEY = "Description";
	public static final String BEANPROPERTIES_KEY = "BeanProperties";
	public static final String TPCONCLASSNAME_KEY = "TpConClassName";
	public static final String TPCONINITPROPERTIES_KEY = "TpConInitProperties";
	public static final String TPCONPROPERTIES_KEY = "TpConProperties";
	public static final String TPCONJNDINAME_KEY = "TpConJNDIName";
	public static final String TPCONPOOLSIZE_KEY = "TpConPoolSize";
	public static final String TPCONREL_KEY = "TpConRel";
	public static final String QCONCLASSNAME_KEY = "QconClassName";
	public static final String QCONINITPROPERTIES_KEY = "QConInitProperties";
	public static final String QCONPROPERTIES_KEY = "QConProperties";
	public static final String QCONJNDINAME_KEY = "QConJNDIName";
	public static final String QCONPOOLSIZE_KEY = "QConPoolSize";
	public static final String QCONREL_KEY = "QconRel";
	public static final String TOPICPREFIX_KEY = "TopicPrefix";
	public static final String TOPICSEPERATOR_KEY = "TopicSeperator";
	public static final String TOPICWILDCARD_KEY = "TopicWildCard";
	public static final String TOPICCLASSNAME_KEY = "TopicClassName";
	public static final String QUEUECLASSNAME_KEY = "QueueClassName";
	public static final String TOPICINITPROPERTIES_KEY = "TopicInitProperties";
	public static final String QUEUEINITPROPERTIES_KEY = "QueueInitProperties";

	//JMS Provider names
	private static final String SONICBROKERTYPE = "SonicBroker";
	/**
	 * preloadBrokerTypes keeps only virtual server types whose short name equals one of these
	 * three strings exactly, with case taken into account.
	 */
	private static final String MQSERIESBROKERTYPE = "MQSeriesBroker";
	private static final String SWIFTMQBROKERTYPE =  "SwiftMQBroker";
	
	/**
	 * Existing brokers by short name, filled by loadBrokers and read by loadJMSBroker; new brokers
	 * are not added back, so two rows with the same new short name each create a broker.
	 */
	private HashMap<String, Object> brokers;
	/**
	 * Preloaded server types by short name; a ServerType value that is not one of these keys gives
	 * the broker a null server type.
	 */
	private HashMap<String, Object> brokersTypes; // SonicBroker, MQSeriesBroker, SwiftMQBroker

	
	/** Direct instance of the MBean created in the same JVM */
	private JMSDBMBeanC jmsMbean = (JMSDBMBeanC) JMSDBMBeanC.getInstance();
	
	/**
	 * Construct this object
	 *
	 */
	public JMSBrokerLoaderC()
	{
		super(NAME);
	}

	/**
	 * load the JMSBrokers
	 *
	 * @param aFileName is the source data file name
	 * @return true if passed
	 */
	@Override
	public boolean load(String aFileName)
	{
		// Every &= step runs even after one fails, and the combined result is passed to
		// endTransaction.
		boolean passed = true;
		startTransaction();
		passed &= loadBrokers();
		passed &= loadNamespaces();	
		passed &= preloadBrokerTypes();
		passed &= loadJMSBroker4_0(aFileName);
		endTransaction(passed);
		return passed;
	}
	
	/**
	 * Load the existing brokers from the database
	 *
	 * @return true if loaded into the brokers HashMap
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected boolean loadBrokers()
	{
		// Replaced on each call; if stored brokers share a short name, the last one read wins.
		brokers = new HashMap();
		Vector objs = getTransaction().readAllObjects(JMSBrokerC.class);
		for (int i = 0; i < objs.size(); i++)
		{
			JMSBrokerC ne = (JMSBrokerC)objs.elementAt(i);
			brokers.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Preloads the broker server types (SonicBroker, MQSeriesBroker, SwiftMQBroker).
	 * @return true if ran
	 */
	private boolean preloadBrokerTypes()
	{
		brokersTypes = new HashMap();
		// Reads every virtual server type, filters them in memory and logs each one it keeps.
		Vector serverTypes = 	getTransaction().readAllObjects(VirtualServerTypeC.class);
		for (int i = 0; i < serverTypes.size(); i++)
		{
			VirtualServerTypeC serverType = (VirtualServerTypeC)serverTypes.elementAt(i);
			if(serverType.getShortName().equals(SONICBROKERTYPE) || serverType.getShortName().equals(MQSERIESBROKERTYPE) || serverType.getShortName().equals(SWIFTMQBROKERTYPE))
			{
				brokersTypes.put(serverType.getShortName(), serverType);
				log.info("Preloaded brokerType = "+serverType.getShortName());
			}
			
		}
		return true;
	}
	
	/**
	 * load the namespaces
	 *
	 * @return true if ran
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
    protected boolean loadNamespaces()
	{
		// Overrides the inherited preload and fills the inherited namespaces map with NamespaceC
		// objects keyed by short name.
		namespaces = new HashMap();
		Vector objs = getTransaction().readAllObjects(NamespaceC.class);
		for (int i = 0; i < objs.size(); i++)
		{
			NamespaceC ne = (NamespaceC)objs.elementAt(i);
			namespaces.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * creates a JMSBroker Object and populates it with the values from the given row
	 *
	 * @param props contains the initialization parameters (column values) for JMSBroker
	 * @return the newly loaded JMSBroker or null
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public Object loadJMSBroker(HashMap props)
	{
		JMSBrokerC jmsBroker  = null;
		
		String shortName = (String)props.get(SHORTNAME_KEY);
		String nameSpace = (String)props.get(NAMESPACE_KEY);
		String serverType = (String)props.get(SERVERTYPE_KEY);
		String serverGroup = (String)props.get(SERVERGRP_KEY);
		String description = (String)props.get(DESCRIPTION_KEY);
		String beanproperties = (String)props.get(BEANPROPERTIES_KEY);
		String tpconclassname = (String)props.get(TPCONCLASSNAME_KEY);
		String tpconinitproperties = (String)props.get(TPCONINITPROPERTIES_KEY);
		String tpconproperties = (String)props.get(TPCONPROPERTIES_KEY);
		String tpconjndiname = (String)props.get(TPCONJNDINAME_KEY);
		String tpconpoolsize = (String)props.get(TPCONPOOLSIZE_KEY);
		String tpconrel	 = (String)props.get(TPCONREL_KEY);
		String qconclassname = (String)props.get(QCONCLASSNAME_KEY);
		String qconinitproperties = (String)props.get(QCONINITPROPERTIES_KEY);
		String qconproperties = (String)props.get(QCONPROPERTIES_KEY);
		String qconjndiname = (String)props.get(QCONJNDINAME_KEY);
		String qconpoolsize = (String)props.get(QCONPOOLSIZE_KEY);
		String qconrel = (String)props.get(QCONREL_KEY);
		String topicprefix = (String)props.get(TOPICPREFIX_KEY);
		String topicseperator = (String)props.get(TOPICSEPERATOR_KEY);
		String topicwildcard = (String)props.get(TOPICWILDCARD_KEY);
		String topicclassname = (String)props.get(TOPICCLASSNAME_KEY);
		String queueclassname = (String)props.get(QUEUECLASSNAME_KEY);
		String topicinitproperties  = (String)props.get(TOPICINITPROPERTIES_KEY);
		String queueinitproperties  = (String)props.get(QUEUEINITPROPERTIES_KEY);
		
		
		try
		{
			// Only null values are rejected here; empty strings pass this check.
			if ( ((shortName != null) && (nameSpace != null) && (serverType != null)) && ((serverGroup != null)))
			{
				jmsBroker = (JMSBrokerC)brokers.get(shortName);
				if (jmsBroker == null)
				{
					jmsBroker = new JMSBrokerC();
					jmsBroker.setShortName(shortName);		//short name
					// The namespace is set only for new brokers, and an unknown Organization sets
					// null; an existing broker keeps its namespace.
					jmsBroker.setNamespace((NamespaceC)namespaces.get(nameSpace));	//org
					jmsBroker = (JMSBrokerC)getTransaction().registerObject(jmsBroker);
				}
				else
				{
					// Existing brokers are registered as well, so the setters below act on the
					// object the transaction returns.
					jmsBroker = (JMSBrokerC)getTransaction().registerObject(jmsBroker);
				}
				
				// Every attribute is overwritten on each row, so a missing optional column sets
				// its field to null.
				jmsBroker.setServerGroup(serverGroup);
				jmsBroker.setVirtualServerType((VirtualServerTypeC)brokersTypes.get(serverType));
				jmsBroker.setDescription(description);
				jmsBroker.setBeanProperties(beanproperties);
				jmsBroker.setTopicConnectionFactory_className(tpconclassname);		
				jmsBroker.setTopicConnectionFactory_initProperties(tpconinitproperties);	
				jmsBroker.setTopicConnectionFactoryProperties(tpconproperties);
				jmsBroker.setTopicConnectionFactory_jndiName(tpconjndiname);
				// Integer.parseInt throws on a null or non-numeric pool size, which the catch
				// turns into a logged error and a null result; the queue pool size behaves the
				// same way.
				jmsBroker.setTopicConnectionFactory_poolSize(Integer.parseInt(tpconpoolsize));
				// Boolean.parseBoolean gives true only for "true" in any case; null or any other
				// text gives false.
				jmsBroker.setTopicConnectionFactory_reliable(Boolean.parseBoolean(tpconrel));
				jmsBroker.setQueueConnectionFactory_className(qconclassname);
				jmsBroker.setQueueConnectionFactory_initProperties(qconinitproperties);
				jmsBroker.setQueueConnectionFactoryProperties(qconproperties);	
				jmsBroker.setQueueConnectionFactory_jndiName(qconjndiname);
				jmsBroker.setQueueConnectionFactory_poolSize(Integer.parseInt(qconpoolsize));
				jmsBroker.setQueueConnectionFactory_reliable(Boolean.parseBoolean(qconrel));
				jmsBroker.setTopicPrefix(topicprefix);
				jmsBroker.setTopicSeparator(topicseperator);
				jmsBroker.setTopicWildcard(topicwildcard);
				jmsBroker.setTopic_className(topicclassname);
				jmsBroker.setQueue_className(queueclassname);
				jmsBroker.setTopicInitProperties(topicinitproperties);
				jmsBroker.setQueueInitProperties(queueinitproperties);
			}
			else 
			{
				// The row yields null here without throwing.
				log.error("Provided Parameters are either null or blank. Please check your CSV file.");
			}
		}
		catch (Exception e)
		{
			// The message shows the broker object as far as it got before the failure, not just
			// its short name.
			logError("Error processing JMSBrokerLoader " + jmsBroker,e);
			jmsBroker = null;
		}
		return jmsBroker;
	}

	/**
	 * Reads the JMSBroker objects from the given fileName and calls the loadJMSBroker method to populate the JMSBroker Objects
	 *
	 * @param aFileName is the name of the file
	 * @return true if passed
	 */
	public boolean loadJMSBroker4_0(String aFileName)
	{
		// The last argument is the name of the per-row method loadJMSBroker and must stay in step
		// with it.
		return loadNewObjects("JMSBroker", aFileName, "loadJMSBroker");
	}

	/**
	 * used to load JMSBroker information
	 *
	 * @param args Command line arguments
	 */
	public static void main(String [] args)
	{
		// setOptions must come before run; an exception from either is logged, not rethrown.
		JMSBrokerLoaderC loader = new JMSBrokerLoaderC();
		try
		{
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error loading JMSBrokers", e);
		}
 	}
}
