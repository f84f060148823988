/*
 * Runs the closure while holding the monitor's intrinsic lock, so callers sharing a monitor run
 * one at a time.
 */
package com.galtaren.system.closure;

public class SimpleLockC
  extends Lock
{
  private Object monitor;

  protected SimpleLockC(Object monitor, Performer closure)
  {
    super(closure);
    this.monitor = monitor;
  }

  public Object perform(Object[] params)
  {
    synchronized (this.monitor) {
      return this.closure.perform(params);
    }
  }
}
