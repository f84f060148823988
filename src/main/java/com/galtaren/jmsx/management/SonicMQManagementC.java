/*
 * Manages one Sonic MQ broker over two channels: a JMX connector with a broker proxy for runtime
 * work (queue depths, purging messages), and a config bean factory with a broker bean for
 * configuration (listing, creating and deleting queues). Constructors only record connection
 * details. startManagementConnection() opens both channels and must run first, since the other
 * methods read the connector, brokerProxy and brokerMBean it sets. Several methods log failures
 * and return a fallback such as null, false, 0 or an empty map instead of throwing.
 */
package com.galtaren.jmsx.management;

import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.sonicsw.ma.mgmtapi.config.MgmtException;
import com.sonicsw.mf.jmx.client.JMSConnectorAddress;
import com.sonicsw.mf.jmx.client.JMSConnectorClient;
import com.sonicsw.mq.common.runtime.IQueueData;
import com.sonicsw.mq.mgmtapi.config.IBrokerBean;
import com.sonicsw.mq.mgmtapi.config.IQueuesBean;
import com.sonicsw.mq.mgmtapi.config.MQMgmtBeanFactory;
import com.sonicsw.mq.mgmtapi.runtime.IBrokerProxy;
import com.sonicsw.mq.mgmtapi.runtime.MQProxyFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;

/**
 * Class for managing a Sonic MQ instance. Utilizes the Sonic MQ JMX API. 
 * To use this class, you must first call startManagementConnection().
 *
 */
public class SonicMQManagementC  implements MQManagement {

	/**
	 * Set by startManagementConnection(); until then it is null, so stopManagementConnection()
	 * fails and returns false.
	 */
	private JMSConnectorClient connector = null;
	/**
	 * Runtime proxy used by the queue-depth and purge methods; null until a successful start.
	 */
	private IBrokerProxy brokerProxy = null;
	/**
	 * Becomes true only when both the connector and the broker proxy were obtained.
	 */
	private boolean isManagementConnectionActive=false;

	private static Log log = LogFactory.getLog(SonicMQManagementC.class);

	private JMSBroker broker=null;

	private String brokerURL;
	private String domain;
	private String container;
	private String brokerID;
	private String adminUser;
	private String adminPwd;
	private int connectTimeOut = 60000;  //passed into JMSConnectorClient.connect(), controlling connection initialization timeout to domain manager.

	/**
	 * Config bean factory, connected in startManagementConnection() and committed after queue
	 * creation or through commit().
	 */
	private MQMgmtBeanFactory domainMBean = new MQMgmtBeanFactory();
	/**
	 * Bean for "/Brokers/<brokerID>", the source of the queue configuration read and changed by
	 * getQueueInfo(), checkQueue() and deleteQueue().
	 */
	private IBrokerBean brokerMBean;


	/**
	 * Used when JMSBroker object has been loaded dynamically (such as by a config).
	 * Broker properties + additional bean property keys are needed.
	 */
	public SonicMQManagementC(JMSBroker _broker)
	{
		this.broker = _broker;

		brokerURL = broker.getBeanProperty("brokerURL");
		adminUser = broker.getBeanProperty("brokerAdminUserName");
		adminPwd = broker.getBeanProperty("brokerAdminUserPassword");
		domain = broker.getBeanProperty("brokerDomain");
		brokerID = getBrokerID(broker);
		container = broker.getBeanProperty("brokerContainer");
		// A null or empty container property falls back to "Container1".
		container = container != null && ! "".equals(container) ? container: "Container1";
	}



	/**
	 * Used when the broker details are supplied directly.
	 */
	public SonicMQManagementC(String _brokerURL, String _adminusr, String _adminPwd,
			String _domain, String _container, String _brokerID)
	{
		brokerURL = _brokerURL;
		domain = _domain;
		container = _container;
		brokerID = _brokerID;
		adminUser = _adminusr;
		adminPwd = _adminPwd;
	}

/**
 * Same as the six-argument constructor, but also replaces the 60000 ms connect timeout.
 */
public SonicMQManagementC(String _brokerURL, String _adminusr, String _adminPwd,
        String _domain, String _container, String _brokerID, int _connectTimeOut)
    {
        brokerURL = _brokerURL;
        domain = _domain;
        container = _container;
        brokerID = _brokerID;
        adminUser = _adminusr;
        adminPwd = _adminPwd;
        connectTimeOut = _connectTimeOut;
    }    
	
