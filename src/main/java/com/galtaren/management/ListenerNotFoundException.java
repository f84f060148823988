/*
 * Checked exception extending Exception directly rather than ManagementException, offering only
 * no-message and message constructors.
 */
package com.galtaren.management;

public class ListenerNotFoundException extends Exception
{
    public ListenerNotFoundException()
    {
        super();
    }

    public ListenerNotFoundException(String message)
    {
        super(message);
    }
}
