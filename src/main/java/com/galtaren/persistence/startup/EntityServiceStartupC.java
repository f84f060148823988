package com.galtaren.persistence.startup;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.EntityServiceC;
import com.galtaren.persistence.ejb.EntityCacheSynchronizationC;
import com.galtaren.persistence.ejb.ReferenceDataEntityCacheSynchronizationC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

/**
 * Task is used to start entity service and set up the JMS listeners for multi-app
 * entity updates.  It implements the StartupTask interface so that it can be run from
 * the startup framework.
 */
public class EntityServiceStartupC
  implements StartupTask
{
  private Log log = LogFactory.getLog(this.getClass());

  // The JMS message multi-app topic name.
  private static final String MULTI_APP_TOPIC = "TOPIC.ENTITYCACHE";

  private static final String REFERENCE_DATA_MULTI_APP_TOPIC = "TOPIC.REFERENCEDATA.ENTITYCACHE";

  /**
   * Initializes the reference data update notification and the multi-app listeners.
   */
  //----------------------------------------------------------------------------
  public String startup(String aName, Hashtable props)
  //----------------------------------------------------------------------------
  {
    // Failures are logged and swallowed, so startup always reports success.
    try {
      if (log.isDebugEnabled())
        log.debug("ESS.startup : Initialize the entity service for reference data update notification.");
      EntityServiceC.initializeReferenceDataUpdateNotificationTask();

      setupMultiAppListeners();
    }catch(Exception e) {
      log.error("ESS.startup.ERROR : Error initializing the entity service.", e);
    }
    return "EntityService started";
  }

  //----------------------------------------------------------------------------
  private void setupMultiAppListeners()
  //----------------------------------------------------------------------------
  {
    String s = ConfigurationFactory.getServerMBean().getVirtualServerType();
    // Only a server of type GridMonitor skips the generic entity-update listener; a null type
    // still enables it.
    boolean enableEntityUpdate = !"GridMonitor".equals(s);
    if (enableEntityUpdate) {
      // Add listeners for multi-app entity update messages unless the server is a GridMonitor.
      try {
        EntityCacheSynchronizationC entityUpdateListener = new EntityCacheSynchronizationC();
        // The last argument is false here but true for the reference-data listener below; its
        // meaning lies in JMSManager.
        JMSManager.getInstance().setMessageListenerForDestination(MULTI_APP_TOPIC, entityUpdateListener, null, false);
        log.info("ESS.setupMultiAppListeners : set up listener for multi-app entity updates.");        
      }catch(Exception e) {
        log.error("ESS.setupMultiAppListeners : Exception while setting up the generic entity update multi-app listeners.", e);
      }
    }
    // Always add listeners for multi-app reference data update messages.
    try {
      // Registered even when the generic listener failed or was skipped, since each has its own
      // try block.
      ReferenceDataEntityCacheSynchronizationC refDataEntityUpdateListener = new ReferenceDataEntityCacheSynchronizationC();
      JMSManager.getInstance().setMessageListenerForDestination(REFERENCE_DATA_MULTI_APP_TOPIC, refDataEntityUpdateListener, null, true);
      log.info("ESS.setupMultiAppListeners : set up listener for multi-app reference data entity updates.");        
    }catch(Exception e) {
      log.error("ESS.setupMultiAppListeners : Exception while setting up the reference data entity multi-app listeners.", e);
    }

  }

}
