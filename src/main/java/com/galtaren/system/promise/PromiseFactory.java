/*
 * Creates Promise objects through a static entry point that delegates to a shared instance; each
 * new promise starts its work at once, and a subclass may replace current.
 */
package com.galtaren.system.promise;

import com.galtaren.util.Factory;

/**
 * A factory to create promises.
 */
public class PromiseFactory extends Factory
{
    protected static PromiseFactory current = new PromiseFactory();
    
    protected PromiseFactory(){}

    protected Promise _newPromise( Promisable promisable)
    {

        PromiseC promise = new PromiseC(promisable);
        return promise;
    }

    public static Promise newPromise(Promisable promisable)
    {

        return current._newPromise(promisable);
    }


}
