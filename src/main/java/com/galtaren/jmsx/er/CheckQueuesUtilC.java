/*
 * Compares the queue destinations configured for the application with the queues actually present
 * on Sonic brokers, and prints a creation command for each missing one. main first runs setup to
 * open a persistence session and start JMS in standalone mode. It then passes every queue entry
 * from the JMS MBean to queue, which sends Sonic-backed entries to checkSonicMQBroker. That method
 * resolves the broker connection details and registers the queue name with a SonicBroker held in
 * the shared static map. Last, each registered broker connects over JMX, lists its queues and
 * reports the configured names it lacks.
 */
package com.galtaren.jmsx.er;

import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.XMLConfigLoader;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;
import com.galtaren.xml.mapping.XMLMappingLoaderC;
import com.sonicsw.mf.jmx.client.JMSConnectorAddress;
import com.sonicsw.mf.jmx.client.JMSConnectorClient;
import com.sonicsw.mq.common.runtime.IQueueData;
import com.sonicsw.mq.mgmtapi.runtime.IBrokerProxy;
import com.sonicsw.mq.mgmtapi.runtime.MQProxyFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;

/**
 * Standalone utility that checks the configured queues against the Sonic brokers
 * and prints the queues that are missing.
 */
public class CheckQueuesUtilC {
	
	/**
	 * Shared registry of brokers keyed by broker short name, filled while destinations are scanned
	 * and read afterwards in main. Brokers with identical connection details share one entry, so
	 * it can hold fewer entries than there are broker ids.
	 */
	public static ConcurrentHashMap<String, SonicBroker> _sonicBrokerList = new ConcurrentHashMap<String, SonicBroker>(10);
	
	public static void main(String[] args) {
		
		// Must run before the MBean is read, since it sets up the session and starts JMS
		// standalone.
		setup();
		
		JMSMBeanC _mbean = JMSMBeanC.getInstance();		
		
		for (JNDIEntry queueEle : _mbean.getAllDestinationList()) {			
			if(queueEle.isQueueEntry()){				
				queue(queueEle);
			}			
		}

		Iterator<Entry<String,SonicBroker>> it = _sonicBrokerList.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<String,SonicBroker> sonicEntry = it.next();
			SonicBroker sonicBroker = sonicEntry.getValue();
			System.out.println("SonicMQ Broker Broker URL : " + sonicBroker.brokerURL +
									   " Domain Name : " + sonicBroker.domainName +
									   " View : " + sonicBroker.view);
			// Each broker is checked once, against all queue names gathered for it across every
			// destination.
			sonicBroker._checkSonicQueues();
		}
		
