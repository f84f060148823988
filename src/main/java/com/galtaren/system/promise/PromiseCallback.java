package com.galtaren.system.promise;

/**
 * The callback object for use by promisable object to communicate state and veto
 * the request by the owner if he so wishes.
 * */
public interface PromiseCallback
{
    public void yield(Object status)throws PromiseStoppedException;

}
