package com.galtaren.dbms.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.system.server.VirtualServerTypeC;
import com.galtaren.user.UserC;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The CSV loaders, run as the README's command runs them, behind the licence check: the package
 * loader reads the starter package's manifest and runs the loader that the loader mapping gives
 * each file, in order; the rows are read back through the query service.
 */
public class StarterPackageLoaderTest {

    @BeforeClass
    public static void loadStarterPackage() throws Exception {
        // Begun before the package loader's main, which runs behind the licence check.
        PersistenceTestSupport.beginBehindLicenceCheck();
        // new File(URI) takes only a file: URI, so the starter package must be on the test
        // classpath as a folder, not inside a jar.
        String starter = new File(StarterPackageLoaderTest.class.getResource("starter/manifest.txt").toURI()).getParent();
        PackageLoaderC.main(new String[] {"-standalone", "-d", starter});
    }

    @Test
    public void theStarterRowsAreWrittenAndReadBack() throws Exception {
        QueryService queries = QueryFactory.getQueryService();
        NamespaceC main = (NamespaceC) queries.find(NamespaceC.class, "MAIN");
        assertEquals(1, main.getObjectID());
        assertEquals("Main", main.getLongName());
        assertNotNull(queries.find(VirtualServerTypeC.class, "FXIServer"));
        // The counts 8 and 7 are the starter package's rows; a row added to its files changes
        // them.
        assertEquals(8, queries.findAll(VirtualServerTypeC.class).size());
        VirtualServerC server = (VirtualServerC) queries.find(VirtualServerC.class, "galtaren1");
        assertEquals("FXIServer", server.getVirtualServerType().getShortName());
        assertNotNull(queries.find(VirtualServerC.class, "GLOBALVS"));
        UserC user = (UserC) queries.find(UserC.class, "Integral");
        assertEquals("MAIN", user.getOrganization().getShortName());
        assertEquals(7, queries.findAll(CurrencyC.class).size());
    }

    @Test
    public void aRowWithoutItsShortNameFailsTheRowItContinues() throws Exception {
        Path folder = Files.createTempDirectory("package");
        Files.write(folder.resolve("manifest.txt"), "Namespace\n".getBytes());
        // The third row has no ShortName; the test expects TEST written, BAD not written, and an
        // error reported as input line #1.
        Files.write(folder.resolve("Namespace.csv"), "ShortName,LongName,Description\nTEST,Test,A test namespace\nBAD,Bad,A namespace\n,Nameless,No short name\n".getBytes());
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        Logger loadersLog = (Logger) LoggerFactory.getLogger("com.galtaren.dbms.loader");
        // The loaders log under their package name; the appender is detached in finally, so it
        // stops collecting even when main throws.
        loadersLog.addAppender(logged);
        try {
            PackageLoaderC.main(new String[] {"-standalone", "-v", "-d", folder.toString()});
        } finally {
            loadersLog.detachAppender(logged);
        }

        boolean reported = false;
        for (ILoggingEvent event : logged.list) {
            // contains, as the message may run on past this phrase.
            reported |= event.getFormattedMessage().contains("error instantiating object from input line #1");
        }
        assertTrue(reported);
        QueryService queries = QueryFactory.getQueryService();
        assertNotNull(queries.find(NamespaceC.class, "TEST"));
        // find throws IdcNoSuchObjectException for a row that is not there rather than returning
        // null.
        try {
            queries.find(NamespaceC.class, "BAD");
            fail("the failed row was written");
        } catch (IdcNoSuchObjectException expected) {
            // not written
        }
    }
}
