package com.galtaren.persistence;

import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.io.PackageLoaderC;

import java.io.File;

/**
 * Where the data jobs' tests begin: behind the licence check, with the starter package loaded by
 * the package loader (as its own program, so the caches start empty afterwards, as in a server
 * started after the load) and the starter user Integral@MAIN as the thread's session context.
 */
public class StarterData {

    private static boolean loaded;

    public static synchronized void beginAsTheStarterUser() throws Exception {
        if (!loaded) {
            PersistenceTestSupport.beginBehindLicenceCheck();
            String starter = new File(PackageLoaderC.class.getResource("/com/galtaren/dbms/loader/starter/manifest.txt").toURI()).getParent();
            PackageLoaderC.main(new String[] {"-standalone", "-d", starter});
            PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();
            loaded = true;
        }
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext("Integral@MAIN"));
    }
}
