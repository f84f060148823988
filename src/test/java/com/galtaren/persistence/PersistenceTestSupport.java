package com.galtaren.persistence;

import com.galtaren.persistence.conversion.IdcConversionManager;
import com.galtaren.persistence.conversion.IdcDatabasePlatform;
import com.galtaren.persistence.conversion.IdcOraclePlatform;
import com.galtaren.system.io.PackageLoaderC;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.helper.ConversionManager;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.server.ServerSession;

/**
 * Where tests and tries begin behind the persistence factories' licence check: does what
 * PersistenceFactory does once its check has passed, with no key. It builds the mapping project
 * through PersistenceFactory.getProject(null) (both amenders applied), logs a server session in to
 * the database of the Persistence MBean's login settings (the schema script runs as the URL
 * connects), and places it where the factory (and the secondary and auxiliary factories) keep their
 * active server session, so that newSession() and everything above it run through their own code.
 * <p>
 * main(className, args...) does this, loads the starter package (the reference data that the start
 * and every job look up by name), then runs that class's main with the other arguments.
 */
public class PersistenceTestSupport {

    public static final String STARTER = "src/main/resources/com/galtaren/dbms/loader/starter";

    private static ServerSession serverSession;

    public static synchronized ServerSession beginBehindLicenceCheck() throws Exception {
        if (serverSession != null) {
            return serverSession;
        }
        PersistenceMBean mbean = PersistenceFactory.getPersistenceMBean();
        Project project = PersistenceFactory.getProject(null);
        ((CachePolicyC) PersistenceFactory.getCachePolicy()).setCachedInterfaces(project);
        DatabaseLogin login = project.getLogin();
        login.setPlatform(mbean.isDatabaseOracleDB() ? new IdcOraclePlatform() : new IdcDatabasePlatform());
        login.setDriverClassName(mbean.getDatabaseJDBCDriverClass());
        login.setDriverURLHeader(mbean.getDatabaseJDBCURLHeader());
        login.setDatabaseURL(mbean.getDatabaseJDBCURL());
        login.setUserName(mbean.getDatabaseUserName());
        login.setPassword(mbean.getDatabaseUserPassword());
        login.useNativeSequencing();
        PersistenceFactory factory = (PersistenceFactory) get(PersistenceFactory.class, "current");
        invoke(factory, "setReadOnlyClasses", Project.class, project);
        int min = Integer.parseInt(mbean.getDatabaseWriteConnectionPoolMinimum());
        int max = Integer.parseInt(mbean.getDatabaseWriteConnectionPoolMaximum());
        ServerSession session = (ServerSession) project.createServerSession(min, max);
        session.setLog(new SQLWriterC());
        session.dontLogMessages();
        session.setExceptionHandler(factory);
        // the check would build an instance of every mapped class at login, before the session is
        // in place: classes whose construction reads the database would find none
        session.getIntegrityChecker().dontCheckInstantiationPolicy();
        session.login(login);
        String name = mbean.getServerSessionName();
        session.setName(name);
        IdcConversionManager conversionManager = new IdcConversionManager();
        session.getPlatform().setConversionManager(conversionManager);
        ConversionManager.setDefaultManager(conversionManager);
        if (mbean.isPersistenceNotificationEnabled()) {
            NotificationChangeEventAdapterC changes = new NotificationChangeEventAdapterC();
            for (ClassDescriptor descriptor : project.getOrderedDescriptors()) {
                if (descriptor.getProperty("Entity") != null) {
                    descriptor.getEventManager().addListener(changes);
                }
            }
            session.getEventManager().addListener(new NotificationCommitEventAdapterC());
        }
        if (mbean.isPersistenceTransactionalJMSEnabled()) {
            session.getEventManager().addListener(new TransactionalJMSEventAdapterC());
        }
        if (mbean.isPersistenceTransactionalExpirationEnabled()) {
            session.getEventManager().addListener(new TransactionalExpirationEventAdapterC());
        }
        set(factory, "project", project);
        invoke(factory, "setIdentityMaps", org.eclipse.persistence.sessions.Session.class, session);
        invoke(factory, "setInsertAmender", org.eclipse.persistence.sessions.Session.class, session);
        invoke(factory, "setSequencePreallocationSize", org.eclipse.persistence.sessions.Session.class, session);
        ((Map) get(PersistenceFactory.class, "activeSessions")).put(name, session);
        ((Map) get(SecondaryPersistenceFactory.class, "activeSessions")).put(mbean.getSecondaryServerSessionName(), session);
        ((Map) get(AuxiliaryPersistenceFactory.class, "activeSessions")).put(mbean.getAuxiliaryServerSessionName(), session);
        serverSession = session;
        return session;
    }

    private static Object get(Class clz, String field) throws Exception {
        Field f = clz.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static void invoke(Object target, String method, Class parameterType, Object argument) throws Exception {
        Method m = target.getClass().getDeclaredMethod(method, parameterType);
        m.setAccessible(true);
        m.invoke(target, argument);
    }

    /**
     * Loads the starter package through the package loader, then empties the session's cache, as a
     * server that starts after the load finds it (objects are read anew, their collections with them).
     */
    public static void loadStarterPackage() throws Exception {
        beginBehindLicenceCheck();
        PackageLoaderC.main(new String[] {"-standalone", "-d", STARTER});
        serverSession.getIdentityMapAccessor().initializeAllIdentityMaps();
    }

    public static void main(String[] args) throws Exception {
        loadStarterPackage();
        Class.forName(args[0]).getMethod("main", String[].class)
                .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }
}
