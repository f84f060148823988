/*
 * Presents an entity collection as a List and calls owner.update() on the owning entity whenever
 * an element is added, removed, replaced or cleared through this object. The backing list is
 * either passed in directly or fetched from an EclipseLink ValueHolderInterface on each access.
 * Read-only calls such as size, get, contains and indexOf simply forward to that list. The add and
 * set methods accept only Entity instances and throw IllegalArgumentException for anything else,
 * including null.
 */
package com.galtaren.persistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * EntityListC is a List facade over an entity collection that notifies the owning
 * entity of changes made through it.
 */
public class EntityListC extends ArrayList implements List {
    /**
     * Read only when collection is null; getValue() is called again on every access because the
     * result is not stored in collection.
     */
    protected ValueHolderInterface holder;
    protected List collection;
    protected Entity owner;

    /**
     * Use this constructor when the list is already loaded; holder stays null, so getCollection
     * always returns c.
     */
    public EntityListC(Entity e, List c) {
        collection = c;
        this.owner = e;
        this.holder = null;
    }

    /**
     * Use this constructor for lazy loading; with collection null, every operation goes through
     * holder.getValue().
     */
    public EntityListC(Entity e, ValueHolderInterface holder) {
        this.collection = null;
        this.owner = e;
        this.holder = holder;
    }

    /**
     * Every delegating method relies on this, so at least one of the two constructors' sources
     * must be non-null.
     */
    protected List getCollection() {
        if (collection == null)
            return (List) holder.getValue();
        return collection;
    }

    public int size() {
        return getCollection().size();
    }

    public boolean isEmpty() {
        return getCollection().isEmpty();
    }

    public boolean contains(Object o) {
        return getCollection().contains(o);
    }

    public Iterator iterator() {
        // Wraps the backing iterator so that remove() notifies the owner and also calls update()
        // on the removed element when it is an Entity; current remembers the last element returned
        // by next().
        class EntityCollectionIterator implements Iterator {
            Iterator it = getCollection().iterator();
            Object current = null;

            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() throws NoSuchElementException {
                return current = it.next();
            }

            public void remove() throws IllegalStateException, UnsupportedOperationException {
                it.remove();
                owner.update();
                // Here the removed element is updated as well as the owner.
                if (current != null && current instanceof Entity)
                    ((Entity) current).update();
            }
        }

        return new EntityCollectionIterator();
    }

    public Object[] toArray() throws ArrayStoreException {
        return getCollection().toArray();
    }

    public Object[] toArray(Object[] a) throws ArrayStoreException {
        return getCollection().toArray(a);
    }

    /**
     * Owner is notified only when the backing list reports a change; a non-Entity argument never
     * reaches the list.
     */
    public boolean add(Object o) throws UnsupportedOperationException, ClassCastException, IllegalArgumentException {
        if (o instanceof Entity) {
            if (getCollection().add(o)) {
                owner.update();
                return true;
            } else
                return false;
        }
        throw new IllegalArgumentException("Not an entity");
    }

    /**
     * A non-Entity argument returns false without touching the list or the owner.
     */
    public boolean remove(Object o) throws UnsupportedOperationException {
        if (o instanceof Entity && getCollection().remove(o)) {
            owner.update();
            return true;
        } else
            return false;
    }

    public boolean containsAll(Collection c) {
        return getCollection().containsAll(c);
    }

    /**
     * Each element goes through add, so the owner is updated once per element added, and a
     * non-Entity stops the loop with the earlier elements already added; for example, [e1, "x",
     * e2] adds e1 and then throws.
     */
    public boolean addAll(Collection c) throws UnsupportedOperationException, ClassCastException, IllegalArgumentException {
        Iterator it = c.iterator();
        boolean rval = false;
        while (it.hasNext()) {
            if (add(it.next())) {
                rval = true;
            }
        }
        return rval;
    }

    public boolean addAll(int index, Collection c) {
        return false;
    }

    /**
     * Returns true if at least one element was removed; each removal notifies the owner
     * separately.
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
     * Uses this class's own iterator, so each element dropped triggers owner.update() and update()
     * on the dropped entity.
     */
    public boolean retainAll(Collection c) throws UnsupportedOperationException {
        boolean rval = false;
        Iterator it = iterator();
        while (it.hasNext()) {
            if (!c.contains(it.next())) {
                it.remove();
                rval = true;
            }
        }
        return rval;
    }

    /**
     * The owner is notified even when the list was already empty.
     */
    public void clear() throws UnsupportedOperationException {
        getCollection().clear();
        owner.update();
    }

    public Object get(int index) {
        return getCollection().get(index);
    }

    /**
     * The owner is notified for a replacement.
     */
    public Object set(int index, Object element) {
        if (element instanceof Entity) {
            Object old = getCollection().set(index, element);
            owner.update();
            return old;
        }
        throw new IllegalArgumentException("Not an entity");
    }

    /**
     * Unlike add(Object), there is no Entity check here, and the owner is notified before the
     * insertion happens.
     */
    public void add(int index, Object element) {
        owner.update();
        getCollection().add(index, element);
    }

    /**
     * The owner is notified before the element is removed.
     */
    public Object remove(int index) {
        owner.update();
        return getCollection().remove(index);
    }

    public int indexOf(Object o) {
        return getCollection().indexOf(o);
    }

    public int lastIndexOf(Object o) {
        return getCollection().lastIndexOf(o);
    }

    /**
     * These return views of the backing list directly, so changes made through them do not call
     * owner.update().
     */
    public ListIterator listIterator() {
        return getCollection().listIterator();
    }

    public ListIterator listIterator(int index) {
        return getCollection().listIterator(index);
    }

    public List subList(int fromIndex, int toIndex) {
        return getCollection().subList(fromIndex, toIndex);
    }

    /**
     * Find an entity in the collection by objectID
     *
     * @param id
     * @return Entity containing the objectID provided
     */
    public Entity findEntity(long id) {
        // Loop over all entities and compare objectID to that provided.  If they match, return the entity.
        Iterator it = iterator();
        // Linear scan that returns the first element whose objectID equals id, or null; each
        // element is cast to Entity.
        while (it.hasNext()) {
            Entity e = (Entity) it.next();
            if (e.getObjectID() == id) return e;
        }
        return null;
    }

}
