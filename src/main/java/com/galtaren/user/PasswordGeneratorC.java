package com.galtaren.user;

/**
 * The password generator of the application, created once by
 * {@link UserFactory#getPasswordGenerator()}.
 */
public class PasswordGeneratorC {

    /**
     * Holds no state, so this constructor performs no setup.
     */
    public PasswordGeneratorC() {
    }
}
