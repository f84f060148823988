package com.galtaren.finance.dealing;

import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.system.io.PackageLoaderC;

import java.io.File;

import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Where the dealing tests begin behind the licence check: the starter package loaded by the package
 * loader (its currencies indexed), and the rows that a test makes written in one unit of work in the
 * main namespace.
 */
public class DealingTestData {

    private static boolean loaded;

    public static synchronized void beginWithStarterData() throws Exception {
        PersistenceTestSupport.beginBehindLicenceCheck();
        if (!loaded) {
            PackageLoaderC.main(new String[] {"-standalone", "-d",
                new File(PackageLoaderC.class.getResource("/com/galtaren/dbms/loader/starter/manifest.txt").toURI()).getParent()});
            // the starter currencies get the index that their index sequence gives on Oracle (its
            // NEXTVAL column is named otherwise on H2): 0 for the first, in sort order
            PersistenceFactory.newSession().executeNonSelectingSQL("UPDATE IDCINSTR SET INDEX = SORTORDER - 1 WHERE INDEX = -1");
            ReadAllQuery currencies = new ReadAllQuery(CurrencyC.class);
            currencies.refreshIdentityMapResult();
            PersistenceFactory.newSession().executeQuery(currencies);
            CurrencyFactory.init();
            loaded = true;
        }
    }

    public static Namespace main() throws Exception {
        return (Namespace) QueryFactory.getQueryService().find(NamespaceC.class, "MAIN");
    }

    /** Writes the new entities in the main namespace. */
    public static void write(Entity... entities) throws Exception {
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        Namespace main = (Namespace) uow.registerObject(main());
        for (Entity entity : entities) {
            entity.setNamespace(main);
            uow.registerObject(entity);
        }
        uow.commit();
    }
}
