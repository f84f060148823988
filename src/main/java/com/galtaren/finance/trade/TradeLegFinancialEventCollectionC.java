/*
 * Owned collection of a trade leg's financial events that keeps the containing trade's all-events
 * list in step with it. Add and remove update the trade only when the base collection reports a
 * change, clear removes the current contents from the trade first, and iterator removal also
 * clears the event's owner. The owner must be a TradeLeg whose trade is set, since each change
 * calls back into it.
 */
package com.galtaren.finance.trade;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 *	Custom Collection implementation for OwnedTradeLeg FinancialEvents
 */
public class TradeLegFinancialEventCollectionC extends OwnedEntityCollectionC {

	public TradeLegFinancialEventCollectionC(Entity e, Collection c) {
		super(e, c);
	}

	public TradeLegFinancialEventCollectionC(Entity e,
			ValueHolderInterface holder) {
		super(e, holder);
	}

	protected Trade getTrade () {
		return ((TradeLeg)owner).getTrade();	
	}

	protected TradeLeg getTradeLeg () {
		return (TradeLeg)owner;
	}

	//////////////////////////////////////////////////////////////////////
	// Collection
	//////////////////////////////////////////////////////////////////////
	public Iterator iterator()	{
		class EntityCollectionIterator implements Iterator {
			Iterator it;
			Object current;
			
			EntityCollectionIterator () {
				it = getCollection().iterator();
				current = null;
			}
			public boolean hasNext(){
				return it.hasNext();
			}
			public Object next() throws NoSuchElementException {
				current = it.next();
				return current;
			}
			public void remove() throws IllegalStateException,
					UnsupportedOperationException {
				// The backing iterator removes first, so its own state checks apply before the
				// owner is cleared and the trade's list is changed.
				it.remove();
				if (current != null && current instanceof Entity ) {
					((Entity)current).setOwner(null);
				}
				getTrade().getAllFinancialEvents().remove(current);
			}
		}
		return new EntityCollectionIterator();
	}

	public boolean add(Object o) throws UnsupportedOperationException, ClassCastException, IllegalArgumentException {
		// The trade's list is updated only when the base add reports a change, so a rejected add
		// leaves the trade untouched.
		if ( super.add(o) ) {
			getTrade().getAllFinancialEvents().add(o);
			return true;
		}
		return false;
	}

	public boolean remove (Object o) throws UnsupportedOperationException {
		if ( super.remove(o) ) {
			getTrade().getAllFinancialEvents().remove(o);
			return true;
		}
		return false;
	}

	public void clear () throws UnsupportedOperationException{
		// The trade must be updated before super.clear, because afterwards getCollection is empty
		// and removeAll would remove nothing.
		getTrade().getAllFinancialEvents().removeAll(getCollection());
		super.clear();
	}
}
