package com.galtaren.system.notification.configuration;

import com.galtaren.util.Factory;

/**
 * The Class NotificationConfigurationFactory.
 */
public class NotificationConfigurationFactory extends Factory {
    
   /** The current. */
   protected static NotificationConfigurationFactory current = new NotificationConfigurationFactory();

   protected NotificationConfigurationFactory() {
      super();
   }
    
   /**
    * Gets the notification configuration mbean.
    * 
    * @return the notification configuration mbean
    */
   public static NotificationConfigurationMBean getNotificationConfigurationMBean() {
      // Delegates to the eagerly created singleton, so every call returns the same object.
      return NotificationConfiguration.getInstance();
   }        
}
