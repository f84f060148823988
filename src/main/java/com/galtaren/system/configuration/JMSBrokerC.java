/*
 * Holds the configuration of a JMS broker: the topic naming settings, the topic and queue
 * connection factories, and the topic and queue destinations, on top of the virtual server
 * settings it inherits. Each free-form property block is kept twice, as a raw string field and as
 * a parsed PropertyMap. The bulk setters store the string and parse it into the map. The per-key
 * setters and removers edit the map and then rebuild the string with toString(). Single-key
 * getters read only the map, so the two copies agree only while changes go through these paired
 * methods.
 */
package com.galtaren.system.configuration;

import com.galtaren.jmsx.JMSBroker;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.util.PropertyMap;

/**
 * Broker configuration object. Apart from the property-block pairs and the two fixed multicast and
 * IMTP flags, each member is a plain stored value with no checks or defaults beyond the Java field
 * defaults (null, false, 0).
 */
public class JMSBrokerC extends VirtualServerC implements JMSBroker {
	private String topicPrefix;
	private String topicSeparator;
	private String topicWildcard;
	private String topicConnectionFactory_className;
	private String topicConnectionFactory_userName;
	private String topicConnectionFactory_password;
	private String topicConnectionFactory_jndiName;
	private boolean topicConnectionFactory_reliable;
	private int topicConnectionFactory_poolSize;
	/**
	 * Raw text of the topic factory property block, mirrored by topicConnectionFactory_propsMap
	 * when set through the paired methods.
	 */
	private String topicConnectionFactory_props; 
	private String topicConnectionFactory_initProps; 
	private String queueConnectionFactory_className;
	private String queueConnectionFactory_userName;
	private String queueConnectionFactory_password;
	private String queueConnectionFactory_jndiName;
	private boolean queueConnectionFactory_reliable;
	private int queueConnectionFactory_poolSize;
	private String queueConnectionFactory_props;	
	private String queueConnectionFactory_initProps;
	private String topic_className;
	private String topic_initProps;	
	private String queue_className;
	private String queue_initProps;
	/**
	 * Raw text of the bean property block, mirrored by beanProperties_propsMap.
	 */
	private String beanProperties;

	//internal
	private PropertyMap queueConnectionFactory_initPropsMap = new PropertyMap();
	/**
	 * Parsed mirrors of the raw property strings above, one map per string. Each starts empty
	 * rather than null, so the single-key getters can be called before any properties are set.
	 */
	private PropertyMap topicConnectionFactory_initPropsMap = new PropertyMap();
	private PropertyMap topicConnectionFactory_propsMap = new PropertyMap();
	private PropertyMap queueConnectionFactory_propsMap = new PropertyMap();
	private PropertyMap topic_initPropsMap = new PropertyMap();
	private PropertyMap queue_initPropsMap = new PropertyMap();
	private PropertyMap beanProperties_propsMap = new PropertyMap();
	public static final String SCOPE_TYPE_GLOBAL = "GLOBAL";
	public static final String SCOPE_TYPE_LOCAL = "LOCAL";
	public static final String VIRTUAL_SERVER_TYPE_GLOBAL = "GLOBALVS";

	public JMSBrokerC() {
	
	}
	public String getTopicConnectionFactory_userName() {
		return topicConnectionFactory_userName;
	}
	public String getTopicConnectionFactory_password() {
		return topicConnectionFactory_password;
	}
	public String getQueueConnectionFactory_userName() {
		return queueConnectionFactory_userName;
	}
	public String getQueueConnectionFactory_password() {
		return queueConnectionFactory_password;
	}

