package com.galtaren.dbms.loader;

import static org.junit.Assert.assertEquals;

import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceMBean;
import com.galtaren.system.io.PackageLoaderC;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The CSV loaders, run as the README's command runs them: the package loader reads the starter
 * package's manifest and runs the loader that the loader mapping gives each file, in order; each
 * opens its database session, which the licence check refuses.
 */
public class StarterPackageLoaderTest {
    private final ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
    private final Logger loadersLog = (Logger) LoggerFactory.getLogger("com.galtaren.dbms.loader");
    // a standalone run switches these off for the rest of the process
    private final PersistenceMBean persistence = PersistenceFactory.getPersistenceMBean();
    private final boolean notification = persistence.isPersistenceNotificationEnabled();
    private final boolean synchronization = persistence.isPersistenceCacheSynchronizationEnabled();
    private final boolean transactionalJMS = persistence.isPersistenceTransactionalJMSEnabled();

    @After
    public void tearDown() {
        loadersLog.detachAppender(logged);
        persistence.setPersistenceNotificationEnabled(notification);
        persistence.setPersistenceCacheSynchronizationEnabled(synchronization);
        persistence.setPersistenceTransactionalJMSEnabled(transactionalJMS);
    }

    @Test
    public void eachFileOfTheManifestRunsItsLoader() throws Exception {
        logged.start();
        loadersLog.addAppender(logged);
        String starter = new File(getClass().getResource("starter/manifest.txt").toURI()).getParent();

        PackageLoaderC.main(new String[] {"-standalone", "-v", "-d", starter});

        List<String> refused = new ArrayList<String>();
        for (ILoggingEvent event : logged.list) {
            if (event.getFormattedMessage().trim().equals("IdcException login error")) {
                assertEquals(PersistenceException.class.getName(), event.getThrowableProxy().getClassName());
                refused.add(event.getLoggerName());
            }
        }
        assertEquals(Arrays.asList(NamespaceLoaderC.class.getName(), VirtualServerTypeLoaderC.class.getName()), refused);
    }
}
