/*
 * Runtime MBean contract adding integer status codes for active and disabled.
 */
package com.galtaren.system.runtime;

import com.galtaren.system.configuration.IdcMBean;

public interface IdcRuntimeMBean extends IdcMBean
{
    public final static int
        STATUS_ACTIVE = 0,
        STATUS_DISABLED = 1;
}
