package com.galtaren.finance.positions;

import com.galtaren.finance.index.Index;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * An IndexPosition contains exposure to an index of one kind or another.
 */
public class IndexPositionC extends PositionC implements IndexPosition {
    /**
     * Holder of the index of this position.
     * 
     * @see org.eclipse.persistence.indirection.ValueHolderInterface
     */
    protected ValueHolderInterface index = new ValueHolder();

    /**
     * Default constructor.
     */
    IndexPositionC() {
    }

    @Override
    public Index getIndex() {
        // The holder starts empty, so this returns null until an index has been set.
        return (Index)index.getValue();
    }

    @Override
    public void setIndex(Index index) {
        // The holder is replaced only in its value, never itself, so lazy loading through it keeps
        // working.
        this.index.setValue(index);
    }

}
