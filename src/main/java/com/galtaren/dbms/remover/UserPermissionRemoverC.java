package com.galtaren.dbms.remover;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.UserPermission;
import com.galtaren.user.UserRole;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Migrates the Security objects.
 * Deletes the user permissions listed in the data file.
 */
public class UserPermissionRemoverC
extends FileLoaderC
implements DataLoader
{
	/** Standard name of this migration loader */
	public static final String NAME = "Integral5 User Permission Delete Migration"; 
		
	/**
	 * Keyed by permission short name only; duplicate short names keep the last one read.
	 */
	private HashMap existingUserPermissions = new HashMap();    

	/**
	 * Creates a new UserPermissionRemoverC instance.
	 */
	public UserPermissionRemoverC()
	{
		super(NAME);
	} //-- UserPermissionRemoverC() --//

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
		passed &= migrateUserPermissions(aFileName);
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
	 * Loads all existing user permission objects from the server
	 * @return boolean <code>true</code> if all objects were successfully loaded
	 *		   <tt>false</tt> otherwise.
	 */
	protected boolean loadExistingUserPermissions()
	{
		//-- load from the server
		Vector objs = getTransaction().readAllObjects(UserPermission.class);

		//-- transfer to HashMap
		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity)objs.elementAt(i);

			// Later entries with the same short name replace earlier ones.
			existingUserPermissions.put(ne.getShortName(), ne);
		}
		return true;
	} //-- loadExistingUserPermissions() --//		
	
	
	/**
	 * Retrieves a single existing user permission for deletion.
	 * @param props a <tt>HashMap</tt> containing the property values and
	 *		  key names.
	 * @return Object the UserPermission object, or <code>null</code> if it does not exist
	 */
	public Object updateUserPermission(HashMap props)
	{
		//-- unroll master provide data 
		UserPermission userPermission = null;
		String shortName = (String)props.get("ShortName");
		String longName = (String)props.get("LongName");
		String description = (String)props.get("Description");
		
		try
		{	
			if (shortName != null) 
			{		
					
				// Rows naming an unknown permission return null, which the caller's loop then
				// receives as an element.
				if (existingUserPermissions.containsKey(shortName)) 
				{		
					userPermission = (UserPermission)existingUserPermissions.get(shortName);
				}
				else
				{
					logError("User Permission : " + shortName + " doesnot exist");
				}
			} //-- if (shortName != null)
			return userPermission;
		}
		catch (Exception e)
		{
			logError("Error processing UserRole " + shortName, e);
			return null;
		}
	} //-- updateUserPermission() --//

	
	/**
	 * Reads the user permission property file and deletes the listed permissions
	 * @param aFileName user permission property file name
	 * @return boolean  <code>true</code> if all objects within the fle were
	 *		   successfully deleted, <tt>false</tt> otherwise.
	 */
	protected boolean migrateUserPermissions(String aFileName)
	{
		boolean passed = true;
		
		//-- load all existing objects from the server for all permissions
		passed &= loadExistingUserPermissions();
		
		Iterator itr = null;
		Object [] oRoles = null;
		
		UserPermission userPermission = null;
		
		int size = 0;
		
		//-- migrate the data file
		Iterator userPermissions = migrateObjects("User Permissions", aFileName, "updateUserPermission");
		if (userPermissions == null)
		{
			passed = false;
		}
		
		while (userPermissions != null && userPermissions.hasNext())
		{
			//-- get the permission object
			userPermission = (UserPermission)userPermissions.next();
			// Roles are copied into an array first so that removeUserRole does not modify the
			// collection being walked.
			oRoles = ((OwnedEntityCollectionC)userPermission.getUserRoles()).toArray();
			size = ((OwnedEntityCollectionC)userPermission.getUserRoles()).size();
			
			for (int i=0; i < size; i++)
			{
				try
				{
					// A failure to detach one role is logged and the remaining roles are still
					// detached before the delete.
					userPermission.removeUserRole((UserRole)oRoles[i]);
				}
				catch(Exception e)
				{
					logError("Exception in userPermission.removeUserRole : " + e);
				}
			}
			
			//delete the User Permission
			log("Deleting the User Permission : " + userPermission.getShortName());
			// Every permission returned from the file is deleted unconditionally, unlike roles and
			// groups which need a coverage check.
			try
			{
				UnitOfWork uow = this.getTransaction();
				uow.deleteObject(userPermission);
			}
			catch(Exception e)
			{
				this.logError("Error in deleting : " + userPermission.getShortName());
				// A delete failure makes the method return false, and load then passes false to
				// endTransaction.
				passed = false;
			}
			
		}
		log("Finished migrating User Permissions");
		return passed;
	} //-- migrateUserPermissions() --//

  
	/*-----------------------------------------------------------------------*/
	/*---				 Command Line Startup Method 					   ---*/
	/*-----------------------------------------------------------------------*/
	public static void main(String [] args)
	{
		UserPermissionRemoverC migrator = new UserPermissionRemoverC();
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
}
