package com.galtaren.finance.settlement;

import java.util.Collection;

/**
 * Collection of split settlement instructions
 */
public interface SplitSettlementsCollection extends Collection {

}
