/*
 * Lets code written against the javax.management.MBeanServer interface read and drive MBeans held
 * by a remote mx4j server. Each forwarding method passes its arguments straight to the one
 * RemoteMBeanServer held in the field and translates any RemoteException itself. Most forwarding
 * methods turn it into a null result, setAttribute rethrows it inside an MBeanException, and the
 * listener-add call discards it. Callers of forwarded methods therefore have to treat null as a
 * possible failure signal rather than a value. The constructor must run before any forwarding
 * call, and nothing reassigns the field afterwards.
 */
package com.galtaren.system.configuration;

import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;

import mx4j.connector.RemoteMBeanServer;

/**
 * Adapts an mx4j RemoteMBeanServer to the MBeanServer interface. Only the listener-add, attribute,
 * invoke, domain, count, info and query calls are forwarded. The rest return null, false or an
 * empty array, or do nothing.
 */
public class RemoteMX4JMBeanServer implements MBeanServer
{
    /**
     * The only state of the adapter, read by every forwarding method and set once in the
     * constructor.
     */
    private RemoteMBeanServer server;
    /**
     * A null argument passes the cast, leaving the field null, so each forwarding call later
     * throws a NullPointerException instead of the constructor failing.
     */
    public RemoteMX4JMBeanServer(Object aRemoteServer)
    {
    	// The constructor argument has to be a RemoteMBeanServer, otherwise a ClassCastException
    	// is thrown here.
    	server = (RemoteMBeanServer)aRemoteServer;
    }

	public void addNotificationListener(
		ObjectName objectName,
		NotificationListener notificationListener,
		NotificationFilter notificationFilter,
		Object handback)
		throws InstanceNotFoundException {
			// A RemoteException is dropped, so the caller cannot tell whether the listener was
			// registered.
			try{
				// The only checked exception besides RemoteException that can get through is
				// InstanceNotFoundException, since that is all this method declares, and it
				// reaches the caller unchanged.
				server.addNotificationListener(objectName,notificationListener,notificationFilter,handback);
			}catch (RemoteException re){
					
			}
		}
	/**
	 * This ObjectName-listener overload does nothing and throws nothing.
	 */
	public void addNotificationListener(
		ObjectName objectName,
		ObjectName listener,
		NotificationFilter notificationFilter,
		Object handback)
		throws InstanceNotFoundException {
		}
	/**
	 * Removal does nothing, so a listener added through the forwarding overload above stays
	 * registered on the remote server.
	 */
	public void removeNotificationListener(
		ObjectName objectName,
		NotificationListener notificationListener)
		throws InstanceNotFoundException, ListenerNotFoundException {
		}
	/**
	 * Likewise a no-op. Nothing is removed and no ListenerNotFoundException is thrown, even for a
	 * listener that was never added.
	 */
	public void removeNotificationListener(ObjectName objectName, ObjectName listener)
		throws InstanceNotFoundException, ListenerNotFoundException {
		}
	
	/**
	 * None of the instantiate, createMBean, registerMBean or deserialize methods contact the
	 * remote server. They all return null.
	 */
	public Object instantiate(String className)
		throws ReflectionException, MBeanException {
			return null;
		}
	public Object instantiate(String className, ObjectName loaderName)
		throws ReflectionException, MBeanException, InstanceNotFoundException {
			return null;
		}
	public Object instantiate(String className, ObjectName loaderName, Object[] params, String[] signature)
		throws ReflectionException, MBeanException, InstanceNotFoundException {
			return null;
		}
	public Object instantiate(String className, Object[] params, String[] signature)
		throws ReflectionException, MBeanException {
			return null;
		}

    /**
     * Each createMBean overload returns null without creating anything, so a caller that
     * dereferences the ObjectInstance gets a NullPointerException.
     */
    public ObjectInstance createMBean(String className, ObjectName name)
		throws
			ReflectionException,
			InstanceAlreadyExistsException,
			MBeanRegistrationException,
			MBeanException,
			NotCompliantMBeanException {
			    return null;
			}

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
		throws
			ReflectionException,
			InstanceAlreadyExistsException,
			MBeanRegistrationException,
			MBeanException,
			NotCompliantMBeanException,
			InstanceNotFoundException {
			    return null;
			}

