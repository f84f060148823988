/*
 * Holds the shared state of a command-line utility: one persistence session, at most one open unit
 * of work, a verbosity flag with an indent level, and a map of recorded errors. A typical run
 * parses flags with setOptions, calls setUp to configure standalone persistence and optional
 * preloading, then login to open the session. Work is bracketed by startTransaction and
 * endTransaction, and logout drops the session. Every logError call stores its throwable in the
 * exceptions map, and getStatus turns that map into 0 or 1.
 */
package com.galtaren.system.io;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.galtaren.exception.IdcException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.startup.PreloadDataC;
import com.galtaren.xml.mapping.XMLMappingLoaderC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEventListener;
import org.eclipse.persistence.sessions.SessionEventManager;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.slf4j.LoggerFactory;

/**
 * Parent class - has common utility tasks. Used for all
 * command line utilities and runnables - loading, converting, etc.
 */
public abstract class CommandLineUtilityC {

    /**
     * Filled by login or setPersistenceSession; startTransaction dereferences it, so one of those
     * must run first.
     */
    private Session persistenceSession;
    protected UnitOfWork transaction;
    /**
     * Keyed by description, so a second error with the same text replaces the first. LinkedHashMap
     * keeps entries in the order they were first recorded.
     */
    protected Map exceptions;
    protected boolean verbose = Boolean.FALSE;
    /**
     * Number of tab characters prefixed to each verbose message; increaseIndent and decreaseIndent
     * change it.
     */
    protected int level = 0;
    /**
     * Defaults to true. While it stays true, setUp leaves persistence settings alone, login keeps
     * session listeners and endTransaction neither commits nor releases.
     */
    private boolean runEmbedded = true;
    private String name = "";
    private String encoding = null;
    private boolean doPreload = Boolean.FALSE;
    /**
     * Guards preload so it runs at most once per instance.
     */
    private boolean hasPreloaded = Boolean.FALSE;
    private String userName;

    /**
     * Recomputed on each getStatus call rather than kept current.
     */
    protected int status = 0; //0 success, 1 failure

    protected Log log = LogFactory.getLog(this.getClass());


    public CommandLineUtilityC() {
        exceptions = new LinkedHashMap(5);
    }

    public CommandLineUtilityC(String banner) {
        this();
        name = banner;
    }

    public void setName(String aName) {
        name = aName;
    }


    public void setPreload(boolean aFlag) {
        doPreload = aFlag;
    }


    public boolean isPreload() {
        return doPreload;
    }

    private void preload() {

        if (!hasPreloaded) {
            try {

                XMLMappingLoaderC loader1 = new XMLMappingLoaderC();
                loader1.preload();

                PreloadDataC loader2 = new PreloadDataC();
                loader2.startup(null, null);

            } catch (Exception e) {
                log.error("CLU.preload : error when preloading data: " + e);
            }
            // Set even when a loader threw, so a failed preload is not retried. Its error is only
            // logged, not added to exceptions, so getStatus does not see it.
            hasPreloaded = true;
        }
    }

    /**
     * Set up: in standalone mode turns off persistence notifications and sets the
     * connection pool sizes; preloads data if requested.
     */
    public void setUp() {

        // Only in standalone mode (-standalone): notifications, cache synchronization and
        // transactional JMS are turned off before the pool sizes are set.
        if (!runEmbedded) {
            PersistenceFactory.getPersistenceMBean().setPersistenceNotificationEnabled(false);
            PersistenceFactory.getPersistenceMBean().setPersistenceCacheSynchronizationEnabled(false);
            PersistenceFactory.getPersistenceMBean().setPersistenceTransactionalJMSEnabled(false);

            PersistenceFactory.getPersistenceMBean().setDatabaseReadConnectionPoolMinimum("5");
            PersistenceFactory.getPersistenceMBean().setDatabaseReadConnectionPoolMaximum("10");
            PersistenceFactory.getPersistenceMBean().setDatabaseWriteConnectionPoolMinimum("2");
            PersistenceFactory.getPersistenceMBean().setDatabaseWriteConnectionPoolMaximum("2");
        }

        // Runs after the persistence settings above, so preloading sees the standalone
        // configuration.
        if (doPreload) {
            preload();
        }

    }

    /**
     * Tear down method is empty.
     */

    public void tearDown() {
    }



    /**
     * Detaches every listener currently registered on the session's event manager.
     */
    private void removeSessionListeners(Session session) {
        SessionEventManager manager = session.getEventManager();
        List<SessionEventListener> sessionListeners = manager.getListeners();
        ArrayList<SessionEventListener> sessionListenersList = new ArrayList<SessionEventListener>(4);
        // copy first so the manager's list is not modified while iterating it
        for (SessionEventListener sessionEvetListener : sessionListeners) {
            sessionListenersList.add(sessionEvetListener);
        }
        for(SessionEventListener sessionEvetListener : sessionListenersList) {
            manager.removeListener(sessionEvetListener);
        }

    }


    /**
     * Gets persistence session to connect to persistence store.
     */

    public void login() {
        try {
            // On failure the field keeps its previous value, null on a first login. Errors as well
            // as exceptions are recorded through logError, which makes getStatus return 1.
            persistenceSession = PersistenceFactory.newSession();
            if (!runEmbedded) {
                removeSessionListeners(persistenceSession);
            }
        } catch (IdcException e) {
            logError("IdcException login error", e);
        } catch (Exception e) {
            logError("Exception login error", e);
        } catch (Error e) {
            logError("Error login error", e);
        }
    }

