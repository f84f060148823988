/*
 * Supplies a shared factory instance and static helpers for user session collections. Both
 * creation methods return a new UserSessionCollectionC, with or without an initial collection, and
 * the anonymous identifier names the collection type.
 */
package com.galtaren.management.session;

import com.galtaren.management.ManagementObjectCollection;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;

import java.util.Collection;

public class UserSessionCollectionFactory extends ManagementObjectFactory {

  /*****************************************************
   * Static Factory Methods
   *****************************************************/
  protected static UserSessionCollectionFactory instance = new UserSessionCollectionFactory();

  /**
   * Returns the object held in the static field, which is created once when the class is
   * initialised.
   */
  public static UserSessionCollectionFactory instance() {
    return instance;
  }
  
  public static Class getManagementObjectClass() {  	
  	return UserSessionCollectionC.class;
  }

  public static ManagementObjectCollection newUserSessionManagementObjectCollection(String name,
      String domainName) {
    return new UserSessionCollectionC(name, domainName);
  }

  public static ManagementObjectCollection newUserSessionManagementObjectCollection(String name,
      String domainName, Collection objectCollection) {
    return new UserSessionCollectionC(name, domainName, objectCollection);
  }

  public static ObjectIdentifier anonymousObjectIdentifier() {
    // A new identifier is built on each call, always from the same two constants.
    return new ObjectIdentifier("ANY_NAME", "USERSESSION_COLLECTION");
  }
  
}
