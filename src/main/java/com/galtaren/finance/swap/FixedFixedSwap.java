/*
 * Extends Swap and adds no members; CCFixedFixedSwap builds on it.
 */
package com.galtaren.finance.swap;

public interface FixedFixedSwap extends Swap {

}
