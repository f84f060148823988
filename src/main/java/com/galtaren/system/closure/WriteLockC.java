/*
 * Write lock: perform takes exclusive hold through down() and releases it through up().
 */
package com.galtaren.system.closure;

public class WriteLockC
  extends SemaphoreLock
{
  protected WriteLockC(Semaphore semaphore, Performer closure)
  {
    super(semaphore, closure);
  }

  protected void lock()
  {
    down();
  }

  protected void unlock()
  {
    up();
  }
}
