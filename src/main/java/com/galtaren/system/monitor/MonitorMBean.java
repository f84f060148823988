/*
 * Read-only monitor configuration: check intervals, retry counts and retry intervals for the
 * database and JMS monitors, a database health-check switch, an admin permission name and a flag
 * for switching to admin on JMS failure.
 */
package com.galtaren.system.monitor;

import com.galtaren.system.configuration.IdcMBean;

public interface MonitorMBean
extends IdcMBean
{
  public long getJMSMonitorInterval();
  public long getDatabaseMonitorInterval();

  public boolean isDatabaseHealthCheckEnabled();

  public int getDatabaseHealthCheckRetryCount();
  public int getJMSHealthCheckRetryCount();

  public long getDatabaseHealthCheckRetryInterval();
  public long getJMSHealthCheckRetryInterval();

  public String getMonitorAdminPermission();

  public boolean isSwitchedToAdminOnJMSFailure();



}
