/*
 * Holds a collection of user session management objects and converts it to and from one string in
 * which each session's serialized text ends with '$'. It can be built empty, from a name and
 * domain name, or from those plus an initial collection. serialize walks the stored collection,
 * and deserialize replaces it with newly built UserSessionManagementObjectC instances. The factory
 * and the anonymous identifier come from UserSessionCollectionFactory.
 */
package com.galtaren.management.session;

import com.galtaren.management.ManagementObjectCollectionC;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class UserSessionCollectionC extends ManagementObjectCollectionC {

  /*
   * ////////////////////////////////////////////////////// 
   * ManagementObjectCollectionC implementation //////////////////////////////////////////////////////
   */
  public ManagementObjectFactory getObjectFactory() {
    return UserSessionCollectionFactory.instance();
  }

  private static final long serialVersionUID = -6487159798926243185L;

  public UserSessionCollectionC() {
  }

  public UserSessionCollectionC(String name, String domainName,
      Collection<UserSessionManagementObject> objectCollection) {
    super(name, domainName, objectCollection);
  }

  public UserSessionCollectionC(String name, String domainName) {
    // Delegates to the three-argument constructor with a null object collection.
    this(name, domainName, null);
  }

  /*****************************************************
   * ManagementObjectC Implementation
   *****************************************************/

  public ObjectIdentifier anonymousObjectIdentifier() {
    return UserSessionCollectionFactory.anonymousObjectIdentifier();
  }

  public String serialize() {
    StringBuilder sb = new StringBuilder();
    Iterator usmoIt = getObjectCollection().iterator();
    while (usmoIt.hasNext()) {
      // Elements must implement UserSessionManagementObject or the cast throws ClassCastException;
      // an empty collection serializes to an empty string.
      UserSessionManagementObject usmo = (UserSessionManagementObject) usmoIt.next();
      sb.append(usmo.serialize()).append('$');
    }

    return sb.toString();
  }

  /**
   * Always returns an empty string; a null argument throws NullPointerException at the first
   * indexOf.
   */
  public String deserialize(String str) {

    int idxStart = 0;
    int idxEnd = 0;
    int idx2 = 0;
    Collection coll = new ArrayList();
    String compStr = "";
    String tempStr = str;

    // each '$'-terminated entry yields one session object built from the remaining text
    while ((idx2 = tempStr.indexOf('$')) != -1) {
      compStr = tempStr.substring(idxStart = idxEnd, idx2);

      UserSessionManagementObjectC usmoc = new UserSessionManagementObjectC();
      usmoc.deserialize(tempStr);
      coll.add(usmoc);

      // Cutting past the '$' brings the next entry to the front, so "x$y$" ends with two sessions;
      // without it the loop would find the same '$' forever.
      tempStr = tempStr.substring(idx2 + 1);
    }
    setObjectCollection(coll);
    return "";
  }
}
