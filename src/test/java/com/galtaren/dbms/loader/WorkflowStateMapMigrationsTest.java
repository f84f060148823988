package com.galtaren.dbms.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The migrations that give entities without a workflow state map an approved one, behind the
 * licence check, through their own mains, over organizations and trading parties written
 * without maps: the Chief Dealing migration takes the trading parties of the organizations that
 * its file names (a row naming an unknown organization is reported by its number); the state map
 * migration takes every organization.
 */
public class WorkflowStateMapMigrationsTest {

    private static ServerSession session;

    private static Path folder;

    @BeforeClass
    public static void writeEntitiesWithoutMaps() throws Exception {
        // The session is kept to clear its identity maps after each migration, so the checks read
        // the database, not objects cached from this set-up.
        session = PersistenceTestSupport.beginBehindLicenceCheck();
        // The starter package gives the MAIN namespace that the set-up reads.
        PersistenceTestSupport.loadStarterPackage();
        folder = Files.createTempDirectory("migrations");
        // The states are loaded before the organization; Approved is the state the tests expect,
        // with Pending a second state beside it.
        Files.write(folder.resolve("manifest.txt"), "State\nOrganization\n".getBytes());
        Files.write(folder.resolve("State.csv"), "ShortName,LongName\nApproved,Approved\nPending,Pending\n".getBytes());
        // NORTHBANK is written by the package loader without a workflow state map.
        Files.write(folder.resolve("Organization.csv"), "ShortName,LongName\nNORTHBANK,North bank\n".getBytes());
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString()});
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        Organization north = (Organization) uow.registerObject(QueryFactory.getQueryService().find(OrganizationC.class, "NORTHBANK"));
        for (String name : new String[] {"NBTP1", "NBTP2"}) {
            TradingParty party = (TradingParty) uow.registerObject(CounterpartyFactory.newTradingParty());
            party.setShortName(name);
            party.setNamespace(north.getNamespace());
            party.setOrganization(north);
            // Both sides of the relationship are set in the unit of work; the first test reads the
            // parties through the organization.
            north.getTradingParties().add(party);
        }
        Namespace main = (Namespace) uow.registerObject(QueryFactory.getQueryService().find(NamespaceC.class, "MAIN"));
        // EASTBANK and WESTBANK have no trading parties and no map; only the state map migration's
        // test checks them.
        for (String name : new String[] {"EASTBANK", "WESTBANK"}) {
            Organization organization = (Organization) uow.registerObject(UserFactory.newOrganization());
            organization.setShortName(name);
            organization.setNamespace(main);
        }
        uow.commit();
    }

    @Test
    public void theTradingPartiesOfTheNamedOrganizationGetApprovedStateMaps() throws Exception {
        Path file = folder.resolve("ChiefDealingTradingParty.csv");
        // NORTHBANK is known; NOSUCHBANK is the row whose error is expected as input line #1.
        Files.write(file, "ShortName\nNORTHBANK\nNOSUCHBANK\n".getBytes());
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        Logger loadersLog = (Logger) LoggerFactory.getLogger("com.galtaren.dbms.loader");
        loadersLog.addAppender(logged);
        try {
            ChiefDealingTradingPartyMigrateC.main(new String[] {"-standalone", "-v", "-f", file.toString()});
        } finally {
            loadersLog.detachAppender(logged);
        }

        // Cleared so the organization and its parties are read as the migration wrote them.
        session.getIdentityMapAccessor().initializeAllIdentityMaps();
        List<String> states = new ArrayList<String>();
        for (Object party : ((Organization) QueryFactory.getQueryService().find(OrganizationC.class, "NORTHBANK")).getTradingParties()) {
            states.add(((TradingParty) party).getShortName() + ':' + ((TradingParty) party).getWorkflowStateMap().getState().getShortName());
        }
        // The migration adds no trading party: only the two of the set-up.
        assertEquals(2, states.size());
        assertTrue(states.toString(), states.contains("NBTP1:Approved") && states.contains("NBTP2:Approved"));
        List<String> messages = new ArrayList<String>();
        for (ILoggingEvent event : logged.list) {
            // Only the first line of each message is compared, as a message may carry more lines
            // after it.
            messages.add(event.getFormattedMessage().trim().split("\n")[0]);
        }
        assertTrue(messages.toString(), messages.contains("error instantiating object from input line #1"));
    }

    @Test
    public void theOrganizationsWithoutStateMapsGetApprovedOnes() throws Exception {
        Path file = folder.resolve("MigrateWorkflowStateMap.csv");
        // The file's single row is All.
        Files.write(file, "Name\nAll\n".getBytes());
        MigrateWorkflowStateMapLoaderC.main(new String[] {"-standalone", "-f", file.toString()});

        session.getIdentityMapAccessor().initializeAllIdentityMaps();
        QueryService queries = QueryFactory.getQueryService();
        // Only the two organizations written here without maps are checked, so the result does not
        // hang on whether the Chief Dealing test ran first; JUnit does not promise the order of
        // the tests.
        for (String name : new String[] {"EASTBANK", "WESTBANK"}) {
            assertEquals(name, "Approved", ((Organization) queries.find(OrganizationC.class, name)).getWorkflowStateMap().getState().getShortName());
        }
    }
}