	public void setTopicConnectionFactory_userName(
			String topicConnectionFactory_userName) {
		this.topicConnectionFactory_userName = topicConnectionFactory_userName;
	}
	public void setTopicConnectionFactory_password(
			String topicConnectionFactory_password) {
		this.topicConnectionFactory_password = topicConnectionFactory_password;
	}
	public void setQueueConnectionFactory_userName(
			String queueConnectionFactory_userName) {
		this.queueConnectionFactory_userName = queueConnectionFactory_userName;
	}
	public void setQueueConnectionFactory_password(
			String queueConnectionFactory_password) {
		this.queueConnectionFactory_password = queueConnectionFactory_password;
	}
	public void setTopicPrefix(String topicPrefix) {
		this.topicPrefix = topicPrefix;
	}
	public void setTopicSeparator(String topicSeparator) {
		this.topicSeparator = topicSeparator;
	}
	public void setTopicWildcard(String topicWildcard) {
		this.topicWildcard = topicWildcard;
	}
	public void setTopicConnectionFactory_className(String className) {
		this.topicConnectionFactory_className = className;
	}
	public void setTopicConnectionFactory_jndiName(String jndiName) {
		this.topicConnectionFactory_jndiName = jndiName;
	}
	public void setTopicConnectionFactory_reliable(boolean reliable) {
		this.topicConnectionFactory_reliable = reliable;
	}
	public void setTopicConnectionFactory_poolSize(int poolSize) {
		this.topicConnectionFactory_poolSize = poolSize;
	}
	/**
	 * Stores only the raw string and leaves topicConnectionFactory_propsMap untouched. A later
	 * getTopicConnectionFactoryProperty still reads the old map;
	 * setTopicConnectionFactoryProperties updates both copies.
	 */
	public void setTopicConnectionFactory_props(String properties) {
		this.topicConnectionFactory_props = properties;
	}
	public void setQueueConnectionFactory_className(String className) {
		this.queueConnectionFactory_className = className;
	}
	public void setQueueConnectionFactory_jndiName(String jndiName) {
		this.queueConnectionFactory_jndiName = jndiName;
	}
	public void setQueueConnectionFactory_reliable(boolean reliable) {
		this.queueConnectionFactory_reliable = reliable;
	}
	public void setQueueConnectionFactory_poolSize(int poolSize) {
		this.queueConnectionFactory_poolSize = poolSize;
	}
	/**
	 * Like the topic variant, this sets only the string and does not reparse
	 * queueConnectionFactory_propsMap.
	 */
	public void setQueueConnectionFactory_props(String properties) {
		this.queueConnectionFactory_props = properties;
	}
	public void setTopic_className(String className) {
		this.topic_className = className;
	}
	public void setQueue_className(String className) {
		this.queue_className = className;
	}
	public String getTopicPrefix() {
		return topicPrefix;
	}
	public String getTopicSeparator() {
		return topicSeparator;
	}
	public String getTopicWildcard() {
		return topicWildcard;
	}
	public String getTopicConnectionFactory_className() {
		return topicConnectionFactory_className;
	}
	public String getTopicConnectionFactory_jndiName() {
		return topicConnectionFactory_jndiName;
	}
	
