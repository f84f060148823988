package com.galtaren.dbms.remover;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.User;
import com.galtaren.user.UserGroup;
import com.galtaren.user.UserRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Migrates the Security objects.
 * Removes the listed user roles from user groups and deletes the groups
 * that are left without other roles.
 */
public class UserGroupRemoverC
	extends FileLoaderC
	implements DataLoader
{
	/** Standard name of this migration loader */
	public static final String NAME = "Integral5 User Group Delete Migration";
	/** All the possible keys which could be found in the initialization file */
	
	public static final String USER_ROLE_KEY = "UserRole";

	public static final String CLSF_KEY = "Classification";

	/**
	 * Maps each UserGroup to the list of role values collected from the data file for it; it is
	 * filled by updateUserGroup and read when deciding deletion.
	 */
	private HashMap groups = new HashMap();

	/**
	 * Keyed by namespace short name, an underscore, then group short name, for example
	 * "MAIN_Traders".
	 */
	private HashMap existingUserGroups = new HashMap();   

	/**
	 * Keyed by role short name only, so roles with the same short name in different namespaces
	 * overwrite each other.
	 */
	private HashMap existingUserRoles = new HashMap();   

	/**
	 * Creates a new <code>UserGroupRemoverC</code> instance.
	 */
	public UserGroupRemoverC()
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
		passed &= migrateUserGroups(aFileName);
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
	 * Reads the user group property file and deletes the listed user groups
	 * whose roles were all removed.
	 * @param aFileName user group property file name
	 * @return boolean  always <code>true</code>
	 */
	protected boolean migrateUserGroups(String aFileName)
	{
		boolean passed = true;
		//-- load all existing objects from the server for all groups

		passed &= loadExistingUserGroups();
		passed &= loadExistingUserRoles();
		
		//-- migrate the data file
		UserGroup userGroup = null;
		
		
		Object[] oUsers = null;
		int size = 0;
		
		Iterator itr = null;
		ArrayList rolesList = null;
		Collection oRoles = null;
		Set oCustomFields = null;
		
		// Each data file row is passed to updateUserGroup by name; the iterator yields its return
		// values, which can be null for unknown groups.
		Iterator userGroups = migrateObjects("User Groups", aFileName, "updateUserGroup");
		if (userGroups == null)
		{
			passed = false;
		}
		while (userGroups != null && userGroups.hasNext())
		{
			//-- add the object to the appropriate UnitOfWork
			userGroup = (UserGroup)userGroups.next();
			// The list is stored by updateUserGroup on the group's first row and holds the raw
			// role value of that row, which is either a String or an ArrayList.
			rolesList = (ArrayList) groups.get(userGroup);
			oRoles = userGroup.getUserRoles(); 
			
			// A group is deleted only when every role it still holds appears in the collected
			// list; a group whose listed roles were all removed has an empty collection, which
			// always passes.
			if(rolesList.containsAll(oRoles))
			{
				//remove the users from the userGroup
				log("Deleting the UserGroup : " + userGroup.getShortName());
				// The users are copied into an array first so that removeUser does not modify the
				// collection being walked.
				oUsers = ((OwnedEntityCollectionC) userGroup.getUsers()).toArray();
				size = ((OwnedEntityCollectionC)userGroup.getUsers()).size();
				for (int i=0; i < size; i++) 
				{
					userGroup.removeUser((User) oUsers [i] );
				}
				//remove the customFields from the userGroup
				oCustomFields = userGroup.getCustomFields().keySet();
				itr = oCustomFields.iterator();
				while(itr.hasNext())
				{
					userGroup.removeCustomField((String)itr.next());
				}
				
				//delete the User Group
				try
				{
					UnitOfWork uow = this.getTransaction();
					uow.deleteObject(userGroup);
				}
				catch(Exception e)
				{
					this.logError("Error in deleting : " + userGroup.getShortName());
					// passed records delete failures but the method still returns true, so load
					// never sees them.
					passed = false;
				}
			}
		}
		log("Finished migrating User Groups");
		return true;
	} //-- migrateUserGroups() --//

	/**
	 * Loads all existing user group objects from the server
	 * @return boolean <code>true</code> if all objects were successfully loaded
	 *		   <tt>false</tt> otherwise.
	 */
	protected boolean loadExistingUserGroups()
	{
		///-- load from the server
		Vector objs = getTransaction().readAllObjects(UserGroup.class);

		//-- transfer to HashMap, keyed by namespace and short name
		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity)objs.elementAt(i);
			// The key format must match the one built in updateUserGroup, or lookups will miss.
			String key = ne.getNamespace().getShortName() + '_' + ne.getShortName();

			existingUserGroups.put( key, ne);
		}
		return true;
	} //-- loadExistingUserGroups() --//

	/**
	 * Loads all existing user role objects from the server
	 * @return boolean <code>true</code> if all objects were successfully loaded
	 *		   <tt>false</tt> otherwise.
	 */
	protected boolean loadExistingUserRoles()
	{
		// The map is replaced on each call, so a repeated load does not keep stale roles.
		existingUserRoles = new HashMap();
		
		//-- load from the server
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
	 * Retrieves a single existing user group and removes the listed
	 * UserRole objects from it.
	 * @param props a <tt>HashMap</tt> containing the property values and
	 *		  key names.
	 * @return Object the UserGroup object, or <code>null</code> if it does not exist
	 */
	public Object updateUserGroup(HashMap props)
	{
		//-- unroll master provide data 
		UserGroup userGroup = null;
		String shortName = (String)props.get("ShortName");
		String longName = (String)props.get("LongName");
		String description = (String)props.get("Description");
		String namespace = (String)props.get("Namespace");
		// This value may be a single String or an ArrayList of Strings when a row lists several
		// roles.
		Object role = props.get(USER_ROLE_KEY); // 1..* of UserRole
		String clsf = (String)props.get(CLSF_KEY);
		
		ArrayList permissionsList;
		try
		{	
			if (shortName != null) 
			{		
				//-- missing namespace? 
				if ((namespace == null) || (namespace.equals(""))) 
				{
					namespace = "MAIN";
				}
				String groupKey = namespace + '_' + shortName;
				if (existingUserGroups.containsKey(groupKey)) 
				{		
					userGroup = (UserGroup)existingUserGroups.get(groupKey);
					// Only the first row for a group records its role value; later rows for the
					// same group still remove roles but add nothing to the list.
					if(groups.containsKey(userGroup))
					{
						permissionsList = (ArrayList) groups.get(userGroup);
					}
					else
					{
						permissionsList = new ArrayList();
						permissionsList.add(role);
						groups.put(userGroup,permissionsList);
					}
					if(role != null)
					{
						if (role instanceof ArrayList) //-- multiple User Roles
						{
							ArrayList ps = (ArrayList)role;
							for (int i=0; i < ps.size(); i++)
							{
								String key = (String)ps.get(i);
								// Empty role names are skipped, and names with no matching role
								// are ignored silently.
								if (key.length() > 0)
								{
									UserRole existingRole = (UserRole)existingUserRoles.get(key);
									if (existingRole != null )
									{
										if(userGroup.getUserRoles().contains(existingRole))
										{
											userGroup.removeUserRole(existingRole);
										}
									}
								}
							}//-- removing next User Role
						}
						else if (role instanceof String)
						{
							String key = (String)role;
							if (key.length() > 0)
							{
								UserRole existingRole = (UserRole)existingUserRoles.get(key);
								if (existingRole != null )
								{
									if(userGroup.getUserRoles().contains(existingRole))
									{
										userGroup.removeUserRole(existingRole);
									}
								}
							}
						}
					}
				}//-- end if - exists the userGroup
				else
				{
					logError("User Group : " + shortName + " doesnot exists");
				}
			} //-- if (shortName != null)
		}
		catch (Exception e)
		{
			// Any failure is logged and the group found so far is still returned, so it may reach
			// the deletion step.
			logError("Error processing UserGroup " + shortName, e);
		}
		return userGroup;
	} //-- updateUserGroup() --//
	
	
	/*-----------------------------------------------------------------------*/
	/*---                  Command Line Startup Method                    ---*/
	/*-----------------------------------------------------------------------*/
	public static void main(String [] args)
	{
		UserGroupRemoverC migrator = new UserGroupRemoverC();
		try
		{
			migrator.setOptions(args);
			migrator.run();
		}
		catch (Exception e)
		{
			migrator.logError("Error migrating user permission delete", e);
		}
	} //-- main() --//
} //-- UserGroupRemoverC --//
