package com.galtaren.user;

/**
 * Exception for a failed user admin operation, e.g. changing the groups of a user.
 */
public class UserAdminException extends UserException {

}
