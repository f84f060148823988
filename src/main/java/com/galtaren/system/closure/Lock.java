package com.galtaren.system.closure;

/**
 * Lock provide lock capability to access performer
 *
 */
public abstract class Lock
  extends Performer
{
  /**
   * perform object
   */
  protected Performer closure;

  /**
   * Constructor
   *
   * @param closure Performer
   */
  public Lock(Performer closure)
  {
    // The wrapped performer that each subclass runs under its own locking.
    this.closure = closure;
  }

  /**
   * Static method that creates a read lock instance
   *
   * @param semaphore instances
   * @param closure performer instance
   * @return Lock instance
   */
  public static Lock newReadLock(Semaphore semaphore, Performer closure)
  {
    // Many read locks sharing one Semaphore may run at once; they exclude only writers.
    return new ReadLockC(semaphore, closure);
  }

  /**
   * Static method that creates a simple locking mechanism.
   *
   * @param monitor The object to obtain the lock on
   * @param closure The performer object to perform on lock
   */
  public static Lock newSimpleLock(Object monitor, Performer closure)
  {
    // Serializes on the given monitor, so every lock built on the same monitor excludes the
    // others.
    return new SimpleLockC(monitor, closure);
  }

  /**
   * Static method that creates a write lock instance
   *
   * @param semaphore instances
   * @param closure performer instance
   * @return Lock instance
   */
  public static Lock newWriteLock(Semaphore semaphore, Performer closure)
  {
    // A write lock has sole use of the Semaphore: it waits for readers to drain and blocks new
    // ones.
    return new WriteLockC(semaphore, closure);
  }

  /**
   * Delegates to perform(Object[]) with no arguments.
   */
  public Object perform()
  {
    // The array overloads send everything through the subclass's locking perform(Object[]).
    return perform(new Object[0]);
  }

  /**
   * This method is implemented only by subclasses
   *
   * @param params arguments for the closure
   */
  public abstract Object perform(Object[] params);

  /**
   * Delegates to perform(Object[]) with a single argument.
   */
  public Object perform(Object object)
  {
    // Wrapping the argument in an array makes the subclass acquire its lock before delegating.
    return perform(new Object[] {object});
  }

  public Object perform(Object object1, Object object2)
  {
    return perform(new Object[] {object1, object2});
  }

  public Object perform(Object object1, Object object2, Object object3)
  {
    return perform(new Object[] {object1, object2, object3});
  }
}
