package com.galtaren.system.configuration;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.session.RemoteTransactionNotification;
import com.galtaren.startup.WatchPropertyC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ConfigRemoteNotificationFunctorC is notified on system property updation, deletion and addition.
 * It passes each property to WatchPropertyC and notifies the registered handlers.
 */
public class ConfigRemoteNotificationFunctorC
  implements RemoteTransactionNotification
{
  /**
   * Logger
   */
  private Log log = LogFactory.getLog(ConfigRemoteNotificationFunctorC.class);

  /**
   * List containig all the registered <code>ConfigUpdateHandler</code> instances.
   */
  private static final List<ConfigUpdateHandler> configUpdateHandlers = new ArrayList<ConfigUpdateHandler>();

  /**
   * Adds <code>ConfigUpdateHandler</code> instance to the list
   * of handlers
   * @param handler Config update handler which has to be registered
   * for notification of config change.
   */
  public static void addConfigUpdateHandler(ConfigUpdateHandler handler){
      // Registration and notification synchronize on the same list, so adding a handler never
      // races iteration.
      synchronized(configUpdateHandlers){
          configUpdateHandlers.add(handler);
      }
  }

  /**
   * Notify all the registered handlers
   * @param propertyName name of the property that is modified.
   * @param event add, delete or update event .
   */
  private void notifyHandlers(String propertyName,String event){
      // The first handler that throws stops the loop, so later handlers miss this change; the lock
      // is held while handlers run.
      try {
          synchronized(configUpdateHandlers){
              for(ConfigUpdateHandler handler:configUpdateHandlers){
                  handler.handleUpdate(propertyName,event);
              }
          }
      } catch (Exception ex) {
          log.error("Exception in calling handlers "+ex);
      }
  }

  /**
   * This method is invoked on the remote server.
   *
   * @param props
   */
  public void onCommit(HashMap props)
  {

    String event = (String) props.get("event");
    MessageFactory.newEntityReference();
    if (this.log.isInfoEnabled())
      this.log.info(new StringBuilder(100).append("ConfigRemoteNotificationFunctorC.onCommit() : Event Name : ").append(event).toString());
    // Only these three event names are handled; anything else is just logged at debug level.
    if (("SystemPropertyDeleted".equals(event)) ||
      ("SYSTEM_PROP_ADD".equals(event)) ||
      ("SYSTEM_PROP_MODIFY".equals(event))) {
      // The four fields are parallel lists joined by the same separator, and index i of each
      // describes one property. A shorter values, scope or serverNames list throws
      // ArrayIndexOutOfBoundsException.
      String[] shortNames = ((String) props.get("shortName")).split("XX@@@@XX");
      String[] values = ((String) props.get("values")).split("XX@@@@XX", -1);
      String[] scopes = ((String) props.get("scope")).split("XX@@@@XX");
      String[] serverNames = ((String) props.get("serverNames")).split("XX@@@@XX", -1);

      for (int i = 0; i < shortNames.length; ++i)
      {
        int scope;
        // Maps scope names to codes: LOCAL is 1, GROUP is 2, GLOBAL is 3.
        if ("LOCAL".equals(scopes[i]))
          scope = 1;
        else if ("GROUP".equals(scopes[i]))
          scope = 2;
        else if ("GLOBAL".equals(scopes[i]))
          scope = 3;
        else {
          this.log.error("ConfigRemoteNotificationFunctorC.onCommit: Scope " + scopes[i] + " not valid. " +
            "Scope can only be LOCAL, GROUP or GLOBAL. skipping this property -> " + shortNames[i]);
          // An invalid scope skips only this property; the rest of the batch is still applied.
          continue;
        }

        if (log.isInfoEnabled())
        {
          this.log.info(new StringBuilder(100).append("ConfigRemoteNotificationFunctorC.onCommit() : Calling WatchPropertyC.update with ").append("Property key : ").append(shortNames[i]).append(" ,").append("Value : ").append(values[i]).append(" ,").append("scope : ").append(scope).append(" ,").append("Event : ").append(event).append(" serverNames : ").append(serverNames[i]).toString());
        }
        // The property is applied before handlers are notified, so handlers see the updated value.
        WatchPropertyC.update(shortNames[i], values[i], scope, event, serverNames[i]);
        this.notifyHandlers(shortNames[i],event);
      }
    } else if (this.log.isDebugEnabled()) {
      this.log.debug("Event value is not passed correctly.Passed event is not compatible.");
    }
  }
}
