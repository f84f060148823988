package com.galtaren.jmsx.xml;

import com.galtaren.jmsx.JMSBroker;
import com.galtaren.persistence.NamedEntityC;

import electric.xml.Element;
import electric.xml.Elements;

import java.util.HashMap;
import java.util.Map;

/**
 * A JMS broker read from a Broker element of the JMS configuration document (JMSMBean.xml):
 * <pre>
 * &lt;Broker id="name"&gt;
 *   &lt;beanProperties&gt;&lt;brokerURL&gt;...&lt;/brokerURL&gt;...&lt;/beanProperties&gt;
 *   &lt;TopicConnectionFactory&gt;&lt;JNDIName/&gt;&lt;UserName/&gt;&lt;Password/&gt;&lt;reliable/&gt;&lt;beanProperties/&gt;&lt;init/&gt;&lt;/TopicConnectionFactory&gt;
 *   &lt;QueueConnectionFactory&gt;...&lt;/QueueConnectionFactory&gt;
 *   &lt;TopicSeparator/&gt;&lt;TopicWildcard/&gt;
 * &lt;/Broker&gt;
 * </pre>
 * The init properties are keyed by element name, "~" and their type attribute, as the loader
 * stores them in the database.
 */
public class JMSXMLBrokerC extends NamedEntityC implements JMSBroker {

	private final String topicConnectionFactoryJndiName;
	private final String queueConnectionFactoryJndiName;
	private final String topicConnectionFactoryUserName;
	private final String topicConnectionFactoryPassword;
	private final String queueConnectionFactoryUserName;
	private final String queueConnectionFactoryPassword;
	private final boolean topicConnectionFactoryReliable;
	private final boolean queueConnectionFactoryReliable;
	private final String topicSeparator;
	private final String topicWildcard;
	private final Map<String, String> beanProperties = new HashMap<String, String>();
	private final Map<String, String> queueConnectionFactoryProperties = new HashMap<String, String>();
	private final Map<String, String> topicConnectionFactoryInitProperties = new HashMap<String, String>();
	private final Map<String, String> queueConnectionFactoryInitProperties = new HashMap<String, String>();

	/**
	 * Any factory, separator or wildcard element may be absent. Its strings then stay null, its
	 * reliable flag stays false and its property maps stay empty.
	 */
	public JMSXMLBrokerC(Element broker) {
		setShortName(broker.getAttribute("id"));
		readProperties(broker.getElement("beanProperties"), beanProperties, false);
		Element tcf = broker.getElement("TopicConnectionFactory");
		Element qcf = broker.getElement("QueueConnectionFactory");
		topicConnectionFactoryJndiName = text(tcf, "JNDIName");
		topicConnectionFactoryUserName = text(tcf, "UserName");
		topicConnectionFactoryPassword = text(tcf, "Password");
		// Only the text true, in any letter case, sets the flag. A missing, empty or other value
		// gives false.
		topicConnectionFactoryReliable = "true".equalsIgnoreCase(text(tcf, "reliable"));
		queueConnectionFactoryJndiName = text(qcf, "JNDIName");
		queueConnectionFactoryUserName = text(qcf, "UserName");
		queueConnectionFactoryPassword = text(qcf, "Password");
		queueConnectionFactoryReliable = "true".equalsIgnoreCase(text(qcf, "reliable"));
		// Init children are stored under typed keys. The queue factory's beanProperties below use
		// plain element names.
		if (tcf != null) {
			readProperties(tcf.getElement("init"), topicConnectionFactoryInitProperties, true);
		}
		if (qcf != null) {
			readProperties(qcf.getElement("beanProperties"), queueConnectionFactoryProperties, false);
			readProperties(qcf.getElement("init"), queueConnectionFactoryInitProperties, true);
		}
		topicSeparator = text(broker, "TopicSeparator");
		topicWildcard = text(broker, "TopicWildcard");
	}

	/**
	 * Returns null when the parent or the named child is missing. Otherwise it returns the child's
	 * trimmed text, so an empty element gives an empty string, not null.
	 */
	private static String text(Element parent, String name) {
		if (parent == null || parent.getElement(name) == null) {
			return null;
		}
		return parent.getElement(name).getString().trim();
	}

	/**
	 * Each child element becomes one entry, and a repeated key keeps the last value. When typed,
	 * the key is the name, "~" and the type attribute, so <poolSize type="int">5</poolSize> is
	 * stored as poolSize~int mapped to 5.
	 */
	private static void readProperties(Element parent, Map<String, String> map, boolean typed) {
		if (parent == null) {
			return;
		}
		for (Elements elements = parent.getElements(); elements.hasMoreElements(); ) {
			Element e = elements.next();
			map.put(typed ? e.getName() + '~' + e.getAttribute("type") : e.getName(), e.getString().trim());
		}
	}

	public String getTopicConnectionFactory_jndiName() {
		return topicConnectionFactoryJndiName;
	}

	public String getQueueConnectionFactory_jndiName() {
		return queueConnectionFactoryJndiName;
	}

	public String getTopicConnectionFactory_userName() {
		return topicConnectionFactoryUserName;
	}

	public String getTopicConnectionFactory_password() {
		return topicConnectionFactoryPassword;
	}

	public String getQueueConnectionFactory_userName() {
		return queueConnectionFactoryUserName;
	}

	public String getQueueConnectionFactory_password() {
		return queueConnectionFactoryPassword;
	}

	public boolean isTopicConnectionFactory_reliable() {
		return topicConnectionFactoryReliable;
	}

	public boolean isQueueConnectionFactory_reliable() {
		return queueConnectionFactoryReliable;
	}

	public String getTopicSeparator() {
		return topicSeparator;
	}

	public String getTopicWildcard() {
		return topicWildcard;
	}

	public String getQueueConnectionFactoryProperty(String key) {
		return queueConnectionFactoryProperties.get(key);
	}

	public String getBeanProperty(String key) {
		return beanProperties.get(key);
	}

	/**
	 * The key must carry the type suffix, as in poolSize~int. The bare element name finds nothing
	 * here.
	 */
	public String getTopicConnectionFactory_initProperty(String key) {
		return topicConnectionFactoryInitProperties.get(key);
	}

	public String getQueueConnectionFactory_initProperty(String key) {
		return queueConnectionFactoryInitProperties.get(key);
	}
}
