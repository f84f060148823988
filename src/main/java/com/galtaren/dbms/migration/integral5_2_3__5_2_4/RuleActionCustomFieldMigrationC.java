package com.galtaren.dbms.migration.integral5_2_3__5_2_4;

import com.galtaren.rule.RuleActionCustomFieldC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Fill in objectType fields for custom field objects.
 * <P>
 */

public class RuleActionCustomFieldMigrationC extends FileLoaderC implements DataLoader {
	// -------------------------------------------------------------------------
	// static constants
  	public static final String NAME = "Integral5 RuleActionCustomField Migration";

  	public static final String NAME_KEY = "Name";

	// -------------------------------------------------------------------------
	// constructors
	public RuleActionCustomFieldMigrationC() {
		super(NAME);
	}

	/**
	 * The file name is not used; all objects come from the database query.
	 */
	public boolean load(String aFileName) {
        boolean passed = true;

        startTransaction();
        passed &= migrateEntities();
        endTransaction(passed);

        return passed;
    }

	/**
	 * Set the object type of the custom field from the class of its value
	 */
    protected boolean migrateEntity(RuleActionCustomFieldC cf) {
    	boolean result = true;
    	log("\tmigrating " + cf);

    	if (cf.getValue() != null) {
    		// The object type is the fully qualified class name of the value; fields with a null
    		// value stay unchanged but still count as migrated.
    		cf.setObjectType(cf.getValue().getClass().getName());
    	}

    	return result;
    }

    /**
	 * Iterate all rule action custom fields without an object type and migrate them
     */
	protected boolean migrateEntities() {
    	try {
    		int numEntities = 0;
    		int numMigratedEntities = 0;

    		Session session = getTransaction();

    		// create our query to retrieve all rule action custom field (C) objects where object type is null
    		ExpressionBuilder eb = new ExpressionBuilder();
    		// Only fields with no object type are selected, so running the migration again skips
    		// those already filled in.
    		Expression expr = eb.get("objectType").isNull();
    		ReadAllQuery raq = new ReadAllQuery(eb);
    		raq.setReferenceClass(RuleActionCustomFieldC.class);
    		// Reads 500 rows at a time, matching the commit batch size, and orders by objectID so
    		// batches stay stable while committing.
    		raq.useCursoredStream(500, 500);
    		raq.setSelectionCriteria(expr);
    		raq.addOrdering(eb.get("objectID"));

    		int num = 0;

    		// grab the database cursor and iterate through all retrieved entities
    		UnitOfWork uow = session.acquireUnitOfWork();
    		CursoredStream cursor = (CursoredStream)session.executeQuery(raq);
    		while(!cursor.atEnd()) {
    			RuleActionCustomFieldC cf = (RuleActionCustomFieldC) cursor.read();
    			try {
    				numEntities++;

    				// register the object with the unit of work since we may change it below
    				cf = (RuleActionCustomFieldC)uow.registerObject(cf);

    				boolean didMigrate = migrateEntity(cf);
    				if (didMigrate) {
    					numMigratedEntities++;
    				}
    			} catch (Exception e) {
    				logError("Error migrating " + cf, e);
    			}

    			// every 500 items we commit and start a new unit of work
    			if (++num == 500) {
    				num = 0;
    				log("\t commit transaction");
    				uow.commit();
    				cursor.releasePrevious();
    				uow = session.acquireUnitOfWork();
    			}
    		}

    		// clean up remaining stuff in our cursor and log how many entities we migrated
    		if (num > 0) {
    			uow.commit();
    		}
    		cursor.close();

    		log("Migration completed: migrated " + numMigratedEntities + " of a total of " + numEntities + " entities");

    	} catch (Exception e) {
    		logError("Error encountered during migration: ", e);
    		return false;
    	}

    	// Errors in the query, the cursor or a commit are logged and reported as a failure above.
    	return true;
    }

    public static void main(String[] args) {
        RuleActionCustomFieldMigrationC loader = new RuleActionCustomFieldMigrationC();
        try {
        	loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error encountered during migration: ", e);
        }
    }

}
