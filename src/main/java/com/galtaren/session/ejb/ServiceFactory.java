package com.galtaren.session.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote factory that maps entity references or specs to service objects.
 */
public interface ServiceFactory extends EJBObject {

  /**
   * Get the service corresponding to the given entity object reference.
   *
   * @param entityRef
   * @return the object representing the service
   */
  public Object getService(Object entityRef) throws RemoteException;

  /**
   * Gets the service corresponding to fdk object spec.
   * Gets procssor corresponding to spec.
   * i.e. gets the baseprocessor given base and extended proc.
   *
   * @param base
   * @param extendedProc
   * @return the object representing the service
   *
   */
  public Object getService(Object base, Object extendedProc) throws RemoteException;
}
