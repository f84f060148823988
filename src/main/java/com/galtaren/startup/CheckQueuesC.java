/*
 * Confirms at startup that every queue destination in the JMS MBean's list exists on its broker,
 * for both SonicMQ and IBM MQ brokers. startup sends each queue entry through queue(), which calls
 * checkMQSeriesBroker or checkSonicMQBroker to add the queue name to a per-broker record (MQBroker
 * or SonicBroker) kept in static maps. Each record then connects once and checks all of its
 * collected names. A missing queue or a missing broker definition clears a static flag that
 * startup reads at the end: a Sonic failure exits the JVM, while an MQ failure only prints a
 * message. The maps and flags are static and the code never resets them, so they carry over across
 * repeated startup or main calls in one JVM.
 */
package com.galtaren.startup;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.XMLConfigLoader;
import com.galtaren.system.runtime.StartupTask;
import com.sonicsw.mf.jmx.client.JMSConnectorAddress;
import com.sonicsw.mf.jmx.client.JMSConnectorClient;
import com.sonicsw.mq.common.runtime.IQueueData;
import com.sonicsw.mq.mgmtapi.runtime.IBrokerProxy;
import com.sonicsw.mq.mgmtapi.runtime.MQProxyFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;

/**
 * <code>CheckQueuesC</code> is a startupTask implementation can could be added in the 
 * tasks to be executed at startup.
 * This would be useful to confirm that the queues are intact - in case system has restarted. 
 * Checks for queues for both SonicMQ and MQSeries brokers, logs the 
 * details for queues which have not been found on the broker.
 */
public class CheckQueuesC implements StartupTask 
{
	
	/**
	 * Supplies the destination list that startup and main scan for queue entries.
	 */
	private static JMSMBeanC _mbean = JMSMBeanC.getInstance();
	/**
	 * Broker records keyed by broker short name; each record holds a set, so a queue name listed
	 * twice for the same broker is checked once.
	 */
	private static ConcurrentHashMap<String, SonicBroker> _sonicBrokerList = new ConcurrentHashMap<String, SonicBroker>(10);
	private static ConcurrentHashMap<String, MQBroker> _mqBrokerList = new ConcurrentHashMap<String, MQBroker>(10);
	
	/**
	 * Both flags start true and are only ever set to false; startup and main treat any false flag
	 * as a failed check.
	 */
	private static boolean checkSonicMQFlag =true;
	private static boolean checkMQSeriesFlag =true;
	
	protected static Log log = LogFactory.getLog(CheckQueuesC.class);
	
