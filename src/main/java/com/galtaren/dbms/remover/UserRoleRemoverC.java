package com.galtaren.dbms.remover;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.UserGroup;
import com.galtaren.user.UserPermission;
import com.galtaren.user.UserRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Migrates the Security objects.
 * Removes the listed user permissions from user roles and deletes the roles
 * that are left without other permissions.
 */
public class UserRoleRemoverC
	extends FileLoaderC
	implements DataLoader
{
	/** Standard name of this migration loader */
	public static final String NAME = "Integral5 User Role Delete Migration";
	/** All the possible keys which could be found in the initialization file */ 
	
	public static final String USER_PERMISSIONS_KEY = "UserPermissions";


	/**
	 * Maps each UserRole to the list of permission values collected from the data file; it is
	 * filled by updateUserRole and read when deciding deletion.
	 */
	private HashMap roles = new HashMap();

	private HashMap existingUserRoles = new HashMap();   

	/**
	 * Keyed by permission short name, the same key the data file uses in the UserPermissions
	 * column.
	 */
	private HashMap existingUserPermissions = new HashMap();

	/**
	 * Creates a new <code>UserRoleRemoverC</code> instance.
	 */
	public UserRoleRemoverC()
	{
		super(NAME);
	}
	
	/**
	 * Executes this migration by delegating processing using a single
	 * transaction to perform all processing inside one transaction.
	 * @return boolean  <code>true</code> on successful execution, <code>false</code>
	 *		   otherwise
	 */
	public boolean load(String aFileName)
	{
		boolean passed = true;

		startTransaction();
		passed &= migrateUserRoles(aFileName);
		endTransaction(passed);
		return passed;
	} //-- load() --//

	/**
	 * Loads a specific file which contains all data of a specific type.
	 * @param name          the name of the object type, used for logging
	 * @param aFileName     the name of the file to load objects from
	 * @param aMethod       the name of the method used to migrate the data
	 * @return Iterator     the migrated objects, or <code>null</code> if no file
	 *             name was given or loading failed
	 */
	private Iterator migrateObjects(String name, String aFileName, String aMethod)
	{
		//-- perform sanity checks
		Iterator objects = null;
		if (aFileName == null)
		{
			log.error("ERROR: CSV filename is not specified");
			return null;
		}

		//-- migrate the objects defined in the file against the supplied migrate method

		try
		{
			log("Start migrating " + name + " from file " + aFileName);
			objects = loadFile(aFileName, aMethod);
		}
		catch (Exception e)
		{
			logError("Error migrating " + name, e);
		}
		return objects;
	} //-- migrateObjects() --//	

    
	/**
	 * Loads all existing user role objects from the server
	 * @return boolean <code>true</code> if all objects were successfully loaded
	 *		   <tt>false</tt> otherwise.
	 */
	protected boolean loadExistingUserRoles()
	{
		///-- load from the server
		Vector objs = getTransaction().readAllObjects(UserRole.class);

		//-- transfer to HashMap
		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity)objs.elementAt(i);

			existingUserRoles.put(ne.getShortName(), ne);
		}
		return true;
	} //-- loadExistingUserRoles() --//

	/**
	 * Loads all existing user permission objects from the server
	 * @return boolean <code>true</code> if all objects were successfully loaded
	 *		   <tt>false</tt> otherwise.
	 */
	protected boolean loadExistingUserPermissions()
	{
		///-- load from the server
		Vector objs = getTransaction().readAllObjects(UserPermission.class);

		//-- transfer to HashMap
		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity)objs.elementAt(i);

			existingUserPermissions.put(ne.getShortName(), ne);
		}
		return true;
	} //-- loadExistingUserPermissions() --//
		
	/**
	 * Retrieves a single existing user role and removes the listed
	 * UserPermission objects from it.
	 * @param props a <tt>HashMap</tt> containing the property values and
	 *		  key names.
	 * @return Object the UserRole object, or <code>null</code> if it does not exist
	 */
	public Object updateUserRole(HashMap props)
	{
		//-- unroll master provide data 
		UserRole userRole = null;
		String shortName = (String)props.get("ShortName");
		String longName = (String)props.get("LongName");
		String description = (String)props.get("Description");
		// This value may be a single String or an ArrayList of Strings when a row lists several
		// permissions.
		Object perm = props.get(USER_PERMISSIONS_KEY); // 1..* of UserPermission
		ArrayList permissionsList;
		try
		{	
			if (shortName != null) 
			{		
					
				if (existingUserRoles.containsKey(shortName)) 
				{		
					userRole = (UserRole)existingUserRoles.get(shortName);
					
					// Only the first row for a role records its permission value; later rows still
					// remove permissions but add nothing to the list.
					if(roles.containsKey(userRole))
					{
						permissionsList = (ArrayList) roles.get(userRole);
					}
					else
					{
						permissionsList = new ArrayList();
						permissionsList.add(perm);
						roles.put(userRole,permissionsList);
					}
					if(perm != null)
					{
						if (perm instanceof ArrayList) //-- multiple User Permissions
						{
							ArrayList ps = (ArrayList)perm;
							for (int i=0; i < ps.size(); i++)
							{
								String key = (String)ps.get(i);
								// Empty names are skipped, and names with no matching permission
								// are ignored silently.
								if (key.length() > 0)
								{
					
									UserPermission existingPerm = (UserPermission)existingUserPermissions.get(key);
									if (existingPerm != null )
									{
										// Unlike the group remover, no contains check is made
										// before removal.
										userRole.removeUserPermission(existingPerm);
									}
								}
							}//-- removing next User Permission
						}
						else if (perm instanceof String)
						{
							String key = (String)perm;
							if (key.length() > 0)
							{
								
								UserPermission existingPerm = (UserPermission)existingUserPermissions.get(key);
								if (existingPerm != null )
								{
									userRole.removeUserPermission(existingPerm);
								}
							}
						}
					}
				}//-- end if - exists the userRole
				else
				{
					logError("User Role : " + shortName + " doesnot exist");
				}
			} //-- if (shortName != null)
		}
		catch (Exception e)
		{
			// Any failure is logged and the role found so far is still returned, so it may reach
			// the deletion step.
			logError("Error processing UserRole " + shortName, e);
		}
		return userRole;
	} //-- updateUserRole() --//
	
	/**
	 * Reads the user role property file and deletes the listed user roles
	 * whose permissions were all removed.
	 * @param aFileName user role property file name
	 * @return boolean  <code>true</code> if all objects within the file were
	 *		   successfully deleted, <tt>false</tt> otherwise.
	 */
	protected boolean migrateUserRoles(String aFileName)
	{
		boolean passed = true;
		
		//-- load all existing objects from the server for all roles
		passed &= loadExistingUserRoles();
		
		//-- load all existing objects from the server for all permissions
		passed &= loadExistingUserPermissions();
		
		//-- migrate the data file
		UserRole userRole = null;
		
		Object [] oGroups = null;
		
		Iterator itr = null;
		ArrayList permissionsList = null;
		Collection oPermissions = null;
		
		int size = 0;
		
		// Each data file row is passed to updateUserRole by name; null is returned for unknown
		// roles.
		Iterator userRoles = migrateObjects("User Roles", aFileName, "updateUserRole");
		if (userRoles == null)
		{
			passed = false;
		}
		while (userRoles != null && userRoles.hasNext())
		{
			userRole = (UserRole)userRoles.next();
			
			permissionsList = (ArrayList) roles.get(userRole);
			oPermissions = userRole.getUserPermissions(); 
			
			// The role is deleted only when every permission it still holds appears in the
			// collected list; a role with no permissions left always passes.
			if(permissionsList.containsAll(oPermissions))
			{
				//remove the user groups from the userRole
				log("Deleting the User Role : " + userRole.getShortName());
				
				// Groups are copied into an array first so that removeUserGroup does not modify
				// the collection being walked.
				oGroups = ((OwnedEntityCollectionC)userRole.getUserGroups()).toArray();
				size = ((OwnedEntityCollectionC)userRole.getUserGroups()).size();
				
				for (int i=0; i < size; i++)
				{
					try
					{
						// A failure to detach one group is logged and the rest are still detached
						// before the delete.
						userRole.removeUserGroup((UserGroup)oGroups[i]);
					}
					catch(Exception e)
					{
						logError("Exception in userRole.removeUserGroup : " + e);
					}
				}
				
				//delete the User Role
				try
				{
					UnitOfWork uow = this.getTransaction();
					uow.deleteObject(userRole);
				}
				catch(Exception e)
				{
					this.logError("Error in deleting : " + userRole.getShortName());
					// A delete failure makes the method return false, and load then passes false
					// to endTransaction.
					passed = false;
				}

			}
		}
		log("Finished migrating User Roles");
		return passed;
	} //-- migrateUserRoles() --//


  
	/*-----------------------------------------------------------------------*/
	/*---                  Command Line Startup Method                    ---*/
	/*-----------------------------------------------------------------------*/
	public static void main(String [] args)
	{
		UserRoleRemoverC migrator = new UserRoleRemoverC();
		try
		{
			migrator.setOptions(args);
			migrator.run();
		}
		catch (Exception e)
		{
			migrator.logError("Error migrating user role delete", e);
		}
	} //-- main() --//
} //-- UserRoleRemoverC --//
