package com.galtaren.spaces;

import java.util.Iterator;

/**
 * Iterates over the objects that a query finds, reading each as it is reached.
 */
public interface SpaceIterator<T> extends Iterator<T> {
}