		System.out.println("Done.... Exiting....");
		// Ends the JVM with status -1 once all brokers have been reported.
		System.exit(-1);
	}
	
	/**
	 * Connection details for one Sonic broker, plus the set of configured queue names expected on
	 * it; the set drops duplicate names.
	 */
	static class SonicBroker
	{
		String brokerId = null;		
		String domainName = null;
		String brokerURL = null;
		String user = null;
		String password = null;
		String view = null;
		
		HashSet<String> _sonicQueues = new HashSet<String>(10);
		
		/**
		 * Lookup is first by id, then by equal URL, domain, view, user and password. Two ids
		 * pointing at the same broker therefore reuse the first entry and pool their queues in it.
		 * A new broker is created and stored under this id only when neither lookup matches. The
		 * second id is never added to the map, so later calls with it repeat the field comparison.
		 */
		public static SonicBroker getInstance(String id, String bURL, String dName, String view, String user, String password)
		{
			SonicBroker currentBroker = null;
 // exact match by ID
			if(_sonicBrokerList.containsKey(id))
			{
				return _sonicBrokerList.get(id);
			}
			else 
			{
 //compare by URL and do other checks
				for(SonicBroker brkr : _sonicBrokerList.values())
				{
					if(	brkr.brokerURL.equals(bURL)	&& 
						brkr.domainName.equals(dName) &&
						brkr.view.equals(view) 	&&
						brkr.user.equals(user) &&
						brkr.password.equals(password) )
					{
						return brkr;
					}
				}
				currentBroker = new SonicBroker();
				currentBroker.brokerId = id;
				currentBroker.domainName = dName;
				currentBroker.brokerURL = bURL;
				currentBroker.user = user;
				currentBroker.password = password;
				currentBroker.view = view;
				_sonicBrokerList.put(id, currentBroker);
			}
			
			return currentBroker;
		}
		
		private void addQueue(String queueName)
		{
			_sonicQueues.add(queueName);
		}
		/**
		 * Connects with a 10 second timeout, gathers the names of all queues on the broker, then
		 * prints a set queue line for every configured name not among them. Any failure while
		 * connecting or listing prints the exception and returns before the report, so a broker
		 * that cannot be reached shows no missing queues.
		 */
		private void _checkSonicQueues() 
		{
			int count = 0;
			ArrayList queueNames = new ArrayList();
			
			try
			{				
				Hashtable env = new Hashtable();
				env.put("ConnectionURLs",			brokerURL);
				env.put("DefaultUser", 		user);
				env.put("DefaultPassword", password);
				
				System.out.println("Connecting to broker : brokerURL : " + brokerURL);
				
	 // Create a JMS connector address using the environment
				JMSConnectorAddress address = new JMSConnectorAddress(env);

				// Create a JMS connector client using the JMS connector address
				JMSConnectorClient connector = new JMSConnectorClient();				
				
	 // establish the connection
				connector.connect(address, 10000L);
				
	 // Create a JMX Proxy 
				ObjectName jmxName 	= new ObjectName( domainName + ".Container1:ID=" + view );
				// The proxy targets the object name built from the domain, a fixed container name
				// and the view; domain D and view V give D.Container1:ID=V.
				IBrokerProxy broker = MQProxyFactory.createBrokerProxy(connector,jmxName);
				
				System.out.println("Connected");
				System.out.println("Getting Queues ....");
				
				ArrayList queues = broker.getQueues(null); 
				int size = queues.size();
				
				System.out.println("Got Queues. Total queues in the broker : " + size);
				
				// collect queue names
				for (int i = 0; i < size; i++){
					// Names are kept in broker order, and the check below is a contains on this
					// list, so matching is exact and case-sensitive.
					queueNames.add(i,((IQueueData)queues.get(i)).getQueueName());					
				}
				
				System.out.println("Got all Queue Names....");
				
			}
			catch( Exception e )
			{
				System.out.println(" CheckQueues - Connection to Sonic Failed with following Exception : " + e);
				return;
			}
			
			
			// check each queue in the sonic mq broker
			System.out.println("Following Queues are not present in Sonic Broker .....");
			for(String jmsName : _sonicQueues)
			{
				if(!queueNames.contains(jmsName)){
					try
					{					
						System.out.println(new StringBuilder(200).append("set queue ")
																 .append(jmsName)
																 .append(" local shared 1200,1400,1000")
																 .toString());		
					}catch(Exception exe)
					{
						System.out.println("Queue : " +  jmsName + " Not Found in BrokerID - " + brokerId);	
					}
				}
			}
		}
		
		private String getDetails()
		{
			return new StringBuilder(200)
			    .append("BrokerURL: ")
			    .append(brokerURL)
				.append(", DomainName: ")
				.append(domainName)
				.append(", View: ")
				.append(view)
				.append(", BrokerID: ")
				.append(brokerId)
				.toString();			    
		}
	}
	
	/**
	 * Returns false when the broker has no usable domain (null, empty or the literal text null) or
	 * when any property lookup throws, for example on a view name shorter than nine characters.
	 * True means the queue name was registered with a SonicBroker.
	 */
	private static boolean checkSonicMQBroker(JMSBroker broker, JNDIEntry queueDestination) 
	{
		try
		{
			String brokerId = broker.getShortName();
			String domainName = broker.getBeanProperty("brokerDomain");			
			String jmsName = queueDestination.getJmsName();			
			SonicBroker bkr = null;
			
			if(domainName == null || domainName.equals("null") || domainName.length() <= 0 )
			{
				return false;
			}
			
			// The URL is passed through resolveReferences before it is compared with other brokers
			// or used to connect.
			String bURL = XMLConfigLoader.getInstance().resolveReferences(broker.getBeanProperty("brokerURL"));
			String dName = broker.getBeanProperty("brokerDomain");
			// The first nine characters of the view name are dropped; the rest becomes the ID in
			// the JMX object name.
			String view = broker.getBeanProperty("brokerViewName").substring(9 );
			String user = broker.getBeanProperty("brokerAdminUserName");
			String password = broker.getBeanProperty("brokerAdminUserPassword");
			bkr = SonicBroker.getInstance(brokerId, bURL, dName, view, user, password);
			
			bkr.addQueue(jmsName);
			
		}catch(Exception ie)
		{
			return false;
		}
		return true;		
	}		
	
	
	/**
	 * Routes one queue destination. Entries without a broker are reported and skipped.
	 * Database-defined brokers are checked only when their virtual server type short name is
	 * SonicBroker. Any other broker type is tried directly as Sonic. Exceptions are printed and do
	 * not stop the scan of the remaining destinations.
	 */
	static void queue(JNDIEntry queueDestination)
	{
		try
		{
			JMSBroker broker = queueDestination.getJmsBroker();
			if(broker == null)
			{
				System.out.println("Broker definition for JNDIEntry :  " 
							+ queueDestination + " not found" );
				return;
			}
			if(broker instanceof JMSBrokerC)
			{
				JMSBrokerC dbBroker = 
							(JMSBrokerC) broker;				
				if("SonicBroker".equals(dbBroker.getVirtualServerType().getShortName()))
				{
					boolean isSonicEntry = checkSonicMQBroker(broker, queueDestination);
					if(!isSonicEntry) {
						System.out.println("Unable to check queue : " + queueDestination.getJndiName() + 
										" jmsName : " + queueDestination.getJmsName () +
										" Broker : " +	broker.getShortName()  + " is not of type SonicMQBroker. " +
										"Please check if the broker is properly defined in config portal / running properly.");
					}
				}
				else
				{
					System.out.println("Skipping check queue : " + 
										queueDestination.getJndiName() + " jmsName : " + queueDestination.getJmsName () +
									" Broker : " +	broker.getShortName() + " is not of type SonicMQBroker or MQSeriesBroker.");
				}
			}
			else
			{
				boolean isSonicEntry = checkSonicMQBroker(broker, queueDestination);
				
				if(!isSonicEntry) {
					System.out.println("Skipping check queue : " + queueDestination.getJndiName() + " jmsName : " +  queueDestination.getJmsName () +
												" Broker : " +	broker.getShortName() +
												" is not of type MQSeriesBroker nor SonicMQBroker. Please check broker defination is properly defined jmsMbean."  );
				}
			}
		}catch(Exception e)
		{
			System.out.println(" Exception in CheckQueues : ");
			e.printStackTrace();			
		}		
	}
				
	
	/**
	 * Turns off persistence notification, cache synchronization and transactional JMS before
	 * opening a session. It then installs a session context for a fixed user and initialises the
	 * JMS database MBean, standalone JMS and the XML mappings. Failures after the flags are set
	 * are only printed, so main goes on with whatever was initialised.
	 */
	public static void setup()
	{		
		 // disable persistence notification
		 PersistenceFactory.getPersistenceMBean().setPersistenceNotificationEnabled(false);
		 
		 // disable cache synchronization
		 PersistenceFactory.getPersistenceMBean().setPersistenceCacheSynchronizationEnabled(false);

		 // disable transactional JMS
		 PersistenceFactory.getPersistenceMBean().setPersistenceTransactionalJMSEnabled(false);	
 
		 try{	
			// setup IdcSessionContext  
			PersistenceFactory.newSession();
		    IdcSessionManager.getInstance().setTransaction(null);

		    // user used for the session
		 	User user = UserFactory.getUser("Integral1@MAIN");		 	
			IdcSessionContext sessContext = IdcSessionManager.getInstance().getSessionContext(user);
			IdcSessionManager.getInstance().setSessionContext(sessContext);
			
			JMSDBMBeanC._getInstance();
			JMSManager.initStandalone();
			new XMLMappingLoaderC().preload();
						
		}catch(Exception e)
		 {
			e.printStackTrace();		 
		 }	 	
	}
}