	/**
	 * Start executing the startup task
	 *
	 * @param aName  name of the task
	 * @param args   paramters to the task
	 * @return String response
	 */
	public String startup(String aName, Hashtable args)
	{

		// This value is returned only when both flags are still true; every failure path returns
		// null.
		String result = "System Startup";
	
		// All queues must be registered before the check loops below run, because those loops read
		// only what queue() has put into the two maps.
		for(JNDIEntry queueEle : _mbean.getDestinationList() ) {
			if(queueEle.isQueueEntry()) {
				queue(queueEle);
			}
		}
		// Each record makes its own connection, and a connection failure is only logged.
		for(Map.Entry<String,SonicBroker> sonicEntry : _sonicBrokerList.entrySet()) {
				sonicEntry.getValue()._checkSonicQueues();
		}

		for(Map.Entry<String,MQBroker> mqEntry : _mqBrokerList.entrySet()) {
				mqEntry.getValue()._checkMQQueues();
		}		
		
		if(checkSonicMQFlag && checkMQSeriesFlag ) return result;
		// The Sonic flag is tested first, so when both flags are false (for example, after a
		// missing broker definition) the exit path is taken.
		if(!checkSonicMQFlag) {
			System.out.println("## The queues listed above have not been found on the SonicMQ server"+
			" So Shutting down the server.##\n"+
			"## Please create the queues and restart the server!! ##");
			// System.exit runs on a separate thread, so this method still returns null to its
			// caller while the JVM shuts down.
			new Thread() {
				 public void run() {
					 System.exit(-1);					
				 } 
			}.start();
			return null;
		}
		// An MQ-only failure prints a message and returns null but leaves the process running.
		if(!checkMQSeriesFlag) {
			System.out.println("## The queues listed above have not been found on IBM MQSeries server.");
			return null;	
		}	

		return null;

	}

	
	/**
	 * Used For unit testing.
	 * Usage: java com.galtaren.startup.CheckQueuesC 
	 *
	 */
	public static void main(String[] args)
	{

		CheckQueuesC t = new CheckQueuesC();
	
		for(JNDIEntry queueEle : _mbean.getDestinationList() ) {
			if(queueEle.isQueueEntry()) {
				queue(queueEle);
			}
		}
		for(Map.Entry<String,SonicBroker> sonicEntry : _sonicBrokerList.entrySet()) {
				sonicEntry.getValue()._checkSonicQueues();
		}

		for(Map.Entry<String,MQBroker> mqEntry : _mqBrokerList.entrySet()) {
				mqEntry.getValue()._checkMQQueues();
		}		
				
		// Both branches end with System.exit(-1); only the printed message differs.
		if(checkSonicMQFlag && checkMQSeriesFlag ) {
			System.out.println("Sucessful CheckQueues");
			System.exit(-1);
		} else {
			System.out.println("## The queues listed above have not been found on the JMS server" +
			" So Shutting down the server.##\n"+
			"## Please create the queues and restart the server!! ##");
			System.exit(-1);			
		}
		
	}
	
	
	/**
	 * Returns true only when the broker has a queueManager property that is non-empty and not the
	 * literal text "null". Any exception, such as a non-numeric port making parseInt throw, is
	 * swallowed and gives false.
	 */
	private static boolean checkMQSeriesBroker(JMSBroker broker, JNDIEntry queueDestination) {
		boolean result = false;
		try {
			String brokerId = broker.getShortName();
			String queueManager = broker.getBeanProperty("queueManager");
			String jmsName=queueDestination.getJmsName();			
			MQBroker bkr =null;
			if(queueManager != null && !queueManager.equals("null") && queueManager.length() > 0) {
					
				String hostname = broker.getBeanProperty("hostName");
				int port = Integer.parseInt(broker.getBeanProperty("port"));
				String channel = broker.getQueueConnectionFactoryProperty("channel");
				
				// May return an existing record with the same id or the same connection settings,
				// so the queue joins that record's set.
				bkr = MQBroker.getInstance(brokerId, queueManager, hostname, port, channel);
				bkr.addQueue(jmsName);
				
				result = true;
			}
			
		} catch (Exception e) {
			//ignore
		}
		return result;
	}
	
	
	/**
	 * Returns true only when brokerDomain is non-empty and not the literal "null". Failures while
	 * reading properties, including a view name too short to cut, are swallowed and give false.
	 */
	private static boolean checkSonicMQBroker(JMSBroker broker, JNDIEntry queueDestination) {
		boolean result = false;
		try {
			String brokerId = broker.getShortName();
			String domainName = broker.getBeanProperty("brokerDomain");			
			String jmsName=queueDestination.getJmsName();
			
			SonicBroker bkr =null;
			
			if(domainName != null && !domainName.equals("null") && domainName.length() > 0) {
					
				// Get the details
				String bURL = XMLConfigLoader.getInstance().resolveReferences(broker.getBeanProperty("brokerURL"));
				String dName = broker.getBeanProperty("brokerDomain");
				// Drops the first nine characters of the configured view name; a shorter value
				// throws, which the catch below turns into false.
				String view = broker.getBeanProperty("brokerViewName").substring(9);
				String user = broker.getBeanProperty("brokerAdminUserName");
				String password = broker.getBeanProperty("brokerAdminUserPassword");
				
				bkr = SonicBroker.getInstance(brokerId, bURL, dName, view, user, password);
				bkr.addQueue(jmsName);
				
				result = true;
			} 
			
		} catch (Exception ie) {
			//ignore
		}
		return result;
	}
	
