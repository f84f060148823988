package com.galtaren.broker.notify;

/**
 * Interface for managing Configuration observable object.
 *
 */
public interface ConfigurationNotification extends ConfigurationObserver {

    /**
     * Adds a configuration observer
     * 
     * @param configurationObserver
     * @return true if configurationObserver is added otherwise false.
     */
    public boolean addObserver(ConfigurationObserver configurationObserver);

    /**
     * Remove a configuration observer
     * 
     * @param configurationObserver
     * @return true if configurationObserver is removed otherwise false
     */
    public boolean removeObserver(ConfigurationObserver configurationObserver);
}
