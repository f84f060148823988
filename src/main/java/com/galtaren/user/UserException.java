/*
 * User-area exception whose constructors pass a message key or a cause straight to IdcException.
 */
package com.galtaren.user;

import com.galtaren.exception.IdcException;

public class UserException extends IdcException {
    public UserException() {
    }

    public UserException(String key) {
        super(key);
    }

    public UserException(Exception e) {
        super(e);
    }
}
