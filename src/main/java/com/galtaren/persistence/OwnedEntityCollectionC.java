/*
 * Wraps a Collection of entities so that each add or remove made through it also sets or clears
 * the entity's owner and calls update on the owning entity. The backing collection is either given
 * directly or taken from an EclipseLink value holder while none is held; with neither, an empty
 * ArrayList is created and kept. Only Entity instances can be added. Reads go straight to the
 * backing collection, while add, remove, clear and the iterator's remove go through the owner
 * handling. When resetOwner is false the owner links are left alone, but update is still called.
 */
package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This is a special wrapper to a java.util.Collection that can hold
 *  an unresolved collection from a value holder.
 */
public class OwnedEntityCollectionC implements Collection
{
  /**
   * Lazy source of the collection, consulted by getCollection only while the collection field is
   * null.
   */
  protected ValueHolderInterface holder;
  protected Collection collection;
  protected Entity owner;
  /**
   * When false, entities keep whatever owner they had; owner.update still runs on every change.
   */
  protected boolean resetOwner;
  
  protected Log log = LogFactory.getLog( getClass() );

  public OwnedEntityCollectionC( Entity owner, Collection collection )
  {
    this.collection = collection;
    this.owner = owner;
    this.holder = null;
    this.resetOwner = true;
    
    // The collection constructors log the supplied collection as given, while the holder
    // constructors call getCollection, which asks the holder for its value during construction.
    LogUtil.logEntityCollectionValueHolderDBQuery( owner, collection );
  }

  public OwnedEntityCollectionC( Entity owner, Collection collection, boolean resetOwner )
  {
    this.collection = collection;
    this.owner = owner;
    this.holder = null;
    this.resetOwner = resetOwner;
    
    LogUtil.logEntityCollectionValueHolderDBQuery( owner, collection );
  }

  public OwnedEntityCollectionC( Entity owner, ValueHolderInterface holder )
  {
    this.collection = null;
    this.owner = owner;
    this.holder = holder;
    this.resetOwner = true;
    
    LogUtil.logEntityCollectionValueHolderDBQuery( owner, getCollection() );
  }

  public OwnedEntityCollectionC( Entity owner, ValueHolderInterface holder, boolean resetOwner )
  {
    this.collection = null;
    this.owner = owner;
    this.holder = holder;
    this.resetOwner = resetOwner;
    
    LogUtil.logEntityCollectionValueHolderDBQuery( owner, getCollection() );
  }
    
  /**
   * Resolves in order: the held collection; else the holder's value, which is not stored, so every
   * call asks the holder again; else a new ArrayList that is stored. For example, with a null
   * collection and no holder, the first size() creates the list and later calls reuse it.
   */
  protected Collection getCollection()
  {
    if ( collection == null )
    {
      if ( holder == null )
      {
        collection = new ArrayList();
        return collection;
      }

      return (Collection)holder.getValue();
    }

    return collection;
  }

  public int size(){ return getCollection().size(); }
  public boolean isEmpty(){ return getCollection().isEmpty(); }
  public boolean contains( Object o ){ return getCollection().contains( o ); }

  public Iterator iterator()
  {
    // Remembers the element last returned by next so that remove can clear that entity's owner; a
    // null or non-entity element is removed with no owner change and no update.
    class EntityCollectionIterator implements Iterator
    {
      Iterator it = getCollection().iterator();
      Object current = null;

      public boolean hasNext() { return it.hasNext(); }
      public Object next() throws NoSuchElementException { return current = it.next(); }
      public void remove() throws IllegalStateException, UnsupportedOperationException
        { it.remove(); 
          if ( current != null && current instanceof Entity )
          {
            if ( resetOwner )
            {
              ((Entity)current).setOwner(null);
            }
            owner.update(); 
          }
        }
    }

    return new EntityCollectionIterator();
  }

  public Object[] toArray() throws ArrayStoreException{ return getCollection().toArray(); }
  public Object[] toArray( Object a[] ) throws ArrayStoreException{ return getCollection().toArray(a); }

  /**
   * The entity's owner is set only if the backing add reports a change. If the backing collection
   * refuses a duplicate and returns false, the owner is untouched and update is not called. A null
   * or non-entity argument is logged at debug level and then rejected with
   * IllegalArgumentException.
   */
  public boolean add( Object o ) throws UnsupportedOperationException, ClassCastException, IllegalArgumentException 
  {
    if ( o instanceof Entity )
    {
      if ( getCollection().add( o ) )
      {
        if (resetOwner)
        {
          ((Entity)o).setOwner(owner);
        }
        owner.update();
        return true;
      }
      return false;
    }

    if ( log.isDebugEnabled() )
    {
      log.debug( "OwnedEntityCollection: adding a non-entity " + o + " of type " + (o==null?"NULL":o.getClass().getName()) + " to owner " + owner );
    }

    throw new IllegalArgumentException( "Not an entity" );
  }

  /**
   * Unlike add, a non-entity or an entity not present just returns false without an exception or
   * an update.
   */
  public boolean remove( Object o ) throws UnsupportedOperationException
  {
    if ( o instanceof Entity )
    {
      if ( getCollection().remove( o ) )
      {
        if (resetOwner)
        {
          ((Entity)o).setOwner(null);
        }
        owner.update();
        return true;
      }
    }

    return false;
  }

  public boolean containsAll( Collection c ){ return getCollection().containsAll( c ); }

  /**
   * Each element goes through add, so every entity gets its owner and each change calls update. A
   * non-entity throws partway through, and the elements before it stay added.
   */
  public boolean addAll( Collection c ) throws UnsupportedOperationException, ClassCastException, IllegalArgumentException
  {
    boolean rval = false; 
    Iterator it = c.iterator();
    while( it.hasNext() ) { if ( add( it.next() ) ) rval = true; }
    return rval;
  }

  public boolean removeAll( Collection c ) throws UnsupportedOperationException
  {
    boolean rval = false;
    Iterator it = c.iterator();
    while( it.hasNext() ) { if ( remove( it.next() ) ) rval = true; }
    return rval;
  }

  /**
   * Uses this class's iterator rather than the backing one, so each entity dropped here has its
   * owner cleared and triggers an update.
   */
  public boolean retainAll( Collection c ) throws UnsupportedOperationException
  {
    boolean rval = false;
    Iterator it = iterator();
    while( it.hasNext() ) 
    { 
      if ( !c.contains( it.next() ) )
      {
        it.remove();
        rval = true;
      }
    }

    return rval;
  }

  /**
   * Owners are cleared before the backing clear, while the entities are still reachable; every
   * element is cast to Entity in that loop. With resetOwner set, update runs once after the loop
   * and again after the clear.
   */
  public void clear() throws UnsupportedOperationException
  {
    if (resetOwner)
    {
      Iterator it = getCollection().iterator();
      while( it.hasNext() )
      {
        ((Entity)it.next()).setOwner(null);
      }
  
      owner.update();
    }

    getCollection().clear(); 
    owner.update();
  }
  
  /**
   * Linear scan through this.iterator, comparing getObjectID with the argument; returns the first
   * match, or null when none matches or the collection is empty.
   */
  public Entity findEntity( long objectID )
  {
    Iterator it = this.iterator();
    while( it.hasNext() )
    {
      Entity e = (Entity)it.next();
      if ( e.getObjectID() == objectID ) return e;
    }

    return null;
  }

  public String toString()
  {
    return getCollection().toString();
  }
}
