/*
 * Home interface through which the EJB container creates JMSProxyService session beans.
 */
package com.galtaren.jmsx.proxy.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface JMSProxyServiceHome extends EJBHome {

    JMSProxyService create() throws CreateException,RemoteException;
}
