package com.galtaren.system.configuration;

/**
 * Handler with method handleUpdate, invoked by ConfigRemoteNotificationFunctorC
 * when a system property is added, modified or deleted.
 *
 */

public interface ConfigUpdateHandler
{

/**
 * Runs while the handler list is locked; if it throws, later handlers are not notified.
 */
public void handleUpdate(String propertyName,String event);

}
