package com.galtaren.exception;

/**
 * Appropriate exception to throw when we could not retrieve a particular item based on its unique key value.
 * <p>
 * <code>
 *    Security securtiyById = (Security)SpacesServiceLocator.securityService().get( securityId );<p>
 *    if( securitiyById == null )
 *       throw new IdcNoSuchObjectException( securityId );
 * </code>
 */
public class IdcNoSuchObjectException extends IdcException {
    /**
     * Creates a new instance.
     */
    public IdcNoSuchObjectException() {

    }

    /**
     * Creates a new instance.
     * @param comment Short description representing the object type requested but missing.
     */
    public IdcNoSuchObjectException(String comment) {
        // Runs the default constructor so the class name is the message key.
        this();
        setMessageParameter(comment);
    }
}
