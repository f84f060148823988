/*
 * Marks iterators over persisted entities; it adds nothing to Iterator.
 */
package com.galtaren.query;

import java.util.Iterator;

public interface EntityIterator extends Iterator {
}
