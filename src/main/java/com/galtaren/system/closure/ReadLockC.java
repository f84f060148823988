/*
 * Read lock: each perform adds one reader to the semaphore and removes it afterward.
 */
package com.galtaren.system.closure;

public class ReadLockC
  extends SemaphoreLock
{
  protected ReadLockC(Semaphore semaphore, Performer closure)
  {
    super(semaphore, closure);
  }

  protected void lock()
  {
    increment();
  }

  protected void unlock()
  {
    decrement();
  }
}
