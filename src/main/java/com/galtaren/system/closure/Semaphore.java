/*
 * Reader and writer lock state: a counter of zero means free, a positive value counts the active
 * readers, and Integer.MAX_VALUE marks a writer.
 */
package com.galtaren.system.closure;

public class Semaphore
{
  private Object monitor;
  private int counter;

  public synchronized void decrement()
  {
    this.counter -= 1;

    if (this.counter == 0)
      notify();
  }

  public synchronized void down()
  {
    while (this.counter != 0)
      try {
        wait();
      } catch (InterruptedException e) {
      }
    // Marks the writer, so increment() blocks new readers until up() resets the counter to zero.
    this.counter = 2147483647;
  }

  public synchronized void increment()
  {
    if (this.counter < 2147483647) {
      this.counter += 1;

      return;
    }

    while (this.counter == 2147483647)
      try {
        wait();
      } catch (InterruptedException e) {
      }
    this.counter += 1;
  }

  public synchronized void up()
  {
    if (this.counter != 2147483647) {
      notifyAll();
      throw new IllegalStateException("Illegal semaphore state");
    }
    this.counter = 0;
    notify();
  }
}
