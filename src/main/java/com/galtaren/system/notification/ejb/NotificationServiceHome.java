/*
 * Home interface whose create() yields the remote NotificationService that the factory's remote
 * lookups return.
 */
package com.galtaren.system.notification.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface NotificationServiceHome extends EJBHome
{
    public NotificationService create() throws RemoteException, CreateException;
}
