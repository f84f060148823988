/*
 * Property-backed implementation of the monitor MBean. initialize reads the health-check switch,
 * the permission and the JMS flag up front. The interval and retry getters instead read their
 * property on first call and cache it, using -1 to mean not yet read.
 */
package com.galtaren.system.monitor;

import com.galtaren.system.configuration.IdcMBeanC;

public class MonitorMBeanC
extends IdcMBeanC
implements MonitorMBean
{
  private boolean databaseHealthCheckEnabled;
  private String monitorAdminPermission;
  private boolean switchedToAdminOnJMSFailure;

  /**
   * Protected, so instances come from MonitorFactory or from this class's main.
   */
  protected MonitorMBeanC()
  {
    super("IdcMonitorMBean");
  }

  public static void main(String[] args)
  {
    MonitorMBean mbean = new MonitorMBeanC();
    mbean.printProperties();
  }
  /* (non-Javadoc)
 * @see com.galtaren.system.configuration.IdcMBeanC#initialize()
 */
public void initialize()
  {
    // Base initialization runs before this class reads its own properties.
    super.initialize();
    databaseHealthCheckEnabled = getBooleanProperty("IDC.System.Monitor.Database.HealthCheck", true);
    monitorAdminPermission = getStringProperty("IDC.System.Monitor.Admin.Permission","ADMINONOFFQ");
    switchedToAdminOnJMSFailure = getBooleanProperty("IDC.System.Monitor.JMS.SwitchToAdminOnFailure",false);
  }
  /**
   * A configured value of -1 looks unread, so the property is read again on every call.
   */
  long jmsInterval = -1;
public long getJMSMonitorInterval()
  {
	//Default is 60000.ms (= 1 minute)
	if(jmsInterval == -1){
	    jmsInterval = getLongProperty("IDC.System.Monitor.JMS.Interval", 60000);
	}  
    return jmsInterval;
  }
  long dbInterval = -1;
public long getDatabaseMonitorInterval()
  {
	//Default is 60000.ms (= 1 minute)
	if(dbInterval == -1){
	    dbInterval = getLongProperty("IDC.System.Monitor.Database.Interval", 60000);
	}  
    return dbInterval;
  }
  public boolean isDatabaseHealthCheckEnabled()
  {
    return databaseHealthCheckEnabled;
  }

  /**
   * Once a value is cached, later changes to the property are not seen by these getters.
   */
  int dbRetryCount = -1;
  public int getDatabaseHealthCheckRetryCount()
  {
	//Default is 3
	if(dbRetryCount == -1){
	    dbRetryCount = getIntProperty("IDC.System.Monitor.Database.HealthCheck.Repetition.Tries", 3);
	}  
    return dbRetryCount;
  }

  int jmsRetryCount = -1;
public int getJMSHealthCheckRetryCount()
  {
	//Default is 3
	if(jmsRetryCount == -1){
		jmsRetryCount = getIntProperty("IDC.System.Monitor.JMS.HealthCheck.Repetition.Tries",3);
	}  
    return jmsRetryCount;
  }

  long dbRetryInterval = -1;
public long getDatabaseHealthCheckRetryInterval()
  {
	//Default is 10000.ms (= 10 sec)
	if(dbRetryInterval == -1){
	    dbRetryInterval = getLongProperty("IDC.System.Monitor.Database.HealthCheck.Repetition.TimeInterval",10000);
	}  
    return dbRetryInterval;
  }

  long jmsRetryInterval = -1;
public long getJMSHealthCheckRetryInterval()
  {
	//Default is 10000.ms (= 10 sec)
	if(jmsRetryInterval == -1){
	    jmsRetryInterval = getLongProperty("IDC.System.Monitor.JMS.HealthCheck.Repetition.TimeInterval",10000);
	}  
    return jmsRetryInterval;
  }
public String getMonitorAdminPermission() {
	return monitorAdminPermission;
}
public boolean isSwitchedToAdminOnJMSFailure() {
	return switchedToAdminOnJMSFailure;
}
  
}
