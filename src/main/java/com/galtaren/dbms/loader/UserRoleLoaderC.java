package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.UserFactory;
import com.galtaren.user.UserPermission;
import com.galtaren.user.UserRole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Loads user roles. The input files must have the properties: ShortName (required field),
 * LongName, Description and UserPermissions(List) (optional)
 */

public class UserRoleLoaderC
   extends FileLoaderC
   implements DataLoader {

   public static final String NAME             = "Integral5 User Role Loader";

   public static final String USER_PERMISSIONS_KEY = "UserPermissions";

   /**
    * Roles keyed by ShortName; null until loadUserRoles runs, so loadUserRole depends on load
    * having filled it first.
    */
   private HashMap            userRoles;
   private HashMap            permissions;

   public UserRoleLoaderC()
   {
      super(NAME);

   }

   /**
    * Loads all the user roles in the repository to a DBMS.
    * 
    * @return boolean true if no exception to load is thrown, false otherwise
    */
   public boolean load(String aFileName)
   {
      boolean passed = true;
      startTransaction();

      // Loading user roles
      passed &= loadUserRoles();
      // Permissions must be cached before the role file is read, since rows only link to
      // permissions found here; unknown names are skipped silently.
      passed &= loadUserPermissions();
      passed &= loadUserRoles4_0(aFileName);

      endTransaction(passed);
      return passed;
   }

   /**
    * Load all the user permissions
    */
   protected boolean loadUserPermissions()
   {
      permissions = new HashMap();
      Vector objs = getTransaction().readAllObjects(UserPermission.class);
      for (int i = 0; i < objs.size(); i++) {

         NamedEntity ne = (NamedEntity) objs.elementAt(i);
         permissions.put(ne.getShortName(), ne);
      }
      return true;
   }

   /**
    * Maps to an object of type UserRoleC.
    * 
    * @return java.lang.Object
    * @param props
    *            java.util.HashMap
    */
   public Object loadUserRole(HashMap props)
   {
      UserRole userRole = null;

      String longName = (String) props.get("LongName");
      String shortName = (String) props.get("ShortName");
      String description = (String) props.get("Description");
      // May be absent, a single String or an ArrayList of names; any other type is ignored.
      Object perm = props.get(USER_PERMISSIONS_KEY);

      try {
         if (shortName != null) {
            userRole = (UserRole) userRoles.get(shortName);
            if (userRole == null) {
               userRole = UserFactory.newUserRole(shortName);
            }
            // Existing roles are registered too, so edits to them are tracked by this transaction,
            // and the registered copy replaces the map entry.
            userRole = (UserRole) getTransaction().registerObject(userRole);
            userRoles.put(shortName, userRole);
            setNamedEntityAttributes(userRole, props);
            if (perm != null) {
               //can be a String (single permission) or an ArrayList
               if (perm instanceof ArrayList) {
                  ArrayList ps = (ArrayList) perm;
                  for (int i = 0; i < ps.size(); i++) {
                     String key = (String) ps.get(i);
                     // Empty names are skipped; a null element in the list would throw and drop
                     // the whole role to null.
                     if (key.length() > 0) {
                        UserPermission perm1 = (UserPermission) permissions.get(key);
                        if (perm1 != null) {
                           userRole.addUserPermission(perm1);
                        }
                     }
                  }
               } else if (perm instanceof String) {
                  String key = (String) perm;
                  if (key.length() > 0) {
                     UserPermission perm1 = (UserPermission) permissions.get(key);
                     if (perm1 != null) {
                        userRole.addUserPermission(perm1);
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         logError("Error processing UserRole " + shortName, e);
         userRole = null;
      }

      return userRole;
   }

   /**
    * Load the user roles already in the system
    */
   protected boolean loadUserRoles()
   {
      userRoles = new HashMap();
      Vector objs = getTransaction().readAllObjects(UserRole.class);
      for (int i = 0; i < objs.size(); i++) {

         NamedEntity ne = (NamedEntity) objs.elementAt(i);
         userRoles.put(ne.getShortName(), ne);
      }
      return true;

   }

   /**
    * Creates UserRoleC objects for 4.0 from an argument file.
    * 
    * @return boolean
    * @param aFileName
    *            java.lang.String
    */
   public boolean loadUserRoles4_0(String aFileName)
   {
      // The last argument must match the loadUserRole method name.
      return loadNewObjects("User Roles", aFileName, "loadUserRole");
   }

   public static void main(String[] args)
   {
      UserRoleLoaderC loader = new UserRoleLoaderC();
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error loading user roles", e);
      }
   }

}
