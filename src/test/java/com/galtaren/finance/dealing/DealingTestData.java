package com.galtaren.finance.dealing;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Where the dealing tests begin behind the licence check: the starter package loaded by the package
 * loader, and the rows that a test makes written in one unit of work in the
 * main namespace.
 */
public class DealingTestData {

    /**
     * Set only after the starter package has loaded, so a failed load is tried again by the next
     * caller.
     */
    private static boolean loaded;

    /**
     * Synchronized so that concurrent callers load the starter package at most once while this
     * class stays loaded.
     */
    public static synchronized void beginWithStarterData() throws Exception {
        if (!loaded) {
            PersistenceTestSupport.loadStarterPackage();
            loaded = true;
        }
    }

    public static Namespace main() throws Exception {
        return (Namespace) QueryFactory.getQueryService().find(NamespaceC.class, "MAIN");
    }

    /** Writes the new entities in the main namespace. */
    public static void write(Entity... entities) throws Exception {
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        // Registered in the same unit of work, so each entity points at the namespace's working
        // copy that commits with it.
        Namespace main = (Namespace) uow.registerObject(main());
        for (Entity entity : entities) {
            entity.setNamespace(main);
            uow.registerObject(entity);
        }
        uow.commit();
    }
}