	/**
	 * Registers the queue with its broker so that it is checked later.
	 * @param queueDestination
	 */
	private static void queue(JNDIEntry queueDestination) {
			
					
		try{
			
			JMSBroker broker = queueDestination.getJmsBroker();
			// Clearing both flags makes startup take the Sonic exit path, even though no broker
			// was contacted.
			if( broker == null) {
				checkSonicMQFlag = false;
				checkMQSeriesFlag = false;
				log.fatal("Broker definition for JNDIEntry :  "+queueDestination+" not found");
				return;
			} 
			// A JMSBrokerC is routed by its declared server type; any other broker is probed as MQ
			// first and then as Sonic.
			if(broker instanceof JMSBrokerC ) {
				JMSBrokerC dbBroker = ((JMSBrokerC)broker);
				if("MQSeriesBroker".equals(dbBroker.getVirtualServerType().getShortName())){
					
					boolean isMQSeriesEntry = checkMQSeriesBroker(broker, queueDestination );
	
					if(!isMQSeriesEntry) {
						log.error("Unable to check queue : "+queueDestination.getJndiName()+" jmsName : "+queueDestination.getJmsName()+
						" Broker : "+broker.getShortName()+" is not of type MQSeriesBroker. Please check if the broker is properly defined " +
								"in config portal / running properly.");
					} 
					
				} else if ("SonicBroker".equals(dbBroker.getVirtualServerType().getShortName())) {
					
					boolean isSonicEntry = checkSonicMQBroker(broker, queueDestination );
	
					if(!isSonicEntry) {
						log.error("Unable to check queue : "+queueDestination.getJndiName()+" jmsName : "+queueDestination.getJmsName()+
						" Broker : "+broker.getShortName()+" is not of type SonicMQBroker. Please check if the broker is properly defined in config portal / running properly.");
					} 
				
				} else {
					log.warn("Skipping check queue : "+queueDestination.getJndiName()+" jmsName : "+queueDestination.getJmsName()+
							" Broker : "+broker.getShortName()+" is not of type SonicMQBroker or MQSeriesBroker.");
				}
			} else {
			

				// A broker that has both a queueManager and a brokerDomain is registered only as
				// MQ, because the Sonic probe runs only after the MQ probe fails.
				boolean isMQSeriesEntry = checkMQSeriesBroker(broker, queueDestination );

				if(!isMQSeriesEntry) {
				
					boolean isSonicEntry = checkSonicMQBroker(broker, queueDestination );
	
					if(!isSonicEntry) {
						log.error("Skipping check queue : "+queueDestination.getJndiName()+" jmsName : "+queueDestination.getJmsName()+
						" Broker : "+broker.getShortName()+" is not of type MQSeriesBroker nor SonicMQBroker."+
						" Please check broker defination is properly defined jmsMbean.");
					} 
				}
			}
		} catch (Exception e) {
			log.error(" Exception in CheckQueues : "+e);
			e.printStackTrace();
		}
	}
	
	static class MQBroker {
		
		String brokerId = null;
		String mqQueueManager = null;
		String hostName = null;
		int port ;
		String channel = null;
		HashSet<String> _mqQueues = new HashSet<String>(10);
		
		/**
		 * Looks up a record first by id, then by matching queue manager, host, port and channel.
		 * If ids "A" and "B" share the same settings, "B" gets A's record, which keeps the id "A",
		 * and only "A" is stored in the map.
		 */
		public static MQBroker getInstance(String id, String qManager, String host, int port, String channel) {
			
			// Check whether an MQBroker by the same id already exists
			if(_mqBrokerList.containsKey(id)) {
				return _mqBrokerList.get(id);
			}
			//Check whether another MQBroker with same queue manager, host, port and channel exists
			for(MQBroker brkr : _mqBrokerList.values()) {
				if(brkr.mqQueueManager.equals(qManager) && brkr.hostName.equals(host) 
						&& brkr.port == port && brkr.channel.equals(channel)) {
					return brkr;
				}
			}
			MQBroker brk = new MQBroker();
			brk.brokerId = id;
			brk.mqQueueManager = qManager;
			brk.hostName = host;
			brk.port = port;
			brk.channel = channel;
			
			_mqBrokerList.put(id,brk);
			
			return brk;
			
		}
		
