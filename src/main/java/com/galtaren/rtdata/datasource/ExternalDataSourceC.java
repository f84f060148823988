/*
 * Base for external data sources: an enabled flag switched by start and stop, and a
 * ListenerManager that passes published messages on to registered listeners. Subclasses run their
 * own feed and call publish to deliver each message.
 */
package com.galtaren.rtdata.datasource;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.rtdata.ExternalDataSource;
import com.galtaren.rtdata.RTMessage;
import com.galtaren.rtdata.RTMessageListener;

import java.util.List;

public abstract class ExternalDataSourceC
    extends NamedEntityC
    implements ExternalDataSource
{
  protected boolean enabled = true;
  protected transient ListenerManager listener = new ListenerManager();

  /**
   * Creates empty external data source.
   */
  public ExternalDataSourceC()
  {
  }

  public synchronized void start()
  {
    enabled = true;
    // Wakes any thread waiting on this source's monitor so it can see that the flag is set again.
    notifyAll();
  }

  public synchronized void stop()
  {
    enabled = false;
  }

  public boolean isStarted()
  {
    return enabled;
  }

  public boolean getEnabled()
  {
    return enabled;
  }

  /**
   * Routes through start or stop so that a subclass's override of them runs too.
   */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    if (this.enabled)
    {
      start();
    }
    else
    {
      stop();
    }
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

  protected void publish(RTMessage msg)
  {
    // Delivery is synchronous on the caller's thread, one listener after another.
    listener.notify(msg);
  }
  
  protected boolean supportsCustomFieldFeature(){ return true; }

  /**
   * {@inheritDoc}
   * 
   * @return CustomField
   */
  public CustomField newCustomField(String aKey, Object aValue)
  {
  	return ExternalDataSourceFactory.newExternalDataSourceCustomField(aKey, aValue);
  }
}