	public String getQueueConnectionFactory_props() {
		return queueConnectionFactory_props;
	}
	public int getQueueConnectionFactory_poolSize() {
		return queueConnectionFactory_poolSize;
	}
	public boolean isQueueConnectionFactory_reliable() {
		return queueConnectionFactory_reliable;
	}
	public String getQueueConnectionFactory_jndiName() {
		return queueConnectionFactory_jndiName;
	}
	public String getQueueConnectionFactory_className() {
		return queueConnectionFactory_className;
	}
	public String getTopicConnectionFactory_props() {
		return topicConnectionFactory_props;
	}
	public int getTopicConnectionFactory_poolSize() {
		return topicConnectionFactory_poolSize;
	}
	public boolean isTopicConnectionFactory_reliable() {
		return topicConnectionFactory_reliable;
	}
	public String getTopic_className() {
		return topic_className;
	}
	public String getQueue_className() {
		return queue_className;
	}
	public String getTopicConnectionFactoryProperty(String key) {
		// Reads the parsed map, not the raw string, and casts the result to String.
		return (String) topicConnectionFactory_propsMap.getProperty(key);
	}
	public PropertyMap getTopicConnectionFactoryMap() {
		// Returns the live map held by this object. Edits made directly on it do not refresh
		// topicConnectionFactory_props until one of the per-key setters or removers serializes the
		// map again.
		return topicConnectionFactory_propsMap;
	}
	public String getTopicConnectionFactoryProperties() {
		return topicConnectionFactory_props;
	}
	public void setTopicConnectionFactoryProperties(String properties) {
		// The string is assigned first and then parsed into the existing map through
		// setProperties, so both copies describe the same block after this call.
		topicConnectionFactory_props = properties;
		topicConnectionFactory_propsMap.setProperties(properties);
	}
	public void setTopicConnectionFactoryProperty(String key, String val) {
		// A null value is stored as an empty string. For example,
		// setTopicConnectionFactoryProperty("k", null) puts "k" -> "" into the map.
		if (val == null)
			val = "";
		topicConnectionFactory_propsMap.put(key, val);
		// The raw string is rebuilt from the whole map after each change, so its text follows
		// PropertyMap.toString() and not the text first passed in.
		topicConnectionFactory_props = topicConnectionFactory_propsMap.toString();
	}
	public void removeTopicConnectionFactoryProperty(String key) {
		topicConnectionFactory_propsMap.remove(key);
		// The string is serialized again after removal, so it no longer carries the removed key.
		topicConnectionFactory_props = topicConnectionFactory_propsMap.toString();
	}
	public String getQueueConnectionFactoryProperty(String key) {
		return (String) queueConnectionFactory_propsMap.getProperty(key);
	}
	public String getQueueConnectionFactoryProperties() {
		return queueConnectionFactory_props;
	}
	public PropertyMap getQueueConnectionFactoryMap() {
		return queueConnectionFactory_propsMap;
	}
	public void setQueueConnectionFactoryProperties(String properties) {
		queueConnectionFactory_props = properties;
		queueConnectionFactory_propsMap.setProperties(properties);
	}
	public void setQueueConnectionFactoryProperty(String key, String val) {
		if (val == null)
			val = "";
		queueConnectionFactory_propsMap.put(key, val);
		// Keeps the raw queue factory string in step with the map after the put.
		queueConnectionFactory_props = queueConnectionFactory_propsMap.toString();
	}
	public void removeQueueConnectionFactoryProperty(String key) {
		queueConnectionFactory_propsMap.remove(key);
		queueConnectionFactory_props = queueConnectionFactory_propsMap.toString();
	}
	public String getBeanProperty(String key) {
		return (String) beanProperties_propsMap.getProperty(key);
	}
	public String getBeanProperties() {
		return beanProperties;
	}
	public PropertyMap getBeanPropertiesMap() {
		return beanProperties_propsMap;
	}
	public void setBeanProperties(String properties) {
		// Bean properties use the same pairing: the string is stored and then parsed into
		// beanProperties_propsMap.
		beanProperties = properties;
		beanProperties_propsMap.setProperties(properties);
	}
	public void setBeanProperty(String key, String val) {
		// As with the factory blocks, a null bean property value becomes "".
		if (val == null)
			val = "";
		beanProperties_propsMap.put(key, val);
		beanProperties = beanProperties_propsMap.toString();
	}
	public void removeBeanProperty(String key) {
		beanProperties_propsMap.remove(key);
		beanProperties = beanProperties_propsMap.toString();
	}
	public String getTopicConnectionFactory_initProperty(String key) {
		return (String) topicConnectionFactory_initPropsMap.getProperty(key);
	}
	public String getTopicConnectionFactory_initProperties() {
		return topicConnectionFactory_initProps;
	}
	public PropertyMap getTopicConnectionFactory_initPropsMap() {
		return topicConnectionFactory_initPropsMap;
	}
	public void setTopicConnectionFactory_initProperties(String properties) {
		topicConnectionFactory_initProps = properties;
		topicConnectionFactory_initPropsMap.setProperties(properties);
	}
	public void setTopicConnectionFactory_initProperty(String key, String val) {
		// Unlike the factory and bean property setters, the init-property setters pass val to the
		// map unchanged, with no null-to-empty substitution.
		topicConnectionFactory_initPropsMap.put(key, val);
		topicConnectionFactory_initProps = topicConnectionFactory_initPropsMap.toString();
	}
	public void removeTopicConnectionFactory_initProperty(String key) {
		topicConnectionFactory_initPropsMap.remove(key);
		topicConnectionFactory_initProps = topicConnectionFactory_initPropsMap.toString();
	}
	public String getQueueConnectionFactory_initProperty(String key) {
		return (String) queueConnectionFactory_initPropsMap.getProperty(key);
	}
	public String getQueueConnectionFactory_initProperties() {
		return queueConnectionFactory_initProps;
	}
	public PropertyMap getQueueConnectionFactory_initPropsMap() {
		return queueConnectionFactory_initPropsMap;
	}
	public void setQueueConnectionFactory_initProperties(String properties) {
		queueConnectionFactory_initProps = properties;
		// Replaces the parsed queue factory init map from the given string.
		queueConnectionFactory_initPropsMap.setProperties(properties);
	}
	public void setQueueConnectionFactory_initProperty(String key, String val) {
		// A null val reaches the map as it is here too.
		queueConnectionFactory_initPropsMap.put(key, val);
		queueConnectionFactory_initProps = queueConnectionFactory_initPropsMap.toString();
	}
	public void removeQueueConnectionFactory_initProperty(String key) {
		queueConnectionFactory_initPropsMap.remove(key);
		queueConnectionFactory_initProps = queueConnectionFactory_initPropsMap.toString();
	}
	public String getTopicInitProperty(String key) {
		return (String) topic_initPropsMap.getProperty(key);
	}
	public String getTopicInitProperties() {
		return topic_initProps;
	}
	public PropertyMap getTopicInitPropertiesMap() {
		return topic_initPropsMap;
	}

