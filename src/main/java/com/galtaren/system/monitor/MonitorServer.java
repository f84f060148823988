/*
 * Registry of system monitors with an overall health check and an init step that loads monitors
 * from configuration.
 */
package com.galtaren.system.monitor;

import java.util.List;

public interface MonitorServer
{
  public List getSystemMonitors();
  public void addSystemMonitor(SystemMonitor aMonitor);
  public void removeSystemMonitor(SystemMonitor aMonitor);

  public boolean isHealthy();

  public void init();
}
