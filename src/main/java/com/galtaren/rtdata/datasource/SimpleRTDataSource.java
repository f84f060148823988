package com.galtaren.rtdata.datasource;

import com.galtaren.rtdata.RTMessage;
import com.galtaren.rtdata.RTMessageListener;
import com.galtaren.rtdata.message.RTMessageFactory;

import java.util.Date;
import java.util.List;

/**
 * Demo source that publishes a text message about once per second on a daemon thread.
 */
public class SimpleRTDataSource extends ExternalDataSourceC implements Runnable
{
  transient volatile Thread myThread = null;
  transient long sleep = 1000;

  public SimpleRTDataSource()
  {
  }
  
  /**
   * Creates the thread only once; calling start again just re-enables the flag.
   */
  public synchronized void start()
  {
    if(myThread == null)
    {
      myThread = new Thread(this);
      myThread.setDaemon(true);
      myThread.start();      
    }    
    super.start();
  }
  /**
   * Clearing the field lets a later start create a new thread; the old loop ends once it sees
   * enabled is false or that it is no longer the current thread.
   */
  public synchronized void stop()
  {
    super.stop();
    myThread = null;
  }
  
  public void addListener(RTMessageListener listener)
  {
    this.listener.addListener(listener);
  }
  public void removeListener(RTMessageListener listener)
  {
    this.listener.removeListener(listener);    
  }
  public List getAllListeners()
  {
    return listener.getAllListeners();
  }

  public void run()
  {
    while(enabled && myThread == Thread.currentThread())
    {
      try
      {
        // The sleep happens before borrowing, so the first message appears about a second after
        // start, and an interrupt skips that cycle.
        Thread.sleep(sleep);
        RTMessage msg = RTMessageFactory.getInstance().borrowMessage();
        msg.setObject("HelloWorld at from SimpleDataSource at: " + new Date().toString());
        _publish(msg);
      } catch (InterruptedException e)
      {
      }              
    }
  }
  private void _publish(RTMessage msg)
  {
    listener.notify(msg);    
  }  
}
