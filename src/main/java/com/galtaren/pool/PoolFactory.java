package com.galtaren.pool;

/**
 * Makes the objects of a pool and readies a returned object for reuse.
 */
public interface PoolFactory<T> {
    T make();

    /**
     * Called for each non-null return, even one the full pool then drops.
     */
    void recycle(T pooled);
}
