/*
 * Migrates every Organization whose status is 'A', in objectID order, by calling update() on each
 * one; CursorMigrationC supplies the transaction, cursored batching and counting, while this class
 * gives only the query, an empty preload step and the per-entity action.
 */
package com.galtaren.dbms.migration;

import com.galtaren.persistence.Entity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.user.Organization;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/** Sample migration implementation */
public class SampleMigrationC extends CursorMigrationC implements DataLoader {

    public SampleMigrationC() {
        super("Sample Migration");
    }

    @Override
    protected boolean preloadData() {
        // Nothing is preloaded, so this step always reports success.
        return true;
    }

    @Override
    protected boolean migrateEntity(Entity entity) {
        boolean result = true;
        // Any exception, including a failed cast, becomes false, which the base class logs as an
        // error and leaves out of its migrated count.
        try {
            Organization org = (Organization)entity;
            org.update();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    @Override
    protected ReadAllQuery getQuery() {
        ExpressionBuilder eb = new ExpressionBuilder();
        Expression expr = eb.get("status").equal('A');
        ReadAllQuery raq = new ReadAllQuery(eb);
        raq.setReferenceClass(Organization.class);
        raq.setSelectionCriteria(expr);
        // Ordering by objectID keeps the cursored stream in a fixed order while the base class
        // commits and releases rows every 500 entities.
        raq.addOrdering(eb.get("objectID"));
        return raq;
    }

    /** Start migration via running the loader standalone from the standard command line
     *
     * @param args
     */
    static public void main(String[] args) {
        SampleMigrationC loader = new SampleMigrationC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            // Failures from option parsing or the run are logged, not rethrown.
            loader.logError("Error encountered during migration: ",e);
        }
    }
}