    public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature)
		throws
			ReflectionException,
			InstanceAlreadyExistsException,
			MBeanRegistrationException,
			MBeanException,
			NotCompliantMBeanException {
			    return null;
			}

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature)
		throws
			ReflectionException,
			InstanceAlreadyExistsException,
			MBeanRegistrationException,
			MBeanException,
			NotCompliantMBeanException,
			InstanceNotFoundException {
			    return null;
			}

    /**
     * The object is not registered anywhere, and the null result is all the caller gets back.
     */
    public ObjectInstance registerMBean(Object object, ObjectName name)
		throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {
		return null;
		}

    /**
     * No call reaches the remote server, so an MBean registered there stays registered.
     */
    public void unregisterMBean(ObjectName name)
		throws InstanceNotFoundException, MBeanRegistrationException
		{

		}

    /**
     * Each deserialize overload ignores the bytes and returns a null stream.
     */
    public ObjectInputStream deserialize(String name, ObjectName loaderName, byte[] data)
		throws InstanceNotFoundException, OperationsException, ReflectionException {
		return null;
		}

    public ObjectInputStream deserialize(String name, byte[] data)
		throws OperationsException, ReflectionException {
		return null;
		}

    public ObjectInputStream deserialize(ObjectName name, byte[] data)
		throws InstanceNotFoundException, OperationsException {
		return null;
		}

   public Object getAttribute(ObjectName objectName, String attribute)
		throws
			MBeanException,
			AttributeNotFoundException,
			InstanceNotFoundException,
			ReflectionException {
			// A remote failure surfaces as a null result, which is indistinguishable from an
			// attribute whose value is null. JMX exceptions raised by the remote side still
			// propagate.
			try{
				return server.getAttribute(objectName,attribute);
			}catch (RemoteException re){
				
				return null;
			}
		}

    public void setAttribute(ObjectName objectName, Attribute attribute)
		throws
			InstanceNotFoundException,
			AttributeNotFoundException,
			InvalidAttributeValueException,
			MBeanException,
			ReflectionException
			{
				// A remote failure is passed on wrapped in an MBeanException.
				try{
					server.setAttribute(objectName,attribute);
				}catch (RemoteException re){
					// The RemoteException becomes the MBeanException's target, reachable through
					// getTargetException. Unlike the getters, a failed set is never silent.
					throw new MBeanException(re);
				}
			}

    public AttributeList getAttributes(ObjectName objectName, String[] attributes)
		throws InstanceNotFoundException, ReflectionException {
			try{
				// Null here means the remote call failed. An attribute that could not be read is
				// simply missing from a non-null list.
				return server.getAttributes(objectName,attributes);
			}catch (RemoteException re){
					
				return null;
			}

		}

    public AttributeList setAttributes(ObjectName objectName, AttributeList attributeList)
		throws InstanceNotFoundException, ReflectionException {
			try{
				// Under the MBeanServer contract the returned list holds only the attributes
				// actually set, so comparing its size with attributeList shows partial success.
				// Null means the remote call failed.
				return server.setAttributes(objectName,attributeList);
			}catch (RemoteException re){
				
				return null;
			}

		}

    public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature)
		throws InstanceNotFoundException, MBeanException, ReflectionException {
			try{
				// A void operation or one that returns null looks the same as a remote failure, so
				// callers cannot use the result alone to tell whether the operation ran.
				return server.invoke(objectName,operationName,params,signature);
			}catch (RemoteException re)
			{
				return null;
			}
		}

    public String getDefaultDomain() {
        try
        {
            // Null stands for a failed call here, since a reachable server reports its default
            // domain.
            return server.getDefaultDomain();

        }catch (RemoteException re)
        {
            return null;
        }
		}

    /**
     * This always returns an empty array rather than querying the remote server.
     */
    public String[] getDomains() {
		// This stays empty even when getDefaultDomain succeeds, so the two can disagree.
		return new String[0];
		}

    public Integer getMBeanCount() {
        try
        {
            // Because the return type is an Integer, a failure comes back as null and stays
            // distinct from a real count of zero. Unboxing it into an int without a check throws a
            // NullPointerException.
            return server.getMBeanCount();
        }catch (RemoteException re){
            return null;
        }
		}

    /**
     * This always returns false, even for MBeans that exist remotely. Callers should use
     * queryNames to check existence.
     */
    public boolean isRegistered(ObjectName objectName) {
		return false;
		}

    public MBeanInfo getMBeanInfo(ObjectName objectName)
		throws
			InstanceNotFoundException,
			IntrospectionException,
			ReflectionException {
			try{
				// Null means the remote call failed. Introspection and reflection errors from the
				// remote side propagate as declared.
				return server.getMBeanInfo(objectName);
				
			}catch (RemoteException re){
				return null;
				}
		}

    public ObjectInstance getObjectInstance(ObjectName objectName) throws InstanceNotFoundException {
		// This returns null for every name, so it cannot show whether an MBean exists.
		return null;
		}

    public boolean isInstanceOf(ObjectName objectName, String className) throws InstanceNotFoundException {
		// This is false for every name and class, whatever the remote MBean is.
		return false;
		}

    /**
     * A null result means the remote call failed. An empty set means there were no matches.
     */
    public Set queryMBeans(ObjectName objectName, QueryExp queryExp) {
        try
        {
            return server.queryMBeans(objectName,queryExp);
        }catch (RemoteException re){
             return null;
        }
      }

    public Set queryNames(ObjectName objectName, QueryExp queryExp) {
        try
        {
            // This is the route the isRegistered comment points to, so its null failure result has
            // to be checked before calling isEmpty or contains on the set.
            return server.queryNames(objectName,queryExp);

        }catch (RemoteException re)
        {
            return null;
        }

		}

    public ClassLoaderRepository getClassLoaderRepository() {
			// This and both getClassLoader methods below return null, so callers get no class
			// loader at all.
			return null;
		}

    public ClassLoader getClassLoader(ObjectName name) {
		return null;
		}

    public ClassLoader getClassLoaderFor(ObjectName name) {
		return null;
		}

    /**
     * Like the two-argument overloads, this removes nothing and throws nothing.
     */
    public void removeNotificationListener(
		ObjectName name,
		ObjectName listener,
		NotificationFilter filter,
		Object handback)
		throws InstanceNotFoundException, ListenerNotFoundException {
		}

    /**
     * This also removes nothing, which leaves listeners registered through the forwarding add call
     * in place remotely.
     */
    public void removeNotificationListener(
		ObjectName name,
		NotificationListener listener,
		NotificationFilter filter,
		Object handback)
		throws InstanceNotFoundException, ListenerNotFoundException {
		}


}
