/*
 * Holds a collection of provider management objects and converts it to and from one string in
 * which each object's serialized text is followed by a '$'. serialize walks the stored collection,
 * and deserialize replaces it with newly built ProviderManagementObjectC instances; the factory
 * and the anonymous identifier come from ProviderFactory.
 */
package com.galtaren.management.provider;

import com.galtaren.management.ManagementObjectCollectionC;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ProviderManagementObjectCollectionC extends ManagementObjectCollectionC {

  // //////////////////////////////////////////////////////
  // ManagementObjectCollectionC implementation
  // //////////////////////////////////////////////////////

  public ManagementObjectFactory getObjectFactory() {
    return ProviderFactory.instance;
  }

  public ObjectIdentifier anonymousObjectIdentifier() {
    return ProviderFactory.anonymousProviderCollectionObjectIdentifier();
  }

  // ///////////////////////////////
  // ManagementObject Implementation
  // ///////////////////////////////

  public String serialize() {
    // Every element must be a ProviderManagementObject or the cast throws ClassCastException; an
    // empty collection serializes to an empty string.
    StringBuilder sb = new StringBuilder();
    Iterator usmoIt = getObjectCollection().iterator();
    while (usmoIt.hasNext()) {
      ProviderManagementObject usmo = (ProviderManagementObject) usmoIt.next();
      sb.append(usmo.serialize()).append('$');
    }

    return sb.toString();
  }

  /**
   * Always returns an empty string; input with no '$' leaves an empty collection, and text after
   * the last '$' yields no object.
   */
  public String deserialize(String str) {

    int idxStart = 0;
    int idxEnd = 0;
    int idx2 = 0;
    Collection coll = new ArrayList();
    String compStr = "";
    String tempStr = str;

    // each '$'-terminated entry yields one provider object built from the remaining text
    while ((idx2 = tempStr.indexOf('$')) != -1) {
      compStr = tempStr.substring(idxStart = idxEnd, idx2);

      ProviderManagementObjectC pmoc = new ProviderManagementObjectC();
      pmoc.deserialize(tempStr);
      coll.add(pmoc);

      // Cutting past the '$' moves the next entry to the front, so for "a$b$" the first object
      // gets "a$b$" and the second "b$"; without this step indexOf would find the same '$'
      // forever.
      tempStr = tempStr.substring(idx2 + 1);
    }
    setObjectCollection(coll);
    return "";
  }
}
