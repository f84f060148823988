/*
 * Creates user session management objects and their custom fields through one shared factory
 * instance and static helpers. Each creation helper builds a UserSessionManagementObjectC from a
 * name, an organisation name and a login time, given either as IdcDateTime or as java.util.Date.
 * The anonymous identifier names the session type.
 */
package com.galtaren.management.session;

import com.galtaren.management.ManagementObject;
import com.galtaren.management.ManagementObjectCustomField;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;
import com.galtaren.time.IdcDateTime;

import java.util.Date;

public class UserSessionFactory extends ManagementObjectFactory
{
    /**
     * ***************************************************
     * Static Factory Methods *****************************************************
     */
    protected static UserSessionFactory instance = new UserSessionFactory();

    public static UserSessionFactory instance()
    {
        return instance;
    }
    
    public static Class getManagementObjectClass() {  	
    	return UserSessionManagementObjectC.class;
    }

    public static UserSessionManagementObject newUserSessionManagementObject(
                                                                             String name,
                                                                             String orgName,
                                                                             IdcDateTime loginTime)
    {
        return new UserSessionManagementObjectC(name, orgName, loginTime);
    }
    
    /**
     * Same as the IdcDateTime overload, but the login time is a java.util.Date passed on to the
     * matching constructor.
     */
    public static UserSessionManagementObject newUserSessionManagementObject(
                                                                             String name,
                                                                             String orgName,
                                                                             Date loginTime)
    {
        return new UserSessionManagementObjectC(name, orgName, loginTime);
    }
    
    public static ObjectIdentifier anonymousObjectIdentifier()
    {
        return new ObjectIdentifier("ANY_NAME", "USERSESSION");
    }

    /**
     * The object passed in must be a UserSessionManagementObject, otherwise the cast throws
     * ClassCastException; the field is built from that session's GUID together with the key and
     * value.
     */
    public ManagementObjectCustomField newCustomField(ManagementObject mo, String key, String value)
    {
      return new UserSessionManagementObjectCustomFieldC(((UserSessionManagementObject) mo).getGUID(), key, value);
    }

}
