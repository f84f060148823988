package com.galtaren.xml.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the XMLConvertor session bean.
 * 
 */

public interface XMLConvertorHome extends EJBHome
{

    /**
     * Creates the stateless XMLConvertor bean; it takes no arguments because ejbCreate has nothing
     * to set up.
     */
    public XMLConvertor create() throws RemoteException, CreateException;

}
