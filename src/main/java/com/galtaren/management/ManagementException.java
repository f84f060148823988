/*
 * Base checked exception of the management package, with no-message and message constructors.
 */
package com.galtaren.management;

public class ManagementException extends Exception
{
    public ManagementException()
    {
        super();
    }

    public ManagementException(String s)
    {
        super(s);
    }
}
