/*
 * Gives access to an underlying price object of type T.
 */
package com.galtaren.broker.cache;

public interface PriceReference<T> {
    public T getPriceReference();
}
