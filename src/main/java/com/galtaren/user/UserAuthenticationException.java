package com.galtaren.user;

/**
 * Indicates that a user could not be authenticated: a wrong password, or an account that is
 * disabled.
 */
public class UserAuthenticationException extends UserException {

    /**
     * The key is passed on unchanged; every throw in UserC passes an empty key.
     */
    public UserAuthenticationException(String key) {
        super(key);
    }
}
