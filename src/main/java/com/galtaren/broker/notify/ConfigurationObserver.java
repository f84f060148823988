/*
 * Callbacks for configuration changes: add and update receive the loaded configuration, remove
 * only its id.
 */
package com.galtaren.broker.notify;

import com.galtaren.broker.model.Configuration;

public interface ConfigurationObserver {
    public void addConfiguration(Configuration configuration);
    public void removeConfiguration(long id);
    public void updateConfiguration(Configuration configuration);
}
