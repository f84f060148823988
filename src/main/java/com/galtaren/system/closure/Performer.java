/*
 * Base class for closures: subclasses override the arities they need, perform(Object[]) dispatches
 * by array length to those overloads, and any overload not overridden returns null.
 */
package com.galtaren.system.closure;

public abstract class Performer
{
  public Object perform()
  {
    return null;
  }

  public Object perform(Object[] objects)
  {
    switch (objects.length) {
    case 0:
      return perform();
    case 1:
      return perform(objects[0]);
    case 2:
      return perform(objects[0], objects[1]);
    case 3:
      return perform(objects[0], objects[1], objects[2]);
    }
    // Arrays of four or more elements have no matching overload and are rejected.
    throw new IllegalArgumentException();
  }

  public Object perform(Object object)
  {
    return null;
  }

  public Object perform(Object object1, Object object2)
  {
    return null;
  }

  public Object perform(Object object1, Object object2, Object object3)
  {
    return null;
  }
}
