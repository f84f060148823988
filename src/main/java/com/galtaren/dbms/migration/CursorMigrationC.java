package com.galtaren.dbms.migration;

import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 *  A Generic Migration Class that makes use of EclipseLink Cursored Stream functionality
 *  to iterate through a large set of entities returned as part of an Eclipselink query
 *  and performing some migration operation on those entities.
 *
 *  To use this generic cursored migration technique, define a new instance that extends
 *  this class and implement the methods preloadData(), migrateEntity(), getQuery()
 *
 **/
public abstract class CursorMigrationC extends FileLoaderC implements DataLoader {
    public CursorMigrationC(String name) {
       super(name);
    }

    /**
     * All steps run inside one loader transaction; the result of either preload or migration
     * failing is passed to endTransaction.
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        preloadReferenceData();
        // The non-short-circuit &= still runs migrateEntities when preloadData fails.
        passed &= preloadData();
        passed &= migrateEntities();
        endTransaction(passed);
        return passed;
    }

    /**
     * Runs before preloadData so subclasses can rely on currencies being initialised.
     */
    protected void preloadReferenceData() {
        CurrencyFactory.init();
    }

    /** To be implemented by custom class with any data load that needs to happen before entities can be migrated. */
    protected abstract boolean preloadData();

    /** To be implemented by custom class that shall have code to migrate a specific entity */
    protected abstract boolean migrateEntity(Entity entity);

    /** To be implemented by custom class to get the query that returns a cursored stream of entities */
    protected abstract ReadAllQuery getQuery();

    protected boolean migrateEntities(){
        try {
            int numEntities = 0;
            int numMigratedEntities = 0;
            Session session = getTransaction();
            ReadAllQuery raq = getQuery();
            // The batch size matches the commit interval of 500 below, so each committed page can
            // be released from the cursor.
            raq.useCursoredStream(500, 500);
            int num = 0;
            UnitOfWork uow = session.acquireUnitOfWork();
            CursoredStream cursor = (CursoredStream) session.executeQuery(raq);

            while (!cursor.atEnd()) {
                Entity entity = (Entity)cursor.read();
                try {
                    numEntities++;
                    // Dependent entities are passed unregistered; all others are edited through
                    // their unit-of-work clone so the changes commit.
                    if (!(entity instanceof Dependent)) entity = (Entity)uow.registerObject(entity);
                    boolean didMigrate = migrateEntity(entity);
                    if (didMigrate) {
                        numMigratedEntities++;
                        log("\tsuccessfully migrated " + entity);
                    } else {
                        log("\terror when migrating " + entity);
                    }
                } catch (Exception e) {
                    logError("\terror when migrating " + entity, e);
                }
                // Counts every entity read, migrated or not, so commits occur every 500 reads.
                if (++num == 500) {
                    num = 0;
                    log("\t commit transaction");
                    uow.commit();
                    // Frees entities already read so memory stays bounded over large result sets.
                    cursor.releasePrevious();
                    uow = session.acquireUnitOfWork();
                }
            }
            // Commits the final partial batch; a full batch was already committed inside the loop.
            if (num > 0) {
                uow.commit();
            }
            // The cursor holds a database result set until closed.
            cursor.close();
            log("Migration completed: migrated " + numMigratedEntities + " of a total of " + numEntities + " entities");
        } catch (Exception e) {
            logError("Error encountered during migration: ", e);
            return false;
        }
        return true;
    }

} // end of generic cursor migration class