	/**
	 * Needed prior to use of this JMX class.
	 * @return true if the management connection is active
	 */
	public boolean startManagementConnection() {
		// Order matters: the connector must exist before getBrokerProxy() uses it. The result
		// depends only on the connector and proxy, so a failure in the bean-factory steps is
		// logged but does not by itself make this return false.
		try {
			connector = getConnector();
			domainMBean.connect(domain, brokerURL, adminUser, adminPwd);
			brokerMBean = domainMBean.getBrokerBean("/Brokers/"+brokerID);

		} catch (Exception e) {
			log.error("Error connecting to Broker : "+brokerURL,e);
		}

		if (connector != null) {
			brokerProxy = getBrokerProxy();
			if (brokerProxy != null) {
				isManagementConnectionActive = true;
			}
		}

		return isManagementConnectionActive;

	}

	public boolean stopManagementConnection() {
		try {
			// Before a start, connector is null; the resulting NullPointerException is caught,
			// logged and reported as false.
			connector.disconnect();
			isManagementConnectionActive = false;
		} catch (Exception e) {
			log.error("Disconnect Failed.", e);
			return false;
		}
		return true;
	}

	private JMSConnectorClient getConnector() throws Exception
	{
		// prepare connection parameters
		Hashtable env = new Hashtable();
		// These keys give the broker URL and admin credentials to the JMX connector address.
		env.put("ConnectionURLs", brokerURL);
		env.put("DefaultUser", adminUser);
		env.put("DefaultPassword", adminPwd);

		JMSConnectorAddress address = new JMSConnectorAddress( env );
		// make new connector client
		JMSConnectorClient connector = new JMSConnectorClient();

		// connect to MQ server, wait for 1 minute

		connector.connect(address, connectTimeOut);


		return connector;
	}

	/**
	 * Takes the last path segment of the brokerViewName property, defaulting to
	 * "/Brokers/Broker1". That default gives "Broker1". A value with no slash is returned whole,
	 * because lastIndexOf gives -1 and the substring starts at 0.
	 */
	private String getBrokerID(JMSBroker broker) {
		String brokerView = broker.getBeanProperty("brokerViewName");
		brokerView = brokerView == null ? "/Brokers/Broker1" : brokerView;
		return brokerView.substring(brokerView.lastIndexOf('/') + 1);
	}
	
	public IBrokerProxy getBrokerProxy() {
		try {
			// Builds a JMX name such as "Domain1.Container1:ID=Broker1" from domain "Domain1",
			// container "Container1" and brokerID "Broker1".
			String objStr=new StringBuilder(100).append(domain).append('.').append(container).append(":ID=").append(brokerID).toString();
			log.info("Tying to Connect : "+objStr);
			ObjectName jmxName = new ObjectName(objStr);

			return MQProxyFactory.createBrokerProxy(connector,jmxName);

		} catch (Exception e) {
			log.error("Unable to get broker Proxy ",e);
			// A malformed name or a proxy failure yields null, which leaves
			// isManagementConnectionActive false in startManagementConnection().
			return null;
		}

	}

	@Override
	public Map<String, QueueInfo> getQueueInfo() {
		// On any failure, including brokerMBean still being null, the error is logged and the
		// entries added so far are returned, possibly none.
		Map<String, QueueInfo> map = new ConcurrentHashMap<String, QueueInfo>(50);
		try {
			IQueuesBean.IQueuesSetType queues = brokerMBean.getQueuesBean().getQueues();
			Collection<String> names = queues.getKeyNames();
			for (String name : names) {
				map.put(name, new QueueInfoC(queues.getQueue(name)));
			}
		} catch (Exception e) {
			log.error("Error getting QueueInfo.",e);
		}
		return map;
	}
	
