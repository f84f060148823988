package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.UserFactory;
import com.galtaren.user.UserPermission;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loads users permissions. The input files must have the properties: ShortName (required field),
 * LongName and Description (optional)
 */

public class UserPermissionLoaderC
   extends FileLoaderC
   implements DataLoader {

   public static final String NAME         = "Integral5 User Permission Loader";
   /**
    * Cache of permissions already stored, filled before the file is read so a repeated ShortName
    * updates the existing object instead of creating a second one.
    */
   private HashMap            existingUserPermissions;  //keyed by shortName

   public UserPermissionLoaderC()
   {
      super(NAME);

      existingUserPermissions = new HashMap();
   }

   /**
    * Loads all the user permissions in the repository to a DBMS.
    * 
    * @return boolean true if no eception to load is thrown, false otherwise
    */
   public boolean load(String aFileName)
   {
      boolean passed = true;
      startTransaction();

      // Loading user permissions
      passed &= loadExistingUserPermissions();
      // Must run after loadExistingUserPermissions; otherwise every row would be treated as new.
      // Results are combined with &=, so one failed step makes the whole load fail and the
      // transaction end with false.
      passed &= loadPermissions4_0(aFileName);

      endTransaction(passed);
      return passed;
   }

   /**
    * Loads existing user permissions from the data store.
    */
   protected boolean loadExistingUserPermissions()
   {
      Vector objs = getTransaction().readAllObjects(UserPermission.class);

      for (int i = 0; i < objs.size(); i++) {

         NamedEntity ne = (NamedEntity) objs.elementAt(i);
         existingUserPermissions.put(ne.getShortName(), ne);
      }
      return true;
   }

   /**
    * Creates UserPermissionC for 4.0.
    * 
    * @return boolean
    * @param aFileName
    *            java.lang.String
    */
   public boolean loadPermissions4_0(String aFileName)
   {
      // The last argument is the name of the per-row method, loadUserPermission, called once for
      // each property set in the file; renaming that method breaks this call.
      return loadNewObjects("User Permissions", aFileName, "loadUserPermission");
   }

   /**
    * Imports a user permission into the database.
    * 
    * @param props
    *            java.util.HashMap
    */
   public Object loadUserPermission(HashMap props)
   {

      UserPermission userPermission = null;
      String shortName = (String) props.get("ShortName");
      String longName = (String) props.get("LongName");
      String description = (String) props.get("Description");

      try {

         //1. Create the object:
         if (shortName != null) {
            // Entries created earlier in this same file are also in the map, so a duplicate
            // ShortName reuses the first object and its attributes are set again.
            if (existingUserPermissions.containsKey(shortName)) {
               userPermission = (UserPermission) existingUserPermissions.get(shortName);
            } else {
               userPermission = UserFactory.newUserPermission(shortName);
               // The registered copy returned by the transaction is the one kept and edited, not
               // the factory object.
               userPermission = (UserPermission) getTransaction().registerObject(userPermission);
               existingUserPermissions.put(shortName, userPermission);
            }

            //2. Set the Attributes:
            setNamedEntityAttributes(userPermission, props);

         }

      } catch (Exception e) {
         // A failing row is logged and yields null; the other rows are still processed.
         logError("Error processing UserPermission " + shortName, e);
         userPermission = null;
      }

      return userPermission;
   }

   /**
    * main program entry
    */
   public static void main(String[] args)
   {

      UserPermissionLoaderC loader = new UserPermissionLoaderC();
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error loading user permissions", e);
      }
   }
}