	public void setTopicInitProperties(String properties) {
		topic_initProps = properties;
		topic_initPropsMap.setProperties(properties);
	}
	public void setTopicInitProperty(String key, String val) {
		// The topic destination init properties follow the same put-then-serialize order as the
		// other blocks.
		topic_initPropsMap.put(key, val);
		topic_initProps = topic_initPropsMap.toString();
	}
	public void removeTopicInitProperty(String key) {
		topic_initPropsMap.remove(key);
		topic_initProps = topic_initPropsMap.toString();
	}
	public String getQueueInitProperty(String key) {
		return (String) queue_initPropsMap.getProperty(key);
	}
	public String getQueueInitProperties() {
		return queue_initProps;
	}
	public PropertyMap getQueueInitPropertiesMap() {
		return queue_initPropsMap;
	}
	public void setQueueInitProperties(String properties) {
		queue_initProps = properties;
		queue_initPropsMap.setProperties(properties);
	}
	public void setQueueInitProperty(String key, String val) {
		// The queue destination init properties also rebuild their string from the map after each
		// put.
		queue_initPropsMap.put(key, val);
		queue_initProps = queue_initPropsMap.toString();
	}
	public void removeQueueInitProperty(String key) {
		queue_initPropsMap.remove(key);
		queue_initProps = queue_initPropsMap.toString();
	}

	
	
	public boolean isMulticastEnabled() {
		// Always reports false; no field backs this flag.
		return false;
	}
	/**
	 * Ignores its argument, so isMulticastEnabled keeps returning false.
	 */
	public void setMulticastEnabled(boolean multicastEnabled) {}
	
	/**
	 * Always reports false; no field backs this flag.
	 */
	public boolean isIMTPEnabled() {
		return false;
	}
	/**
	 * Ignores its argument, so isIMTPEnabled keeps returning false.
	 */
	public void setIMTPEnabled(boolean imtpEnabled) {}
	
}
