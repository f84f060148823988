/*
 * Home interface through which clients create the remote EntityService session bean, as EJB
 * requires.
 */
package com.galtaren.persistence.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EJBHome for EntityService.
 *
 */
public interface EntityServiceHome extends EJBHome {
    EntityService create() throws RemoteException, CreateException;
}
