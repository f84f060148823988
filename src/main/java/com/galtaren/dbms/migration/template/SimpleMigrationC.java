package com.galtaren.dbms.migration.template;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class is a template that can be used when implementing
 * an object migration requiring the contact of all organizations
 * in the system. 
 */
public class SimpleMigrationC extends FileLoaderC 
implements DataLoader 
{
	/** Standard name of this migration loader */
	public static final String NAME     = "Integral5 Template Migration";

	/** Default data file key */
	static public final String NAME_KEY = "Name";

	/**
	 * Creates a new <code>SimpleMigrationC</code> instance.
	 */
	public SimpleMigrationC()
	{
		super(NAME);
	} //-- SimpleMigrationC() --//
	
	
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
		// The result is ANDed in so that endTransaction receives the combined outcome.
		passed &= migrateEntities(); 
		endTransaction(passed);
		return passed;
	} //-- load() --//
	
	/**
	 * Migrates a single organization
	 * @param org an instance of an organization to migrate.
	 * @return boolean <code>true</code>
	 */
	protected boolean migrateEntity(Organization org)
	{
		boolean result = true;
		
		log("\tmigrating " + org);
		
		return result;
	} //-- migrateEntity() --//

	/**
	 * Migrates all organization objects.
	 * @return boolean <code>true</code> on success, <code>false</code> if the migration fails
	 */
	protected boolean migrateEntities()
	{
		try
		{
			int numEntities = 0;
			int numMigratedEntities = 0;

			/* get the list of objects for this migration */
			UnitOfWork uow = getTransaction().acquireUnitOfWork();
			// Reads every organization regardless of status into memory at once, all inside one
			// unit of work; for large tables the cursored template keeps memory bounded.
			Vector result = uow.readAllObjects(Organization.class);
			Iterator it = result.iterator();
			while (it.hasNext())
			{
				Organization org = (Organization)it.next();
				try
				{
					numEntities++; 
					// Objects read through the unit of work are already working copies, so no
					// separate registration is needed.
					boolean didMigrate = migrateEntity(org);
					if (didMigrate)
					{
						numMigratedEntities++;
					}
				}
				catch (Exception e) 
				{
					// A failure on one organization is logged and the loop continues; the method
					// still returns true.
					logError("Error migrating " + org, e);
				}
			}
			
			uow.commit();
			log("Migration completed: migrated " + numMigratedEntities + " of a total of " + numEntities + " entities");
		}
		catch (Exception e)
		{
			logError("Error encountered during migration: ", e);
			return false;
		}

		//-- no problems
		return true;
	} //-- migrateEntities() --//
	
	/*-----------------------------------------------------------------------*/
	/*---                  Command Line Startup Method                    ---*/
	/*-----------------------------------------------------------------------*/
		
	public static void main(String [] args)
	{
		SimpleMigrationC loader = new SimpleMigrationC();		
		try 
		{
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error encountered during migration: ", e);
		}
	} //-- main() --//
} //-- SimpleMigrationC --//
