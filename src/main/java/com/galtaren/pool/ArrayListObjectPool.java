package com.galtaren.pool;

import java.util.ArrayList;

/**
 * A pool of reusable objects held in a list. Borrowing takes an idle object, or makes a new one
 * when none is idle; a returned object is recycled and kept for the next borrower, up to the
 * pool's size (a returned object beyond that is dropped).
 */
public class ArrayListObjectPool<T> {
    private final PoolFactory<T> factory;
    private final int maxSize;
    private final ArrayList<T> idle;

    public ArrayListObjectPool(PoolFactory<T> factory, int size) {
        this.factory = factory;
        this.maxSize = size;
        this.idle = new ArrayList<T>(size);
        // The pool starts full, so the first size borrows make nothing new.
        for (int i = 0; i < size; i++) {
            idle.add(factory.make());
        }
    }

    public synchronized T syncBorrowObject() {
        int n = idle.size();
        // Taking from the end avoids shifting the list and hands out the most recently returned
        // object first.
        return n == 0 ? factory.make() : idle.remove(n - 1);
    }

    public synchronized void syncReturnObject(T pooled) {
        // A null return is ignored and never reaches recycle().
        if (pooled == null) {
            return;
        }
        factory.recycle(pooled);
        if (idle.size() < maxSize) {
            idle.add(pooled);
        }
    }

    /**
     * @return the number of idle objects
     */
    public synchronized int getSize() {
        return idle.size();
    }
}
