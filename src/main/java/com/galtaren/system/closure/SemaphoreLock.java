/*
 * Runs the wrapped Performer between a subclass's lock() and unlock() on a shared Semaphore; the
 * protected helpers forward to it.
 */
package com.galtaren.system.closure;

public abstract class SemaphoreLock
  extends Lock
{
  private Semaphore semaphore;

  public SemaphoreLock(Semaphore semaphore, Performer closure)
  {
    super(closure);
    this.semaphore = semaphore;
  }

  protected void decrement()
  {
    this.semaphore.decrement();
  }

  protected void down()
  {
    this.semaphore.down();
  }

  protected void increment()
  {
    this.semaphore.increment();
  }

  protected abstract void lock();

  public Object perform(Object[] params)
  {
    try
    {
      lock();

      return this.closure.perform(params);
    }
    finally {
      // Runs in finally so that the semaphore is released even when the closure throws.
      unlock();
    }
  }

  protected abstract void unlock();

  protected void up()
  {
    this.semaphore.up();
  }
}
