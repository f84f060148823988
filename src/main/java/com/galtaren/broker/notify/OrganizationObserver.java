/*
 * Callbacks for organization function changes: add and update receive the loaded function, remove
 * only its id.
 */
package com.galtaren.broker.notify;

import com.galtaren.broker.model.BrokerOrganizationFunction;

public interface OrganizationObserver {
    public void addOrganization(BrokerOrganizationFunction function);
    public void removeOrganization(long id);
    public void updateOrganization(BrokerOrganizationFunction function);
}
