package com.galtaren.exception;

/**
 * Use when an object does not exist in the database, but it is expected to exist. Or when it is being asked to process an object that it does not understand.
 *
 */

public class IdcUnknownObjectException extends IdcException {
}
