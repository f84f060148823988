package com.galtaren.user;

/**
 * Indicates that the given password does not conform to policy.
 *
 *
 */
public class InvalidPasswordException extends UserException {

}
