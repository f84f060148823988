/*
 * Signals a required value missing during loading, carrying the component and object names as
 * message parameters.
 */
package com.galtaren.system.io;

public class MissingComponentException extends LoaderException {
public MissingComponentException(String componentName, String objectBeingLoaded) {
	super();
	Object[] messageParameters = {componentName, objectBeingLoaded};
	setMessageParameters(messageParameters);
}
}
