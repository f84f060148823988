package com.galtaren.finance.positions.configuration;

import com.galtaren.util.Factory;

/**
 * Factory for PositionSevice specific properties.
 */

public class PositionServiceConfigurationFactory extends Factory
{
    /**
     * Resets the cached MBean. With the static instance, that means a fresh factory builds a new
     * MBean on first use.
     */
    protected PositionServiceConfigurationFactory()
    {
        PositionServiceConfigMBean = null;
    }

    /**
     * Create and return a new instance of a PositionServiceConfigurationMBean. Default implementation is
     * PositionServiceConfigurationC.
     *
     * @return PositionServiceConfigurationMBean
     */
    protected PositionServiceConfigurationMBean _newPositionServiceConfigurationMBean()
    {
        final PositionServiceConfigurationC result = new PositionServiceConfigurationC();

        // This runs loadProperties directly rather than initialize, so the base-class initialize
        // is not invoked on this path.
        result.loadProperties();

        return result;
    }

    /**
     * Create and return a new instance of a PositionServiceConfigurationMBean. Default implementation is
     * PositionServiceConfigurationC.
     *
     * @return PositionServiceConfigurationMBean
     */
    protected static PositionServiceConfigurationMBean newPositionServiceConfigurationMBean()
    {
        return current._newPositionServiceConfigurationMBean();
    }

    /**
     * Returns the PositionServiceConfigurationMBean
     *
     * @return PositionServiceConfigurationMBean
     */
    protected PositionServiceConfigurationMBean _getPositionServiceConfigurationMBean()
    {
        // The MBean is created lazily without synchronization, so concurrent first calls may each
        // build an instance, and only the last one assigned stays cached.
        if (PositionServiceConfigMBean == null)
        {
            PositionServiceConfigMBean = newPositionServiceConfigurationMBean();
        }

        return PositionServiceConfigMBean;
    }

    /**
     * Returns the PositionServiceConfigurationMBean
     *
     * @return PositionServiceConfigurationMBean
     */
    public static PositionServiceConfigurationMBean getPositionServiceConfigurationMBean()
    {
        return current._getPositionServiceConfigurationMBean();
    }

    /**
     * Static entry points delegate to this instance. A subclass can replace it to supply a
     * different MBean implementation.
     */
    protected static PositionServiceConfigurationFactory current = new PositionServiceConfigurationFactory();
    protected PositionServiceConfigurationMBean          PositionServiceConfigMBean;
}
