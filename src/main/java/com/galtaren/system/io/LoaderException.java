package com.galtaren.system.io;

import com.galtaren.exception.IdcException;

/**
 * A LoaderException is a type of exception that is thrown by a loader.  This
 * class is subclassed to give specific details about the type of error that occurred during loading.
 */
public class LoaderException extends IdcException {
/**
 * Thrown with no detail of its own; subclasses carry the specifics.
 */
public LoaderException() {
	super();
}
public LoaderException(Exception e) {
	super(e);
}
}