    /**
     * Disconnect from persistence store.
     */
    public void logout() {
        // Any open unit of work is released, not committed. Only the session reference is dropped
        // here.
        if (persistenceSession != null) { // test for connected
            if (transaction != null) {
                transaction.release();
                transaction = null;
            }
            persistenceSession = null;
        }
    }

    public Session getPersistenceSession() {
        return persistenceSession;
    }

    public void setPersistenceSession(Session aSession) {
        persistenceSession = aSession;
    }

    public UnitOfWork getTransaction() {
        return transaction;
    }

    public void setTransaction(UnitOfWork aTransaction) {
        transaction = aTransaction;
    }

    /**
     * Start unit of work (UOW) - transaction, unless one is already started.
     */
    public void startTransaction() {
        // Reuses an open unit of work, so nested calls share one transaction until endTransaction
        // clears it.
        if (transaction == null) {
            transaction = getPersistenceSession().acquireUnitOfWork();
            // Clears the unit of work's read-only class set so any class registered with it can be
            // changed.
            transaction.removeAllReadOnlyClasses();

        }
    }

    /**
     * Commits or rolls back the transaction. Does nothing if run is embedded.
     */
    public void endTransaction(boolean passed) {

        // In embedded mode nothing happens and the field keeps the unit of work.
        if (!runEmbedded) {
            try {
                if (passed) {
                    getTransaction().commit();
                } else {
                    log("transaction rolled back due to errors");
                    getTransaction().release();
                }

                // Clearing the field lets the next startTransaction acquire a fresh unit of work.
                // After a failed commit the field is also cleared once the unit of work is released.
                transaction = null;
            } catch (Exception e) {
                logError(e.toString());
                // Reached when commit or release throws. The unit of work is released and the
                // field cleared, so the next startTransaction acquires a new one.
                getTransaction().release();
                transaction = null;
            }
        }
    }

    public void setRunEmbedded(boolean flag) {
        runEmbedded = flag;
    }

    public boolean isRunEmbedded() {
        return runEmbedded;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String aUserName) {
        userName = aUserName;
    }


    protected void log(String msg) {
        if (verbose) {

            String newMsg = "";
            // With level 2 and msg "saved", the logged text is "\t\tsaved".
            for (int i = 0; i < level; i++)
                newMsg += "\t";
            newMsg += msg;

            log.info(newMsg);
        }
    }

    public void logError(String msg) {
        // Recording happens whether or not verbose is on; only the log output depends on verbose.
        recordException(msg, new Exception(msg));
        if (verbose) {
            String newMsg = "";
            for (int i = 0; i < level; i++)
                newMsg += "\t";
            newMsg += msg;

            log.error(newMsg);
        }
    }

    public void logError(String msg, Throwable aThrowable) {
        recordException(msg, aThrowable);
        if (verbose) {
            String newMsg = "";
            for (int i = 0; i < level; i++)
                newMsg += "\t";
            newMsg += msg;

            log.error(newMsg, aThrowable);
        }
    }


    public boolean isVerboseMode() {
        return verbose;
    }

    public void setVerboseMode(boolean aMode) {
        verbose = aMode;
    }

    public void increaseIndent() {
        level++;
    }


    public void decreaseIndent() {
        level--;
    }

    /**
     * Prints utility banner to log.
     */
    public void header() {
        log.info(name);
    }

    /**
     * Empty method.
     */
    public void trailer() {
    }

    /**
     * Get result holder - exceptions held by exception Map.
     *
     * @return Map of exceptions keyed by description.
     */

    public Map getExceptions() {
        return exceptions;
    }


    protected void recordException(String description, Exception anException) {
        exceptions.put(description, anException);
    }

    /**
     * Same map as the Exception overload; an Exception argument picks the narrower overload.
     */
    protected void recordException(String description, Throwable anException) {
        exceptions.put(description, anException);
    }

    public void setEncoding(String enc) {
        encoding = enc;
    }

    public String getEncoding() {
        return encoding;
    }


    /**
     * -v also raises the root and com.galtaren logback loggers to INFO. -encoding and -user take
     * the next argument, and a missing value throws ArrayIndexOutOfBoundsException.
     */
    protected void setOptions(String[] args) {
    for (int i = 0; i < args.length; i++) {
        if (args[i].equalsIgnoreCase("-v")) {
        setVerboseMode(true);
        
        // Changes logback levels for the whole process, not just this utility.
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger("ROOT");
        ch.qos.logback.classic.Level level = ch.qos.logback.classic.Level.toLevel("INFO");
        root.setLevel(level);
        
        ch.qos.logback.classic.Logger rootIdc = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger("com.galtaren");
        rootIdc.setLevel(level);
        
        
        } else if (args[i].equalsIgnoreCase("-standalone")) {
        setRunEmbedded(false);
        } else if (args[i].equalsIgnoreCase("-encoding")) {
        // The pre-increment consumes the following argument as the value, so the loop skips it.
        String e = args[++i];
        setEncoding(e);
        } else if (args[i].equalsIgnoreCase("-user")) {
        setUserName(args[++i]);
        } else if (args[i].equalsIgnoreCase("-preload")) {
        setPreload(true);
        }
    }
        }

    public int getStatus() {
        // Returns 0 only when the map exists and is empty. One recorded error, or a null map,
        // gives 1.
        if (exceptions != null && exceptions.size() == 0)
            status = 0;
        else
            status = 1;
        return status;
    }


}
