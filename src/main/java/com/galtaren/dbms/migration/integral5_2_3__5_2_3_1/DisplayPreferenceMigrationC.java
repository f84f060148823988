package com.galtaren.dbms.migration.integral5_2_3__5_2_3_1;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.DisplayPreference;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Sets the country to "us" for all entries with language = "en" and country = null,
 * and reports the remaining entries that still have no country.
 * <P>
 */

public class DisplayPreferenceMigrationC extends FileLoaderC implements DataLoader {
	// -------------------------------------------------------------------------
	// static constants
  	public static final String NAME = "Integral5 DisplayPreference Migration";

  	public static final String NAME_KEY = "Name";

	// -------------------------------------------------------------------------
	// constructors
	public DisplayPreferenceMigrationC() {
		super(NAME);
	}

	public boolean load(String aFileName) {
        boolean passed = true;

        // Both steps run inside one transaction opened here and closed by endTransaction with the
        // overall result.
        startTransaction();
        passed &= migrateEntities();
        // The report runs after the migration, so it lists only preferences still without a
        // country, such as those with a language other than "en".
        showIncorrectEntities();
        endTransaction(passed);

        return passed;
    }

	/**
	 * Set the country of the display preference to "us"
	 */
    protected boolean migrateEntity(DisplayPreference pref) {
    	boolean result = true;
    	log("\tmigrating " + pref);
    	// Always counts as migrated; the change is saved when the unit of work commits.
    	pref.setCountry("us");
    	return result;
    }

    /**
	 * Iterate all display preferences with "en" language and no country and migrate them
     */
	protected boolean migrateEntities() {
    	try {
    		int numEntities = 0;
    		int numMigratedEntities = 0;

    		// create our query to retrieve all display preferences with "en" language and "null" country
    		Session session = getTransaction();
    		ExpressionBuilder eb = new ExpressionBuilder();
    		Expression expr1 = eb.get("language").equal("en");
    		Expression expr2 = eb.get("country").isNull();
    		Expression expr = expr1.and(expr2);
    		ReadAllQuery raq = new ReadAllQuery(eb);
    		raq.setReferenceClass(DisplayPreference.class);
    		// The cursor fetches 500 rows at a time, matching the commit batch size below.
    		raq.useCursoredStream(500, 500);
    		raq.setSelectionCriteria(expr);
    		// Ordering by objectID keeps the cursor position stable while earlier batches are
    		// committed.
    		raq.addOrdering(eb.get("objectID"));

    		int num = 0;

    		// grab the database cursor and iterate through all retrieved entities
    		UnitOfWork uow = session.acquireUnitOfWork();
    		// The cursor runs on the session while changes go through the unit of work, so
    		// committing a batch does not close the cursor.
    		CursoredStream cursor = (CursoredStream)session.executeQuery(raq);
    		while(!cursor.atEnd()) {
    			DisplayPreference pref = (DisplayPreference) cursor.read();
    			try {
    				numEntities++;

    				// register the object with the unit of work since we may change it below
    				pref = (DisplayPreference)uow.registerObject(pref);

    				boolean didMigrate = migrateEntity(pref);
    				if (didMigrate) {
    					numMigratedEntities++;
    				}
    			} catch (Exception e) {
    				logError("Error migrating " + pref, e);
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

    /**
	 * Log all display preferences that have a language but still no country
     */
    protected boolean showIncorrectEntities() {
    	try {
    		int numEntities = 0;
    		int numMigratedEntities = 0;

    		// create our query to retrieve all display preferences with a language and "null" country
    		Session session = getTransaction();
    		ExpressionBuilder eb = new ExpressionBuilder();
    		Expression expr1 = eb.get("language").notNull();
    		Expression expr2 = eb.get("country").isNull();
    		Expression expr = expr1.and(expr2);
    		ReadAllQuery raq = new ReadAllQuery(eb);
    		raq.setReferenceClass(DisplayPreference.class);
    		raq.useCursoredStream(500, 500);
    		raq.setSelectionCriteria(expr);
    		raq.addOrdering(eb.get("objectID"));

    		int num = 0;

    		// grab the database cursor and iterate through all retrieved entities
    		UnitOfWork uow = session.acquireUnitOfWork();
    		log.warn("You must manually set the country field in the database ");
    		log.warn("  by invoking");
    		// The id placeholder is printed as written; the IDs to use follow in the warnings
    		// below.
    		log.warn("    UPDATE IdcUserPref SET country = \"YOUR-COUNTRY\" WHERE id = " + "YOURID" + ";");
    		log.warn("  for these display preferences: ");
    		CursoredStream cursor = (CursoredStream)session.executeQuery(raq);
    		while(!cursor.atEnd()) {
    			DisplayPreference pref = (DisplayPreference) cursor.read();
    			try {
    				numEntities++;
    				log.warn("   manual update required for display preference ID = " + pref.getObjectID());
    			} catch (Exception e) {
    				logError("Error retrieving " + pref, e);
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

    		// clean up remaining stuff in our cursor and log how many entities we found
    		if (num > 0) {
    			uow.commit();
    		}
    		cursor.close();

    		// Nothing is migrated here, so the migrated count is always 0 and the total is the
    		// number of preferences reported.
    		log("Migration completed: migrated " + numMigratedEntities + " of a total of " + numEntities + " entities");

    	} catch (Exception e) {
    		logError("Error encountered during migration: ", e);
    	}

    	return true;
    }

    public static void main(String[] args) {
        DisplayPreferenceMigrationC loader = new DisplayPreferenceMigrationC();
        try {
        	loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error encountered during migration: ", e);
        }
    }

}