		private void addQueue(String queueName) {
			_mqQueues.add(queueName);
		}
		/**
		 * MQEnvironment fields are process-wide, so they are set just before the queue manager is
		 * built from them. If the connection fails, the method logs and returns without clearing
		 * the flag, so an unreachable broker does not count as a missing queue.
		 */
		private void _checkMQQueues() {
			MQQueueManager qMgr = null;
			try{
				MQEnvironment.hostname = hostName;
				MQEnvironment.port = port;			
				MQEnvironment.channel = channel;					
				qMgr = new MQQueueManager(mqQueueManager);
			} catch( MQException e) {
				log.error(" CheckQueues - Connection to MQSeries "+getDetails()+" Failed with following Exception : "+e);
				return;
			}	
			
			
			for(String jmsName : _mqQueues) {
				
				try{
					// 32 = MQOO_INQUIRE
					qMgr.accessQueue( jmsName, 32);
				} catch (Exception e) {
					// Any exception from accessQueue is treated as the queue being absent.
					checkMQSeriesFlag = false;
					log.fatal( "Queue : "+jmsName+" Not Found in BrokerID - "+brokerId);
				}
			}
	
		}
		/**
		 * Used only in the connection-failure log message.
		 */
		private String getDetails() {			
			StringBuilder strbuf = new StringBuilder(200);
			strbuf.append("HostName: ").append(hostName).
			append(", Port: ").append(port).
			append(", Channel: ").append(channel).
			append(", BrokerID: ").append(brokerId).
			append(", QueueManager: ").append(mqQueueManager);
			
			return strbuf.toString();
		}		
		
	}
	
	
	
	static class SonicBroker {
		
		String brokerId = null;
		String domainName = null;
		String brokerURL = null;
		String user = null;
		String password = null;
		String view = null;
		
		HashSet<String> _sonicQueues = new HashSet<String>(10);
		
		/**
		 * Matches by id, then by URL, domain, view, user and password; a new record is stored
		 * under the id given here.
		 */
		public static SonicBroker getInstance(String id, String bURL, String dName, String view, String user, String password) {
			
			// Check whether a sonic broker by the same id already exists
			if(_sonicBrokerList.containsKey(id)) {
				return _sonicBrokerList.get(id);
			}
			//Check whether the another sonic broker with same url, domain etc. exists
			for(SonicBroker brkr : _sonicBrokerList.values()) {
				if(brkr.brokerURL.equals(bURL) && brkr.domainName.equals(dName) 
						&& brkr.view.equals(view) && brkr.user.equals(user) 
						&& brkr.password.equals(password)) {
					return brkr;
				}
			}
			SonicBroker bkr = new SonicBroker();
			bkr.brokerId = id;
			bkr.domainName = dName;
			bkr.brokerURL = bURL;
			bkr.user = user;
			bkr.password = password;
			bkr.view = view;
			
			_sonicBrokerList.put(id,bkr);
			
			return bkr;
			
		}
		private void addQueue(String queueName) {
			_sonicQueues.add(queueName);
		}
		
		/**
		 * Fetches every queue name once over a JMX connector with a 10000 ms connect timeout. As
		 * with MQ, a connection or lookup failure returns without clearing the flag.
		 */
		private void _checkSonicQueues() {
			
			// First Get list of queues
			ArrayList queueNames = new ArrayList();
			try {
				Hashtable env = new Hashtable();
				env.put( "ConnectionURLs", brokerURL );
				env.put( "DefaultUser", user );
				env.put( "DefaultPassword", password );
				JMSConnectorAddress address = new JMSConnectorAddress( env );
				JMSConnectorClient connector = new JMSConnectorClient();
				connector.connect(address, 10000);
				// The MBean name is built from the domain and view, for example domain "D" and
				// view "V" give "D.Container1:ID=V".
				ObjectName jmxName = new ObjectName( domainName+".Container1:ID="+view);
				IBrokerProxy broker = MQProxyFactory.createBrokerProxy( connector, jmxName );
				ArrayList queues = broker.getQueues(null);
				int size = queues.size();
				for (int i=0; i<size; i++){
					queueNames.add(i, ((IQueueData)queues.get(i)).getQueueName());
				}
			} catch (Exception e) {
				log.error(" CheckQueues - Connection to Sonic Failed with following Exception : "+e);
				return;
			}
			
			// Search for queue
			for(String jmsName : _sonicQueues) {
				// Uses an exact, case-sensitive string match against the names the broker
				// returned.
				if(!queueNames.contains(jmsName)) {
					checkSonicMQFlag = false;
					log.fatal( "Queue : "+jmsName+" Not Found in BrokerID - "+brokerId+" Details : "+getDetails());
				}
			}
		}
		
		/**
		 * Unlike the MQ version, leaves the user and password out of the logged details.
		 */
		private String getDetails() {
			
			StringBuilder strbuf = new StringBuilder(200);
			strbuf.append("BrokerURL: ").append(brokerURL).
			append(", DomainName: ").append(domainName).
			append(", View: ").append(view).
			append(", BrokerID: ").append(brokerId);
			
			return strbuf.toString();
		}
	}
}
