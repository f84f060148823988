/*
 * Organization observer that also keeps a registry of other organization observers.
 */
package com.galtaren.broker.notify;

public interface OrganizationNotification extends OrganizationObserver {
    public boolean addObserver(OrganizationObserver observer);
    public boolean removeObserver(OrganizationObserver observer);
}
