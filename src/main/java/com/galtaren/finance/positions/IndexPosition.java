package com.galtaren.finance.positions;

import com.galtaren.finance.index.Index;

/**
 * A simple index position.
 *
 */
public interface IndexPosition extends Position {
    /**
     * The index.
     * 
     * @return the index.
     */
    Index getIndex();

    /**
     * Set an index.
     * 
     * @param index the index.
     */
    void setIndex(Index index);
}
