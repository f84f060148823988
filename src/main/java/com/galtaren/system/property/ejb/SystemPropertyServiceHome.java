/*
 * Home interface for the property bean; create() returns the remote SystemPropertyService.
 */
package com.galtaren.system.property.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SystemPropertyServiceHome  extends EJBHome
{
   public SystemPropertyService create() throws RemoteException, CreateException;
}
