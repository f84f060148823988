/*
 * Lazily creates and holds one entity service configuration MBean; the static methods delegate to
 * the shared factory instance.
 */
package com.galtaren.persistence.configuration;

import com.galtaren.util.Factory;

public class EntityServiceConfigurationFactory extends Factory {
    /**
     * Every static method goes through this instance, so its creation and caching methods decide
     * what callers get.
     */
    protected static EntityServiceConfigurationFactory current
        = new EntityServiceConfigurationFactory();

    protected EntityServiceConfigurationMBean entityServiceConfigMBean = null;

    protected EntityServiceConfigurationFactory() {
    }

    protected EntityServiceConfigurationMBean _newEntityServiceConfigurationMBean() {
        return new EntityServiceConfiguration();
    }

    protected static EntityServiceConfigurationMBean newEntityServiceConfigurationMBean() {
        return current._newEntityServiceConfigurationMBean();
    }

    protected EntityServiceConfigurationMBean _getEntityServiceConfigurationMBean() {
        // The first call creates the MBean and later calls return that same object; initialize()
        // is not called here.
        if (entityServiceConfigMBean == null) {
            entityServiceConfigMBean = newEntityServiceConfigurationMBean();
        }
        return entityServiceConfigMBean;
    }

    public static EntityServiceConfigurationMBean getEntityServiceConfigurationMBean() {
        return current._getEntityServiceConfigurationMBean();
    }
}
