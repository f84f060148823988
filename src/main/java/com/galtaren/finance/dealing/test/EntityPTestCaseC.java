/*
 * Base class for persistence tests that adds a delete-and-verify helper on top of PTestCaseC. The
 * helper deletes an entity in one unit of work and commits. It then reads the same class by the
 * saved object ID in another unit of work and asserts that nothing comes back. Errors in either
 * phase are logged rather than rethrown.
 */
package com.galtaren.finance.dealing.test;

import com.galtaren.persistence.Entity;
import com.galtaren.test.PTestCaseC;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class EntityPTestCaseC extends PTestCaseC {

    /**
     * Passes the test name straight to PTestCaseC.
     */
    public EntityPTestCaseC(String aName) {
        super(aName);
    }
    /**
     * Creates a new instance of EntityPTestCaseC
     */
    public EntityPTestCaseC(String aName, boolean initJms) {
        // Same as the one-argument constructor, but also passes initJms through to PTestCaseC.
        super(aName, initJms);
    }

    protected void checkEntityDeletion(Entity entity) {
        // The ID is read before the delete, because it is needed for the lookup that follows.
        long objectId = entity.getObjectID();

        // --------------------------------------------------------------------
        // Delete entity
        // --------------------------------------------------------------------            
        try {
            uow = getPersistenceSession().acquireUnitOfWork();
            // Clears the unit of work's read-only class settings so the entity's class can be
            // written, and therefore deleted, here.
            uow.removeAllReadOnlyClasses();
            uow.deleteObject(entity);
            uow.commit();
            uow.release();
        } catch (Exception exc) {
            // Catching and logging here means a failed delete does not stop the method; the read
            // below then finds the row and the assertion decides the outcome.
            log.error("RequestEventPTestC.testRequestEventPersistence() Exception 3 - " + exc);
        }

        // --------------------------------------------------------------------
        // Check deletion of entity
        // --------------------------------------------------------------------            
        try{
          uow = getPersistenceSession().acquireUnitOfWork();
          ExpressionBuilder builder = new ExpressionBuilder();
          // Matches on objectID alone, so at most the one deleted row can match.
          Expression expr = builder.get("objectID").equal(objectId);
          uow = getPersistenceSession().acquireUnitOfWork();
          // readObject gives null when no row matches, which is the result the assertion expects
          // after a delete.
          Entity entity1 = (Entity)uow.readObject(entity.getClass(), expr);

          assertEquals(entity1, null);
        } catch (Exception exc) {
            log.error("RequestEventPTestC.testRequestEventPersistence() Exception 4 - " + exc);
        }
    }

}
