/*
 * Builds the UserUtilC singleton: the static createUserUtil delegates to the current factory's
 * overridable _createUserUtil.
 */
package com.galtaren.user;

/**
 * Factory for UserUtil.
 */
public class UserUtilFactory {
    /**
     * UserUtilC reads this during its static initialization, so replacing it afterwards does not
     * change UserUtilC's instance.
     */
    protected static UserUtilFactory current = new UserUtilFactory();
    
    public UserUtilFactory() {
        super();
    }

    public static UserUtilC createUserUtil() {
        return current._createUserUtil();
    }

    protected UserUtilC _createUserUtil() {
        return new UserUtilC();
    }
    

}
