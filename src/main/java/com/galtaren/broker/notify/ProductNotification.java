/*
 * Product observer that also registers and unregisters other product observers.
 */
package com.galtaren.broker.notify;

public interface ProductNotification extends ProductObserver {
    public boolean addObserver(ProductObserver observer);
    public boolean removeObserver(ProductObserver observer);
}
