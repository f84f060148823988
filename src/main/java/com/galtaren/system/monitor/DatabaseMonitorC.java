/*
 * Database health monitor. The constructor takes its interval, retry interval and retry count from
 * the monitor MBean and marks failures as fatal. performCheck runs a trivial query when the
 * runtime MBean enables the check. setHealthy reacts to a false state by switching off logins,
 * trades and rates. performCheck otherwise returns true, so a thrown exception is its only failure
 * signal.
 */
package com.galtaren.system.monitor;

import com.galtaren.management.virtualServerMsg.VirtualServerMsgManagerC;
import com.galtaren.persistence.PersistenceFactory;

import java.util.HashMap;

import org.eclipse.persistence.sessions.Session;

public class DatabaseMonitorC
    extends SystemMonitorC
    implements SystemMonitor, Runnable
{
  public DatabaseMonitorC()
  {
    setName("DatabaseMonitor");
    setDescription("Monitors database connections");
    setInterval(monitorMbean.getDatabaseMonitorInterval());
    setFailureInterval(monitorMbean.getDatabaseHealthCheckRetryInterval());
    setRetryCount(monitorMbean.getDatabaseHealthCheckRetryCount());
    // Because this monitor is fatal, MonitorServerC.isHealthy reports false as soon as it is
    // unhealthy.
    setFatalOnError(true);
  }

  protected boolean performCheck()
      throws Exception
  {
	  // With the check disabled no query runs and the method still returns true, so the monitor
	  // stays healthy.
	  if(runtimeMBean.isDatabaseMonitorCheckEnabled()){
	      Session session = PersistenceFactory.newSession();
	      session.executeSQL("SELECT 1 FROM DUAL");
	  }
    return true;
  }
  protected void setHealthy(boolean aFlag)
  {
    // The base state is updated first, then the same value is copied into the runtime MBean's
    // database state for both true and false.
    super.setHealthy(aFlag);
    runtimeMBean.setDatabaseState(aFlag);
    if(!aFlag){
    	HashMap hm = new HashMap(2);
    	String error = "Execution of 'Select 1 from Dual'  Failed.";
    	hm.put("OracleError",error);
    	// Set only when a feature is actually switched off, so the log and email fire on the
    	// change and not on later failures while everything is already disabled.
    	boolean isStateChanged = false;
        if(runtimeMBean.isLoginsEnabled()){
        	runtimeMBean.setLoginsEnabled(false,false,hm);
            isStateChanged = true;
        }
        if(runtimeMBean.isTradesEnabled()){
        	 runtimeMBean.setTradesEnabled(false,false,hm);
        	 isStateChanged = true;
        }
		   if(runtimeMBean.isRatesEnabled()){
			   runtimeMBean.setRatesEnabled(false,false,hm);
	            isStateChanged = true;
		   }
	    if(isStateChanged){
	      log.error("DatabaseMonitorC.setHealthy(false) :Critical: Unable to execute SQL : SELECT 1 FROM DUAL . These kinds of errors are critical. Rates, Trades and new Logins are disabled on this server. " +
	    		  "Please make sure that Database is in good shape. Also make sure that network between DB server and this server is working fine. Please reenable Rates, Trades and Logins once u resolve the issue.");
	      VirtualServerMsgManagerC.getInstance().sendEmailOnFailure("DataBaseMonitor","Critical: Database Monitor Failed. " +error);
	    }
    }
  }
}
