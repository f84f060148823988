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
public class IdcObjectNotFoundException extends IdcException {
    // No new implementation
}
