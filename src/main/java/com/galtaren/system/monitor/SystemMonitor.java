/*
 * Runnable health monitor contract: a named check with an enable flag, a normal interval, a
 * failure interval and a retry count, plus a fatal-on-error flag. MonitorServerC.isHealthy uses
 * that flag to decide whether this monitor's ill health makes the whole server unhealthy.
 */
package com.galtaren.system.monitor;

public interface SystemMonitor
  extends Runnable
{
  public String getName();
  public void setName(String aName);
  public String getDescription();
  public void setDescription(String aDescription);

  public boolean isEnabled();
  public void setEnabled(boolean isEnabled);

  public long getInterval();
  public void setInterval(long anInterval);
  public long getFailureInterval();
  public void setFailureInterval(long aFailureInterval);

  public int getRetryCount();

  public void setRetryCount(int aRetryCount);

  public boolean isHealthy();

  public boolean isFatalOnError();
  public void setFatalOnError(boolean fatalOnError);
}