	@Override
	public QueueInfo checkQueue(final String jmsName, final boolean createQueue) {
		// Any failure outside the inner lookup, such as brokerMBean being null, is logged and
		// gives a null result.
		try {

			IQueuesBean.IQueuesSetType queues = brokerMBean.getQueuesBean().getQueues();
			
			IQueuesBean.IQueueAttributes queue;
			try {
				queue = queues.getQueue(jmsName);
				log.error(new StringBuilder(40).append("Queue : ").append(jmsName).append(" already exists").toString());
			} catch (MgmtException e) {
				log.warn(new StringBuilder(20).append(jmsName).append(" doesn't exist. Creating it.").toString());
				queue = queues.createQueue();
				queue.setQueueName(jmsName);
				queue.setQueueMaxSize(1000);
				queue.setReadExclusive(false);
				queue.setGlobal(false);

				queues.addQueue(jmsName, queue);
				domainMBean.commit();
			}

			// Re-read after a possible add and wrapped, so a newly created queue reports access
			// "local" and exclusivity "shared".
			queue = queues.getQueue(jmsName);
			return new QueueInfoC(queue);
		} catch (Exception e) {
			log.error("Error in Creating the queue...");
		}
		return null;
	}
	
	public QueueInfo checkQueue(final JNDIEntry jndi,final boolean createQueue) {
		// Delegates with the entry's JMS name.
		return checkQueue(jndi.getJmsName(), createQueue);
	}
	
	@Override
	public Map<String, Integer> getQueueDepth() {

		// Not guarded: before a successful start brokerProxy is null, and this throws
		// NullPointerException to the caller.
		Collection<IQueueData> cl = brokerProxy.getQueues(null);
		Map<String, Integer> map = new ConcurrentHashMap<String, Integer>(10);
		// A null collection gives an empty map. Entries are keyed by queue name, so a repeated
		// name keeps the last count.
		if (cl == null) {
			log.error("brokerProxy.getQueues() returned null !!!. Check if the broker "+brokerURL+" has queues defined.");
			return map;
		}

		for (IQueueData queue: cl)
			map.put(queue.getQueueName(), queue.getMessageCount());
		return map;
	}

	@Override
	public int getQueueDepth(String queueName) {

		Collection<IQueueData> cl = brokerProxy.getQueues(queueName);
		// A missing queue and an empty queue both give 0, so callers cannot tell them apart by the
		// result.
		if (cl == null || cl.size() == 0) {
			log.error("Check if the broker "+brokerURL+" has queue : "+queueName+" defined.");
			return 0;
		}

		// Only the first returned entry's message count is used.
		for (IQueueData queue: cl)
			return queue.getMessageCount();
		return 0;
	}
	
	public int getQueueDepth(JNDIEntry jndi) {
		return getQueueDepth(jndi.getJmsName());
	}


	@Override
	public boolean deleteQueueMessages(String queueName) {
		// The proxy takes a list of names, so the single name is wrapped in one.
		ArrayList queues = new ArrayList();
		try {
			queues.add(queueName);
			brokerProxy.deleteQueueMessages(queues);
		} catch (Exception e) {
			log.error("Unable to delete messages from Queue : "+queueName+" Broker : "+brokerID);
			return false;
		}
		return true;
	}

	public void deleteQueue(String queueName) {
		try {
			IQueuesBean.IQueuesSetType queues = brokerMBean.getQueuesBean().getQueues();
			// Unlike checkQueue(), no commit is made here; commit() is the public way to commit
			// the bean factory.
			try {
				queues.deleteQueue(queueName);
			} catch (MgmtException e) {
				log.error(new StringBuilder(40).append("Error deleting Queue : ").append(queueName).toString(), e);
			}
		} catch (Exception e) {
			log.error(new StringBuilder(40).append("Exception : Error deleting queue ").append(queueName).toString(), e);
		}
	}
	
	public void commit() throws MgmtException {
		// MgmtException propagates to the caller instead of being logged.
		this.domainMBean.commit();
	}

}
