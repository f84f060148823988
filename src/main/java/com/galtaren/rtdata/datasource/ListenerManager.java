/*
 * Holds listeners in a Vector and hands each message to every one of them in the order they were
 * added.
 */
package com.galtaren.rtdata.datasource;

import com.galtaren.rtdata.RTMessage;
import com.galtaren.rtdata.RTMessageListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ListenerManager
{
  Vector _listeners = new Vector();

  public void addListener(RTMessageListener listener)
  {
    // Duplicates are allowed: a listener added twice receives each message twice.
    _listeners.add(listener);
  }

  public void removeListener(RTMessageListener listener)
  {
    _listeners.remove(listener);
  }

  public List getAllListeners()
  {
    List list = new ArrayList();
    synchronized (_listeners)
    {
      Iterator it = _listeners.iterator();
      while (it.hasNext())
      {
        Object o = it.next();
        list.add(o);
      }
    }
    return list;
  }

  public void notify(RTMessage msg)
  {
    // The lock is held during every onMessage, so add and remove from other threads wait until
    // delivery ends; an exception from a listener stops delivery to those after it.
    synchronized (_listeners)
    {
      Iterator it = _listeners.iterator();
      while (it.hasNext())
      {
        RTMessageListener listener = (RTMessageListener) it.next();
        listener.onMessage(msg);
      }
    }
  }
}
