package com.galtaren.persistence;

import com.galtaren.session.IdcSessionManager;

/**
 * Where the data jobs' tests begin: behind the licence check, with the starter package loaded and
 * the starter user Integral@MAIN as the thread's session context.
 */
public class StarterData {

    private static boolean loaded;

    /**
     * Loads the starter package once per JVM, yet sets the session context on every call, because
     * that context is the calling thread's.
     */
    public static synchronized void beginAsTheStarterUser() throws Exception {
        if (!loaded) {
            PersistenceTestSupport.loadStarterPackage();
            loaded = true;
        }
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext("Integral@MAIN"));
    }
}
