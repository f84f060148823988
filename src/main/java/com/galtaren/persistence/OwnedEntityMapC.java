/*
 * Map counterpart of OwnedEntityCollectionC. Values must be entities: put sets the new value's
 * owner and clears the owner of a value it displaces, remove and clear release owners, and each
 * change calls update on the owner. The backing map comes from the constructor, else from the
 * value holder on every call while no map is held, else a new HashMap that is kept. keySet,
 * entrySet and values return the backing map's own views, so changes made through them skip the
 * owner handling.
 */
package com.galtaren.persistence;

import com.galtaren.persistence.util.LogUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This is a java.util.Map that prevents non-entities from being added as
 *  values (throws IllegalArgumentException if you try). 
 */
public class OwnedEntityMapC implements Map
{
  private ValueHolderInterface holder;
  private Map map;
  private Entity owner;
  private boolean resetOwner;

  public OwnedEntityMapC( Entity owner, Map map )
  {
    this.map = map;
    this.owner = owner;
    this.holder = null;
    this.resetOwner = true;
    
    LogUtil.logEntityMapValueHolderDBQuery( owner, map );
  }

  public OwnedEntityMapC( Entity owner, Map map, boolean resetOwner )
  {
    this.map = map;
    this.owner = owner;
    this.holder = null;
    this.resetOwner = resetOwner;
    
    LogUtil.logEntityMapValueHolderDBQuery( owner, map );
  }

  public OwnedEntityMapC( Entity owner, ValueHolderInterface holder )
  {
    this.map = null;
    this.owner = owner;
    this.holder = holder;
    this.resetOwner = true;

    // Resolves the holder once here and again in the logging call below; neither result is stored.
    getMap();
    LogUtil.logEntityMapValueHolderDBQuery( owner, getMap() );
  }

  public OwnedEntityMapC( Entity owner, ValueHolderInterface holder, boolean resetOwner )
  {
    this.map = null;
    this.owner = owner;
    this.holder = holder;
    this.resetOwner = resetOwner;
    
    LogUtil.logEntityMapValueHolderDBQuery( owner, getMap() );
  }
    
  /**
   * Same resolution order as getCollection: held map, then the holder's value (fetched again on
   * each call), then a new HashMap that is kept.
   */
  private Map getMap()
  {
    if ( map == null )
    {
      if ( holder == null )
      {
        map = new HashMap();
        return map;
      }

      return (Map)holder.getValue();
    }

    return map;
  }

  public int size(){ return getMap().size(); }
  public boolean isEmpty(){ return getMap().isEmpty(); }
  public boolean containsValue( Object o ){ return getMap().containsValue( o ); }

  public boolean containsKey( Object o )
    throws ClassCastException, NullPointerException
  {
    return getMap().containsKey( o );
  }

  public Object get( Object o )
    throws ClassCastException, NullPointerException
  {
    return getMap().get( o );
  }

  /**
   * The owner is set before insertion. A replaced value that is a different entity loses its
   * owner: put(k, a) then put(k, b) leaves a unowned and b owned, while putting a under k twice
   * leaves a owned because rval == v. A null or non-entity value throws before the map changes.
   */
  public Object put( Object k, Object v )
    throws ClassCastException, NullPointerException, IllegalArgumentException, UnsupportedOperationException
  {
    if ( v instanceof Entity )
    {
      if (resetOwner)
      {
        ((Entity)v).setOwner(owner);
      }
      Entity rval = (Entity)getMap().put(k,v);
      if ( rval != null && rval != v && resetOwner ) 
      {
        rval.setOwner( null );
      }
      owner.update();
      return rval;
    }

    throw new IllegalArgumentException( "OwnedEntityMapC: Value is not an entity" );
  }

  public Set keySet(){ return getMap().keySet(); }
  public Set entrySet(){ return getMap().entrySet(); }
  public Collection values(){ return getMap().values(); }
  
  /**
   * The removed value is cast to Entity. A missing key returns null with no owner change and no
   * update.
   */
  public Object remove( Object k )
    throws UnsupportedOperationException
  {
    Entity e = (Entity)getMap().remove( k );
    if ( e != null )
    {
      if (resetOwner)
      {
        e.setOwner(null);
      }
      owner.update(); 
    }
    return e;
  }

  /**
   * Each entry goes through put, so a non-entity value throws partway with earlier entries kept. A
   * final update follows the per-entry updates.
   */
  public void putAll( Map m )
    throws UnsupportedOperationException, ClassCastException, IllegalArgumentException, NullPointerException
  {
    Iterator it = m.entrySet().iterator();
    while( it.hasNext() )
    {
      Map.Entry e = (Map.Entry)it.next();
      put( e.getKey(), e.getValue() );
    }

    owner.update();
  }

  /**
   * Every value is cast to Entity while owners are cleared, before the backing clear.
   */
  public void clear()
    throws UnsupportedOperationException
  {
    if (resetOwner)
    {
      Iterator it = getMap().values().iterator();
      while( it.hasNext() )
      {
        ((Entity)it.next()).setOwner(null);
      }
    }

    getMap().clear();
    owner.update();
  }
  
  /**
   * Scans the values view and returns the first entity whose getObjectID equals the argument, or
   * null.
   */
  public Entity findEntity( long objectID )
  {
    Iterator it = this.values().iterator();
    while( it.hasNext() )
    {
      Entity e = (Entity)it.next();
      if ( e.getObjectID() == objectID ) return e;
    }

    return null;
  }

}
