package com.galtaren.dbms.migration.template;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class is a template that can be used when implementing
 * an object migration requiring the contact of all organizations of a
 * specific type in the system. This migration accesses all organizations
 * in batches using a cursor.
 * The template implements a cursored stream (batch) retrieval of Organization
 * objects and invokes the execution for one (1) Organization at a time. 
 */
public class CursorMigrationC extends FileLoaderC 
implements DataLoader 
{
	/** Standard name of this migration loader */
	public static final String NAME     = "Integral5 Template Migration";

	/** Default data file key */
	static public final String NAME_KEY = "Name";

	/**
	 * Creates a new <code>CursorMigrationC</code> instance.
	 */
	public CursorMigrationC()
	{
		super(NAME);
	} //-- CursorMigrationC() --//
	
	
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
		// The result is ANDed in so that a later step returning false cannot be masked, and
		// endTransaction receives the combined outcome.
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
	 * Migrates all active organization objects in batches of 500.
	 * @return boolean <code>true</code> on success, <code>false</code> if the migration fails
	 */
	protected boolean migrateEntities()
	{
		try
		{
			int numEntities = 0;
			int numMigratedEntities = 0;

			/* get the list of objects for this migration */
			Session session = getTransaction(); //-- access the currently active unit of work
			ExpressionBuilder eb = new ExpressionBuilder();
			// Only organizations whose status is the character 'A' are selected; all others are
			// never visited.
			Expression expr = eb.get("status").equal('A');
			ReadAllQuery raq = new ReadAllQuery(eb);
			raq.setReferenceClass(Organization.class);
			// The cursor reads 500 rows at a time, and the same count is used below as the commit
			// batch size, so both should change together.
			raq.useCursoredStream(500,500);
			raq.setSelectionCriteria(expr);
			// A stable ordering by objectID keeps the cursor position stable between batch
			// commits.
			raq.addOrdering(eb.get("objectID"));
			//-- 2) separate the processing into batches of 500
			int num = 0;
			// Each batch is registered in its own unit of work, acquired from the active
			// transaction, so its changes commit independently of later batches.
			UnitOfWork uow = session.acquireUnitOfWork();
			CursoredStream cursor = (CursoredStream)session.executeQuery(raq);
			while (!cursor.atEnd()) 
			{
				Organization org = (Organization)cursor.read();

				try
				{
					numEntities++; 
					// Registering returns the working copy; changes must be made to this copy, not
					// the cursor's original, or the commit will not see them.
					org = (Organization)uow.registerObject(org);
					boolean didMigrate = migrateEntity(org);
					if (didMigrate)
					{
						numMigratedEntities++;
					}
				}
				catch (Exception e)
				{
					// A failure on one organization is logged and counted as not migrated, but the
					// loop continues with the next one.
					logError("Error migrating " + org, e);
				}

				//-- 3) commit this batch and align to start next batch
				if (++num == 500) 
				{
					num = 0;
					log("\t commit transaction");
					uow.commit();
					cursor.releasePrevious();
					uow = session.acquireUnitOfWork();
				}
			}
			//-- handle the residual
			if (num > 0) 
			{
				uow.commit();
			}
			cursor.close();
			
			log("Migration completed: migrated " + numMigratedEntities + " of a total of " + numEntities + " entities");
		}
		catch (Exception e)
		{
			// Any failure outside the per-row handler is logged and the method returns
			// false.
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
		CursorMigrationC loader = new CursorMigrationC();		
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
} //-- CursorMigrationC --//
