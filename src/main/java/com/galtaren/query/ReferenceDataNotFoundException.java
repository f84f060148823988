package com.galtaren.query;

import com.galtaren.exception.IdcNoSuchObjectException;

/**
 * This exception is thrown when reference data not found.
 */
public class ReferenceDataNotFoundException extends IdcNoSuchObjectException {
  /**
   * Constructor for the ReferenceDataNotFoundException object
   *
   * @param aClass      object class.
   * @param anObjectName object name.
   */
	public ReferenceDataNotFoundException( Class aClass, String anObjectName ) {
    // These are the message parameters in a fixed order: the class name first, then the object
    // name. A null aClass throws a NullPointerException here.
    Object[] messageParameters = { aClass.getName(), anObjectName };
    setMessageParameters( messageParameters );
  }
}
