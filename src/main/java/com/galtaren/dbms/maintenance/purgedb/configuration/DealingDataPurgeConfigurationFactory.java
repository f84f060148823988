package com.galtaren.dbms.maintenance.purgedb.configuration;

import com.galtaren.util.Factory;

/**
* This class is a factory for Dealing Data Purge Configuration Management Bean.
* It uses a self-initializing singleton object.
*
*/
public class DealingDataPurgeConfigurationFactory extends Factory{

    /**
     * Self-initializing singleton.
     */
    protected static DealingDataPurgeConfigurationFactory current = new DealingDataPurgeConfigurationFactory();

    /**
     * It holds the configuration management object reference for Dealing Data Purge.
     */
    protected DealingDataPurgeConfigurationMBean dealingDataPurgeConfigMBean = null;

    /**
     * Protected constructor
     */
    protected DealingDataPurgeConfigurationFactory() {
        super();
    }

    /**
     * Returns a new dealing data purge configuration management object.
     *
     * @return DealingDataPurgeConfigurationMBean new MBean object
     */
    protected DealingDataPurgeConfigurationMBean _newDealingDataPurgeConfigurationMBean(){

        // Only construction happens here; whether initialize runs on the new object is left to the
        // IdcMBeanC base class.
        return new DealingDataPurgeConfiguration();
    }

    /**
     * Returns a new dealing data purge configuration management object.
     *
     * @return DealingDataPurgeConfigurationMBean new MBean object 
     */
    static protected DealingDataPurgeConfigurationMBean newDealingDataPurgeConfigurationMBean() {
        // Goes through the current instance so a subclass placed in current can supply a different
        // configuration object.
        return current._newDealingDataPurgeConfigurationMBean();
    }

    /**
     * Returns the dealing data purge Configuration management object
     *
     * @return the singleton DealingDataPurgeConfigurationMBean object
     */
    protected DealingDataPurgeConfigurationMBean _getDealingDataPurgeConfigurationMBean(){

        // The lazy creation is not synchronized, so two threads arriving together could each build
        // a separate configuration object.
        if(dealingDataPurgeConfigMBean == null){
            dealingDataPurgeConfigMBean = newDealingDataPurgeConfigurationMBean();
        }

        return dealingDataPurgeConfigMBean;
    }

    /**
     * Returns the dealing data purge Configuration management object
     *
     * @return the singleton DealingDataPurgeConfigurationMBean object
     */
    public static DealingDataPurgeConfigurationMBean getDealingDataPurgeConfigurationMBean() {
        return current._getDealingDataPurgeConfigurationMBean();
    }
}
