package com.galtaren.concurrent;

/**
 * A thread-safe list whose writes copy the array, so readers never lock: the JDK's, under the
 * name that the platform's callers use.
 */
public class CopyOnWriteArrayList<E> extends java.util.concurrent.CopyOnWriteArrayList<E> {
    /**
     * Fixed so serialized forms of this subclass stay compatible.
     */
    private static final long serialVersionUID = 1L;
}
