package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * OwnedEntityArrayListC
 *
 */
public class OwnedEntityArrayListC extends ArrayList implements List {

 /**
  * Reference to the underlying value holder in which this collection should be located.
  */
	protected ValueHolderInterface holder;

  /**
	 * Reference to the underlying collection, when it is not taken from the value holder.
	 */
	protected ArrayList collection;

    /**
     * Owner of the relationship.
     */
    protected Entity owner;

  /**
    * Whether the owner of an added or removed entity should be set.
    */
   protected boolean resetOwner;

  /**
    * Default logging facility.
    */
   private static Log log = LogFactory.getLog(OwnedEntityArrayListC.class);

  /**
    * OwnedEntityArrayListC constructor.
    * @param e
    * @param c
    */
	public OwnedEntityArrayListC(Entity e, ArrayList c) {
		// Uses the given list directly. The holder stays null, so getCollection never touches it.
		collection = c;
		owner = e;
		holder = null;
        resetOwner = true;
		LogUtil.logEntityCollectionValueHolderDBQuery(e, c);
	}

   /**
    * OwnedEntityArrayListC constructor with resetOwner flag. Used in case we don't want
    * the children to know about their parent because it could result in lookup loops.
    *
    * @param e
    * @param c
    * @param resetOwner whether the owner of added or removed entities is set
    */
    public OwnedEntityArrayListC(Entity e, ArrayList c, boolean resetOwner) {
        collection = c;
        owner = e;
        holder = null;
        this.resetOwner = resetOwner;
        LogUtil.logEntityCollectionValueHolderDBQuery(e, c);
    }

  /**
   * OwnedEntityArrayListC constructor with a value holder.
   *
   * @param e
   * @param holder
   */
	public OwnedEntityArrayListC(Entity e, ValueHolderInterface holder) {
		// Leaves the collection null so every access reads the holder's current value.
		collection = null;
		owner = e;
		this.holder = holder;
        resetOwner = true;
		LogUtil.logEntityCollectionValueHolderDBQuery(e, getCollection());
	}

   /**
    * OwnedEntityArrayListC constructor with a value holder and with the ability to set the owner to null on removal.
    *
    * @param e the owner of the collection
    * @param holder the value holder
    * @param resetOwner whether the owner of added or removed entities is set
    */
    public OwnedEntityArrayListC(Entity e, ValueHolderInterface holder, boolean resetOwner) {
        collection = null;
        owner = e;
        this.holder = holder;
        this.resetOwner = resetOwner;
        LogUtil.logEntityCollectionValueHolderDBQuery(e, getCollection());
    }

  /**
	 * Gets the underline collection from the value holder if present.
	 *
	 * @return the underline collection
	 */
	protected Collection getCollection() {
		// A directly supplied list takes priority over the holder.
		if (collection == null) {
			return (Collection) holder.getValue();
		}
		else {
			return collection;
		}
	}

  /**
	 * Implement interface Collection.
	 */
	public int size() {
		return getCollection().size();
	}

  /**
	 * Implement interface Collection.
	 */
	public boolean isEmpty() {
		return getCollection().isEmpty();
	}

  /**
	 * Implement interface Collection.
	 */
	public boolean contains(Object o) {
		return getCollection().contains(o);
	}

  /**
	 * Implement interface Collection.
	 */
	public Iterator iterator() {
		class EntityCollectionIterator implements Iterator {

			Iterator it = getCollection().iterator();
			Object current = null;

			public boolean hasNext() {
				return it.hasNext();
			}

			public Object next() throws NoSuchElementException {
				current = it.next();
				return current;
			}

			public void remove() throws IllegalStateException, UnsupportedOperationException {
				// Removing through the iterator resets the owner and marks the owner changed, just
				// as remove(Object) does.
				it.remove();
				if (current!=null) {
                    if (current instanceof Entity) {
                        if (resetOwner) {
                            ((Entity)current).setOwner(null);
                        }
                        owner.update();
                    }
				}
			}
		}
		return new EntityCollectionIterator();
	}

  /**
	 * Implement interface Collection.
	 */
	public Object[] toArray() throws ArrayStoreException {
		return getCollection().toArray();
	}

