package com.galtaren.persistence.util;

import com.galtaren.exception.IdcIllegalArgumentException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Utility for registering remote functors on a UnitOfWork.
 */
public class RemoteFunctorUtilC
{
  /**
   * Add a Remote Functor to a UnitOfWork.
   *
   * @param functor The name of the functor; surrounding whitespace is trimmed.
   * @param properties A map of String keys to Serializable values for the functor; may be null.
   * @param uow The UnitOfWork the functor is queued on.
   */  
  public static void addRemoteFunctor(String functor, HashMap properties, UnitOfWork uow)
  {
    // Just in case the functor name comes in wrapped in whitespace
    if(functor == null || functor.trim().length() == 0)
    {
      // A null or blank name is rejected before anything is added to the UnitOfWork.
      throw new IdcIllegalArgumentException("Illegal remote functor name: " + functor);
    }

    String functorName = functor.trim();

    HashMap functorProperties = null;

    if(properties == null)
    {
      functorProperties = new HashMap(1);
    }
    else
    {
      // Ensure that the map of functor properties is Serializable.
      Iterator it = properties.keySet().iterator();

      while(it.hasNext())
      {
        // Every key must be a String and every value Serializable. The first entry that breaks
        // this aborts the call, and the UnitOfWork is left unchanged.
        Object key = it.next();
        Object value = properties.get(key);
        if(key instanceof String && value instanceof Serializable)
        {
          continue;
        }

        throw new IdcIllegalArgumentException("Illegal remote functor property " + key + ':' + value);
      }

      // The map is copied so that putting the name below does not change the caller's map.
      functorProperties = new HashMap(properties);
    }

    // The list of functor property maps is created lazily and stored as a UnitOfWork property.
    // Each call appends one entry, and duplicates are not removed.
    ArrayList functors = (ArrayList)uow.getProperty("IDC_REMOTE_FUNCTOR_NAMES");

    if(functors == null)
    {
      functors = new ArrayList();
      uow.setProperty("IDC_REMOTE_FUNCTOR_NAMES",functors);
    }

    // Record the functor name in its property map.
    functorProperties.put("IDC_REMOTE_FUNCTOR_NAME",functorName);

    // Add the remote functor.
    functors.add(functorProperties);
  }

}
