package com.galtaren.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;

import org.junit.Test;

/**
 * The entity service as its factory hands it out: the rules that its writes check before they
 * reach the database.
 */
public class EntityServiceTest {

    @Test
    public void writesCheckTheEntityAndTheThreadsSessionContext() throws Exception {
        EntityService entityService = EntityServiceFactory.getEntityService();
        Namespace created = (Namespace) entityService.createObject(EntityFactory.class.getName(), "newNamespace");
        try {
            entityService.updateObject(created);
            fail("a new entity was updated");
        } catch (IdcIllegalArgumentException e) {
            assertEquals(0, created.getObjectID());
        }
        try {
            entityService.insertObject(created);
            fail("a transaction began without a session context");
        } catch (IdcNoSuchObjectException e) {
            assertTrue(String.valueOf(e.getMessageParameters()[0]).startsWith("Local thread did not have a IdcSessionContext object in it."));
        }
    }
}
