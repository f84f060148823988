/*
 * Persistent entity that binds a JNDI name to a JMS destination name, marked as either a queue or
 * a topic, together with its time to live, priority, delivery mode and a discardable flag. The
 * virtual server and the JMS broker are held in EclipseLink ValueHolderInterface wrappers, so the
 * typed getters and setters go through getValue and setValue. A free-form property block is kept
 * both as a string and as a PropertyMap, in the same way as the broker configuration.
 * toString(char) flattens the entry into one delimited record.
 */
package com.galtaren.system.configuration;

import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.persistence.EntityC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.util.PropertyMap;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class JNDIEntryC extends EntityC implements JNDIEntry{
	private String jmsName;
	private boolean queueEntry;
	private String monitorEntry;
	private long timeToLive;
	private String jndiName;
	private boolean discardable = false;
	private int priority;//Default: 0
	private int deliveryMode = 1;//1(Not Persistent) / 2(Persistent)
	/**
	 * The value holder is created in the constructor, while jmsBroker's holder is created at its
	 * declaration. Either way the getters can call getValue without a null check on the holder
	 * itself.
	 */
	private ValueHolderInterface virtualServer;
	private String serverGroup;
	private String scope;
	private PropertyMap propertyMap = new PropertyMap();
	private String properties;
	private ValueHolderInterface jmsBroker = new ValueHolder();
	public static final String SCOPE_TYPE_GLOBAL = "GLOBAL";
	public static final String SCOPE_TYPE_LOCAL = "LOCAL";
	public static final String VIRTUAL_SERVER_TYPE_GLOBAL = "GLOBALVS";

	public JNDIEntryC() {
		virtualServer =new ValueHolder();
	}
	
	/**
	 * @return the scope
	 */
	public String getScope() {
		return scope;
	}
	/**
	 * @param scope the scope to set
	 */
	public void setScope(String scope) {
		this.scope = scope;
	}
	/**
	 * @return the serverGroup
	 */
	public String getServerGroup() {
		return serverGroup;
	}
	/**
	 * @param serverGroup the serverGroup to set
	 */
	public void setServerGroup(String serverGroup) {
		this.serverGroup = serverGroup;
	}
	/**
	 * @return the virtualServer
	 */
	public VirtualServer getVirtualServer() {
		// Returns whatever the holder contains, which is null when no virtual server has been set.
		return (VirtualServer)virtualServer.getValue();
	}
	/**
	 * @param virtualServer the virtualServer to set
	 */
	public void setVirtualServer(VirtualServer virtualServer) {
		this.virtualServer.setValue(virtualServer);

	}
	/**
	 * @param jmsName the jmsName to set
	 */
	public void setJmsName(String jmsName) {
		this.jmsName = jmsName;
	}
	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.JNDIEntry#getJmsName()
	 */
	public String getJmsName() {
		return jmsName;
	}

	public void setJmsBroker(JMSBroker jmsBroker) {
		this.jmsBroker.setValue(jmsBroker);
	}

	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.JNDIEntry#getJmsBroker()
	 */
	public JMSBroker getJmsBroker() {
		return (JMSBroker) jmsBroker.getValue();
	}

	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.JNDIEntry#isQueueEntry()
	 */
	public boolean isQueueEntry() {
		return queueEntry;
	}
	/**
	 * @param isQueue the queueEntry to set
	 */
	public void setQueueEntry(boolean isQueue) {
		this.queueEntry = isQueue;
	}
	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.JNDIEntry#getMonitorEntry()
	 */
	public String getMonitorEntry() {
		return monitorEntry;
	}
	
	/**
	 * @return whether a monitor entry is set
	 */
	public boolean isMonitorEntry() {
		// True for any non-null monitor entry, including an empty string.
		return monitorEntry != null ? true : false;
	}

	public void setMonitorEntry(String monitorEntry) {
		this.monitorEntry = monitorEntry;
	}
	/**
	 * @return the timeToLive
	 */
	public long getTimeToLive() {
		return timeToLive;
	}
	/**
	 * @param timeToLive the timeToLive to set
	 */
	public void setTimeToLive(int timeToLive) {
		// The int argument is widened to the long field, so values outside the int range cannot be
		// set through this method.
		this.timeToLive = timeToLive;
	}
	
	/**
	 * @param jndiName the jndiName to set
	 */
	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}
	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.JNDIEntry#getJndiName()
	 */
	public String getJndiName() {
		return jndiName;
	}

	public void setDiscardable(boolean discardable) {
		this.discardable = discardable;
	}
	
	public boolean isDiscardable() {
		return discardable;
	}

	public String getProperty(String key) {
		return (String) propertyMap.getProperty(key);
	}
	public String getProperties() {
		return properties;
	}
	public PropertyMap getPropMap() {
		return propertyMap;
	}
	public void setProperties(String properties) {
		this.properties = properties;
		propertyMap.setProperties(properties);
	}
	public void addProperty(String key, String val) {
		// The value is put into the map as given, and the properties string is then rebuilt from
		// the whole map.
		propertyMap.put(key, val);
		properties = propertyMap.toString();
	}
	public void removeProperty(String key) {
		propertyMap.remove(key);
		properties = propertyMap.toString();
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}
	
	/**
	 * @return the deliveryMode
	 */
	public int getDeliveryMode() {
		return deliveryMode;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	/**
	 * @param deliveryMode the deliveryMode to set
	 */
	public void setDeliveryMode(int deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	//type = "Queue","Topic"
	public String getType(){
		// Maps the boolean flag back to its label: true gives "Queue" and false gives "Topic".
		if (isQueueEntry()){
			return "Queue";
		}
		else return "Topic";
	}

	public void setType(String type){
		// Matching ignores case, so "queue" and "QUEUE" both select a queue. Any other string
		// leaves the flag unchanged, and a null type throws NullPointerException at
		// equalsIgnoreCase.
		if(type.equalsIgnoreCase("Queue")){
			setQueueEntry(true);
		}else if(type.equalsIgnoreCase("Topic")){
			setQueueEntry(false);
		}
	}

	public String toString(char delimiter){
		// The StringBuilder(String) constructor throws NullPointerException when the JNDI name is
		// null.
		StringBuilder result=new StringBuilder(getJndiName());
		
		result.append(delimiter);
		// A null JMS name, scope or server group is appended as the text "null". A null broker,
		// namespace, virtual server or monitor entry yields an empty field instead.
		result.append(getJmsName()).append(delimiter);
		result.append(getType()).append(delimiter);
		// The broker, namespace and virtual server each contribute their short name, and each
		// branch emits exactly one delimiter, so the field positions stay fixed.
		if(getJmsBroker()!=null){
			result.append(getJmsBroker().getShortName()).append(delimiter);
		}else{
			result.append(delimiter);
		}
		if(getNamespace()!=null){
			result.append(getNamespace().getShortName()).append(delimiter);
		}else{
			result.append(delimiter);
		}
		result.append(getScope()).append(delimiter);
		if(getVirtualServer()!=null){
			result.append(getVirtualServer().getShortName()).append(delimiter);
		}else{
			result.append(delimiter);
		}
		result.append(getServerGroup()).append(delimiter);
		
		if(getMonitorEntry()==null){
			result.append(delimiter);
		}else{
			result.append(getMonitorEntry()).append(delimiter);
		}
		result.append(getTimeToLive()).append(delimiter);
		result.append(getPriority()).append(delimiter);
		result.append(getDeliveryMode()).append(delimiter);
		result.append(isDiscardable()).append(delimiter);
		// Properties form the last field, and no delimiter follows them. With '|', name "j", JMS
		// name "m", a queue, no broker, namespace, virtual server or monitor, scope "LOCAL", group
		// "g", values 0, 0, 1 and false, and null properties, the result is
		// "j|m|Queue|||LOCAL||g||0|0|1|false|".
		if(getProperties()!=null){
			result.append(getProperties());
		}
		return result.toString();

}
	
}