  /**
	 * Implement interface Collection.
	 */
	public Object[] toArray(Object a[]) throws ArrayStoreException {
		return getCollection().toArray(a);
	}

  /**
   * Implement interface Collection.
   */
  public boolean add(Object o) throws UnsupportedOperationException, ClassCastException,
        IllegalArgumentException {
	 // Only entities are accepted. Anything else raises an exception rather than returning false.
	 if (o instanceof Entity) {
		 if (getCollection().add(o)) {
			 if (resetOwner) {
			   ((Entity)o).setOwner(owner);
             }
			 // The owner is marked updated only when the underlying list actually changed.
			 owner.update();
			 return true;
		} else {
			return false;
		}
	 }
	 else {
		throw new IllegalArgumentException("Not an entity");    
	 }
  }

  /**
   * Implement interface Collection.
   */
  public boolean remove(Object o) throws UnsupportedOperationException {
    // A non-entity is ignored and returns false rather than raising an exception.
    if (o instanceof Entity) {
		if (getCollection().remove(o)) {
            if (resetOwner) {
                ((Entity)o).setOwner(null);
            }
            owner.update();
            return true;
        } else {
            return false;
        }
	 } else {
		 return false;
	 }
  }

  /**
	 * Implement interface Collection.
	 */
	public boolean containsAll(Collection c) {
		return getCollection().containsAll(c);
	}

  /**
   * Implement interface Collection.
   */
  public boolean addAll(Collection c) throws UnsupportedOperationException, ClassCastException,
            IllegalArgumentException {
		// Each element goes through add, so owner handling applies to each one. A non-entity stops
		// the loop partway with the earlier elements already added.
		Iterator it = c.iterator();
		boolean rval = false;
		while (it.hasNext()) {
			if (add(it.next())) {
				rval = true;
			}
		}
		return rval;
	}

  /**
   * Implement interface Collection.
   */
  public boolean removeAll(Collection c) throws UnsupportedOperationException {
		Iterator it = c.iterator();
		boolean rval = false;
		while (it.hasNext()) {
			if (remove(it.next())) {
				rval = true;
			}
		}
		return rval;
	}

  /**
   * Implement interface Collection.
   */
  public boolean retainAll(Collection c) throws UnsupportedOperationException {
		// Uses this class's iterator so removed entities have their owner reset.
		Iterator it = iterator();
		boolean rval = false;
		while (it.hasNext()) {
			if (!c.contains(it.next())) {
				it.remove();
				rval = true;
			}
		}
		return rval;
	}

  /**
   * Implement interface Collection.
   */
  public void clear() throws UnsupportedOperationException {
	    // When owner reset is on, every element is cast to Entity.
	    if (resetOwner) {
		Iterator it = getCollection().iterator();
			while (it.hasNext()) {
				((Entity)it.next()).setOwner(null);
			}
        }
		// The owner is marked updated even when the list is already empty.
		owner.update();
    getCollection().clear();
  }

  /**
	 * Find a entity by objectID.
	 *
	 * @param id
	 * @return
	 */
	public Entity findEntity(long id) {
		Iterator it = iterator();
		while (it.hasNext()) {
			Entity e = (Entity) it.next();
			if (e.getObjectID() == id) {
				return e;
			}
		}
		return null;
	}

 /**
   * List method override for the case where the item hasn't been loaded in the
   * list yet. We get the exception and then return the item from the List.
   *
   * @param index - identifies the item within the list.
   * @return Object - the requested item.
   *
   * @throws IndexOutOfBoundsException - Index out of range.
   * @see List#get(int)
   */
	public Object get(int index) {
      // The bound is checked against the underlying collection, because this list's own storage is
      // never filled.
      if (size() <= index ) {
         throw new IndexOutOfBoundsException("Size is only " + size() + " but index " + index + " was requested.");
      }
      try {
         // The inherited storage stays empty, so this always fails and falls through to the
         // underlying collection.
         return super.get(index);
      } catch (IndexOutOfBoundsException e) {
         if (log.isDebugEnabled()) {
            log.debug("OwnedEntityArrayList: OOBE occurred, so retrieving from the Collection ..");
         }
         return ((List) getCollection()).get(index);
      }
	}

}
