/*
 * Remote EJB interface for the system property bean: clients look up virtual servers by short name
 * or object ID and add, change or delete system properties. Each method declares RemoteException,
 * as the EJB remote view requires, and JNDI_NAME holds the lookup name string.
 */
package com.galtaren.system.property.ejb;

import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.server.VirtualServer;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

public interface SystemPropertyService  extends EJBObject
{
	public final static String JNDI_NAME="SystemPropertyService";
	
	public VirtualServer getVirtualServerForShortName(String shortName)throws RemoteException;
	public VirtualServer getVirtualServerForID(long virtualServerid)throws RemoteException;
	
	public void addProperty(SystemPropertyC prop)throws RemoteException;
	public void addProperties(Collection systemPropertyCollection)throws RemoteException;
	public void modifyProperty(SystemPropertyC prop)throws RemoteException;
	public void deleteProperty(SystemPropertyC prop)throws RemoteException;
	public void copyVirtualServerPropertiesToAnotherVirtualServer(String virtualServer)throws RemoteException;
}
