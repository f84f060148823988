package com.galtaren.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The entity service as its factory hands it out, behind the licence check as the starter user:
 * it sets the status of written entities in one transaction; its writes check the entity and the
 * thread's session context before they reach the database.
 */
public class EntityServiceTest {

    @BeforeClass
    public static void beginAsTheStarterUser() throws Exception {
        StarterData.beginAsTheStarterUser();
    }

    @Test
    public void statusOfTheEntitiesIsSetInOneTransaction() throws Exception {
        EntityService entityService = EntityServiceFactory.getEntityService();
        for (String name : new String[] {"ST1", "ST2"}) {
            entityService.insertObject(EntityFactory.newNamespace(name));
        }
        entityService.setStatus(Arrays.asList((Entity) entityService.readObject(NamespaceC.class, "ST1"),
                (Entity) entityService.readObject(NamespaceC.class, "ST2")), 'I');

        assertEquals('I', readBack("ST1").getStatus());
        assertEquals('I', readBack("ST2").getStatus());
    }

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
        IdcSessionContext context = IdcSessionManager.getInstance().getSessionContext();
        IdcSessionManager.getInstance().setSessionContext(null);
        try {
            entityService.insertObject(created);
            fail("a transaction began without a session context");
        } catch (IdcNoSuchObjectException e) {
            assertTrue(String.valueOf(e.getMessageParameters()[0]).startsWith("Local thread did not have a IdcSessionContext object in it."));
        } finally {
            IdcSessionManager.getInstance().setSessionContext(context);
        }
    }

    @Test
    public void aDeleteByIdWhoseCommitFailsIsReported() throws Exception {
        EntityService entityService = EntityServiceFactory.getEntityService();
        entityService.insertObject(EntityFactory.newNamespace("DL1"));
        long id = ((Namespace) entityService.readObject(NamespaceC.class, "DL1")).getObjectID();
        // another writer changes the row after this server read it
        DataModifyQuery change = new DataModifyQuery("UPDATE IDCNAMESPACE SET VERSION = VERSION + 1 WHERE ID = #ID");
        change.addArgument("ID");
        PersistenceFactory.newSession().executeQuery(change, Collections.singletonList(Long.valueOf(id)));
        try {
            entityService.deleteObject(NamespaceC.class, id);
            fail("a delete whose commit failed was reported done");
        } catch (IdcException e) {
            assertEquals(id, readBack("DL1").getObjectID());
        }
    }

    private static Namespace readBack(String shortName) throws Exception {
        ReadObjectQuery query = new ReadObjectQuery(NamespaceC.class, new ExpressionBuilder().get("shortName").equal(shortName));
        query.refreshIdentityMapResult();
        return (Namespace) PersistenceFactory.newSession().executeQuery(query);
    }
}
