package com.galtaren.util;

import com.galtaren.exception.IdcException;

/**
 * ObjectHolder is a holder object for individual objects.
 * This enables clients to choose if they wish a non-servicable object to be "managed"
 * in a cache. In other words uncacheable objects are not cached centrally by the package
 * in which they were created but its only the clients that make this decision sometimes by
 * leveraging on the package's services by asking for an ObjectHolder instead of the underlying
 * object.
 *
 */
public interface ObjectHolder {

    /**
     * returns the underler object
     * @return Object
     */
    public abstract Object getObject();

    /**
     * sets the object in the objectholder
     * @param ob
     */
    public abstract void setObject(Object ob);
    
    /**
     * Returns the object associated with the holder. If transaction is on, and this object is different than
     * what was associated with the transaction, based on different policies this method could yeild different
     * results.
     * 1. It might reset the context and set the new object.
     * 2. It might throw IdcException stating two objects cannot be added in one transaction.
     * @return
     */
    public abstract Object getObjectInTransaction() throws IdcException;
    
    /**
     * Sets the object associated with the holder. If transaction is already on, and this object is different than
     * what was associated with the transaction, based on different policies this method could yeild different
     * results.
     * 1. It might reset the context and set the new object.
     * 2. It might throw IdcException stating two objects cannot be added in one transaction.
     * @param ob
     */
    public abstract void setObjectInTransaction(Object ob) throws IdcException;

}
