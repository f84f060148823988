/*
 * Abstract base for runtime MBeans that passes construction straight to the configuration base and
 * reports a fixed description and the type SystemRuntime.
 */
package com.galtaren.system.runtime;

import com.galtaren.system.configuration.IdcMBeanC;

public abstract class IdcRuntimeMBeanC extends IdcMBeanC implements IdcRuntimeMBean
{
    public IdcRuntimeMBeanC()
    {
        super();
    }

    public IdcRuntimeMBeanC(String name)
    {
        super(name);
    }

    @Override
    public String getMBeanDescription()
    {
        return "Integral5 Runtime MBean";
    }

    @Override
    public String getMBeanType()
    {
        return "SystemRuntime";
    }
}
