/*
 * Checked management exception with nothing of its own beyond the optional message.
 */
package com.galtaren.management;

public class InstanceNotFoundException extends ManagementException
{
    public InstanceNotFoundException()
    {
        super();
    }

    public InstanceNotFoundException(String s)
    {
        super(s);
    }
}
