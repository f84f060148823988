/*
 * Persistence exception that hands its text to IdcException as the single message parameter,
 * optionally wrapping a cause. The constructors that take no message pass "unknown error" instead.
 */
package com.galtaren.persistence;

import com.galtaren.exception.IdcException;

public class PersistenceException extends IdcException
{
    private static String DEFAULT_ERROR_MSG = "unknown error";

    public PersistenceException()
    {
        this( DEFAULT_ERROR_MSG );
    }

    public PersistenceException( Exception e )
    {
        this( e, DEFAULT_ERROR_MSG );
    }

    public PersistenceException( Exception e, String msg )
    {
        super(e);
        Object[] messageParameters = {msg};
        setMessageParameters(messageParameters);
    }

    public PersistenceException( String msg )
    {
        Object[] messageParameters = {msg};
        setMessageParameters(messageParameters);
    }
}
