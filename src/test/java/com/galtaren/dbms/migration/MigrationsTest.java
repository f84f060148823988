package com.galtaren.dbms.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtaren.dbms.loader.JMSJNDIEntryXMLLoader;
import com.galtaren.dbms.migration.integral416.FIXSTPQueuesMigration;
import com.galtaren.dbms.migration.integral4_0.CreateMulticastAddressForAllOrgs;
import com.galtaren.dbms.migration.integral5_2_3__5_2_3_1.DisplayPreferenceMigrationC;
import com.galtaren.dbms.migration.integral5_2_3__5_2_4.HolidayDateRuleMigrationC;
import com.galtaren.dbms.migration.integral5_2_3__5_2_4.RuleActionCustomFieldMigrationC;
import com.galtaren.dbms.migration.integral5_2_7__5_2_8.UserPasswordMigrationC;
import com.galtaren.dbms.migration.integral5_3488.EnableMulticastForAllOrgs;
import com.galtaren.dbms.migration.integral5_5.SingleQueuePerServerMigrationC;
import com.galtaren.dbms.migration.integral5_5_7.CptyTradeMigrationC;
import com.galtaren.dbms.migration.integral5_5_8.CptyTradeCleanUpMigrationC;
import com.galtaren.dbms.migration.integral5_5_8.CreditLimitMigrationC;
import com.galtaren.dbms.migration.integral5_5_8_2.UpdateSystemPropertyAuditFromSystemPropertyTable;
import com.galtaren.dbms.migration.integral5_5_8_3.FXSettlementDateRuleSetMigrationC;
import com.galtaren.dbms.migration.integral5_5_8_4_5.JMSBrokerMonitorEntryMigrationC;
import com.galtaren.dbms.migration.integral5_5_8_4_5_5.GlobalBrokerSplitMigrationC;
import com.galtaren.dbms.migration.integral5_7_7.VirtualServersJNDIMigrationC;
import com.galtaren.dbms.migration.integral5_8.TraianaRTNSFinxml51v25MigrationC;
import com.galtaren.dbms.migration.template.CursorMigrationC;
import com.galtaren.dbms.migration.template.SimpleMigrationC;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.SingleCreditLimitRuleC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.DayInMonthDateRule;
import com.galtaren.finance.dateGeneration.ExplicitDateRule;
import com.galtaren.finance.dateGeneration.FixedDateRule;
import com.galtaren.finance.dateGeneration.Holiday;
import com.galtaren.finance.dateGeneration.HolidayCalendarC;
import com.galtaren.finance.dateGeneration.HolidayDateRule;
import com.galtaren.finance.dateGeneration.HolidayDateRuleC;
import com.galtaren.finance.dateGeneration.HolidayDateRuleCalendar;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.CptyTradeC;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.StarterData;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.PredicateCondition;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleActionCustomFieldC;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetC;
import com.galtaren.security.CryptC;
import com.galtaren.security.SecurityProperties;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.property.audit.SystemPropertyAuditC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.system.server.VirtualServerStartupDBLoaderC;
import com.galtaren.system.server.VirtualServerType;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.system.server.VirtualServerTypeC;
import com.galtaren.transport.multicast.MulticastGroupC;
import com.galtaren.transport.multicast.MulticastGroupConfC;
import com.galtaren.transport.multicast.MulticastPortC;
import com.galtaren.user.DisplayPreference;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The migrations, run as their mains run them (the file loader's options, -standalone), behind the
 * licence check. The cursor migrations' driver reads the migration's query with a cursor and
 * migrates each entity in a unit of work: the user password migration decrypts each user's old DES
 * password digest with the key of the file sample.key (looked up in the server root folder) and
 * sets it as the user's password, leaving a user without a digest as it is; the sample migration
 * marks each active organization updated. The JNDI migration marks the virtual servers that its
 * -vs option names (an unknown name is passed over) for the JNDI migration. The display preference
 * migration sets the country "us" of the English preferences without one, and lists those without
 * one (as read before it commits) for a manual update.
 * <p>
 * Over organizations, rules and audits: the multicast migrations give each organization without a
 * multicast group one (from the address of the group configuration with id 1, on the logical port
 * RoundRobinPort), passing over those of their -excludeOrgs option; the later one enables the group
 * and passes over inactive organizations too. The index compaction moves the organizations of the
 * highest indexes into the gaps and sets the index sequence after the last. The Traiana migration
 * sets the format FinXML51v25 on the trading parties whose download queue is one of the system
 * property Traiana.RTNS.Queues (case aside). The settlement date rule set migration orders the rules
 * 1MForward, Overnight, Tomorrow, Spot and gives 1MForward the condition "tenor &gt;= 1M OR
 * isEOMOutright". The audit migration copies the owner's name, scope, server, status and namespace
 * onto the active system property and virtual server audits (one whose owner is gone stays as it
 * is). The rule action custom field migration sets the object type of the fields without one from
 * their value's class (a field without a value keeps none). The templates count the (active) organizations that they visit. The counterparty
 * trade migration gives each active trade of the last 60 days a counterparty trade for each side
 * (its legal entity, the other side's trading party there, taker or not), fails where a batch of
 * trades is not written, and refuses a second run;
 * the clean-up marks which side each belongs to (A, B).
 * <p>
 * The credit limit migration of 5.5.8 deletes the duplicate utilizations of a single credit limit
 * rule (those of one rule and date), keeping the rule's own.
 * <p>
 * The holiday date rule migration turns each holiday date rule that gives one day in its single
 * year into a holiday of its calendar (named by the rule's long name), deleting the rule unless it
 * is shared; a rule of several years stays.
 * <p>
 * Over the database JMS configuration: the monitor entry migration (its third argument names the
 * environment) deletes the JNDI entries with a monitor entry of the MQSeries brokers and gives each
 * such broker a new global one; the single queue per server migration gives each order adaptor,
 * broker adaptor and FXI server a trade queue entry TOIS.TRADES.&lt;server&gt; on each global broker;
 * the global broker split migration copies the global broker under the name of each line of its
 * file (a name that is not a global broker's of the start sequence is passed over), moves the
 * group's message, rate and trade entries to it, and gives each server its audit and trade queue
 * entries on it; the FIX STP queues migration gives each trading party of the download format FIX
 * the queue Integral_STP_DOWNLOAD_FIX.&lt;organization&gt;.&lt;party&gt; and a global JNDI entry for it
 * on the broker of its -broker option (-test: no queues made on the broker).
 */
public class MigrationsTest {

    @Test
    public void migrationsChangeTheRowsOfTheirQuery() throws Exception {
        StarterData.beginAsTheStarterUser();
        Path root = Files.createTempDirectory("server");
        SecretKey key = KeyGenerator.getInstance("DES").generateKey();
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(root.resolve("sample.key")))) {
            out.writeObject(key);
        }
        System.setProperty(SecurityProperties.SERVER_ROOT_DIRECTORY, root.toString());
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, key);

        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        for (String name : new String[] {"mig1", "mig2", "mig3"}) {
            UserC user = (UserC) UserFactory.newUser(name);
            user.setOrganization((Organization) existing(uow, OrganizationC.class, "MAIN"));
            user.setNamespace((Namespace) existing(uow, NamespaceC.class, "MAIN"));
            if (!name.equals("mig3")) {
                user.setDigest(Base64.getEncoder().encodeToString(des.doFinal(("pass-" + name).getBytes("UTF8"))));
            }
            uow.registerObject(user);
        }
        for (String language : new String[] {"en", "de", "en"}) {
            DisplayPreference preference = (DisplayPreference) uow.registerObject(UserFactory.newDisplayPreference());
            preference.setLanguage(language);
        }
        for (String name : new String[] {"vs1", "vs2", "vs3"}) {
            VirtualServerC server = new VirtualServerC();
            server.setShortName(name);
            server.setNamespace((Namespace) existing(uow, NamespaceC.class, "MAIN"));
            uow.registerObject(server);
        }
        uow.commit();

        Date organizationModified = readBack(OrganizationC.class, "MAIN").getModifiedDate();

        IdcSessionManager.getInstance().setSessionContext(null);   // run as its own programs, with no user
        UserPasswordMigrationC.main(new String[] {"-standalone", "-v"});
        SampleMigrationC.main(new String[] {"-standalone", "-v"});
        VirtualServersJNDIMigrationC.main(new String[] {"-standalone", "-v", "-vs", "vs1,vs3,vs9"});
        DisplayPreferenceMigrationC.main(new String[] {"-standalone", "-v"});

        assertTrue(readBack(OrganizationC.class, "MAIN").getModifiedDate().after(organizationModified));
        assertTrue(((VirtualServerC) readBack(VirtualServerC.class, "vs1")).isJNDIMigration());
        assertFalse(((VirtualServerC) readBack(VirtualServerC.class, "vs2")).isJNDIMigration());
        assertTrue(((VirtualServerC) readBack(VirtualServerC.class, "vs3")).isJNDIMigration());
        ReadAllQuery preferences = new ReadAllQuery(DisplayPreference.class);
        preferences.refreshIdentityMapResult();
        List<String> locales = new ArrayList<String>();
        for (Object preference : (List) PersistenceFactory.newSession().executeQuery(preferences)) {
            locales.add(((DisplayPreference) preference).getLanguage() + "/" + ((DisplayPreference) preference).getCountry());
        }
        Collections.sort(locales);
        assertEquals("[de/null, en/us, en/us, null/null]", locales.toString());   // null/null: the starter user's

        assertEquals("pass-mig1", CryptC.decrypt(digestOf("mig1")));
        assertEquals("pass-mig2", CryptC.decrypt(digestOf("mig2")));
        assertNull(digestOf("mig3"));
    }

    @Test
    public void migrationsOverOrganizationsRulesAndAudits() throws Exception {
        StarterData.beginAsTheStarterUser();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        Namespace namespace = (Namespace) existing(uow, NamespaceC.class, "MAIN");
        Organization maker = null;
        for (String name : new String[] {"BANKA", "BANKB", "BANKC", "BANKD", "BANKE"}) {
            Organization org = (Organization) uow.registerObject(UserFactory.newOrganization());
            org.setShortName(name);
            org.setNamespace(namespace);
            org.setStatus(name.equals("BANKE") ? 'I' : 'A');
            maker = maker == null ? org : maker;
        }
        MulticastGroupConfC conf = new MulticastGroupConfC("239.1.0.0", 40000);
        conf.setObjectID(1);
        uow.registerObject(conf);
        uow.registerObject(new MulticastPortC("RoundRobinPort", 30001));
        Organization main = (Organization) existing(uow, OrganizationC.class, "MAIN");
        for (String[] party : new String[][] {{"TPA", "RTNS.Q1"}, {"TPB", "OTHER.Q"}, {"TPC", "rtns.q2"}}) {
            TradingParty tp = (TradingParty) uow.registerObject(CounterpartyFactory.newTradingParty());
            tp.setShortName(party[0]);
            tp.setNamespace(namespace);
            tp.setOrganization(main);
            tp.setStpDownloadQueue(party[1]);
            tp.setStpDownloadFormat("FinXML");
        }
        RuleSet ruleSet = (RuleSet) uow.registerObject(new RuleSetC());
        ruleSet.setShortName("FXSettlementDateRuleSet");
        for (String name : new String[] {"Spot", "Tomorrow", "Overnight", "1MForward"}) {
            Rule rule = (Rule) uow.registerObject(new RuleC());
            rule.setName(name);
            rule.setRuleSet(ruleSet);
            ruleSet.addRule(rule);
        }
        VirtualServer server = (VirtualServer) existing(uow, VirtualServerC.class, "galtaren1");
        for (String name : new String[] {"Idc.One", "Idc.Two"}) {
            SystemPropertyC property = (SystemPropertyC) uow.registerObject(new SystemPropertyC());
            property.setShortName(name);
            property.setScope("SERVER");
            property.setVirtualServer(server);
            property.setNamespace(namespace);
            SystemPropertyAuditC audit = (SystemPropertyAuditC) uow.registerObject(new SystemPropertyAuditC());
            audit.setType("SystemProperty");
            audit.setSystemProperty(property);
        }
        SystemPropertyAuditC serverAudit = (SystemPropertyAuditC) uow.registerObject(new SystemPropertyAuditC());
        serverAudit.setType("VirtualServer");
        serverAudit.setVirtualServer(server);
        SystemPropertyAuditC ownerlessAudit = (SystemPropertyAuditC) uow.registerObject(new SystemPropertyAuditC());
        ownerlessAudit.setType("VirtualServer");   // its server no longer exists
        uow.registerObject(new RuleActionCustomFieldC("withValue", "text"));
        uow.registerObject(new RuleActionCustomFieldC("withoutValue", null));
        LegalEntity takerEntity = legalEntity(uow, "MAINLE", main);
        LegalEntity makerEntity = legalEntity(uow, "BANKALE", maker);
        tradingParty(uow, "BANKATP", main, makerEntity);
        tradingParty(uow, "MAINTP", maker, takerEntity);
        for (String id : new String[] {"FXI1", "FXI2"}) {
            FXSingleLeg trade = (FXSingleLeg) uow.registerObject(FXFactory.newFXSingleLeg());
            trade.setTransactionID(id);
            trade.setNamespace(namespace);
            trade.setCounterpartyA(takerEntity);
            trade.setCounterpartyB(makerEntity);
            trade.setTradeDate(DateTimeFactory.newDate());
        }
        uow.commit();
        // rows as the older releases left them: indexes with gaps, custom fields without an object type
        Session session = PersistenceFactory.newSession();
        DataModifyQuery setIndex = new DataModifyQuery("UPDATE IDCORG SET IDX = #IDX WHERE SHORTNAME = #NAME");
        setIndex.addArgument("IDX");
        setIndex.addArgument("NAME");
        String[] byIndex = {"MAIN", "BANKA", null, "BANKB", null, null, "BANKC", "BANKD", "BANKE"};
        for (int i = 0; i < byIndex.length; i++) {
            if (byIndex[i] != null) {
                session.executeQuery(setIndex, Arrays.asList(Integer.valueOf(i + 1), byIndex[i]));
            }
        }
        session.executeNonSelectingSQL("UPDATE IDCRULEACTIONCUSTOMFIELD SET OBJECTTYPE = NULL");
        session.getIdentityMapAccessor().initializeAllIdentityMaps();

        IdcSessionManager.getInstance().setSessionContext(null);
        new CompactIndexMigrationC(OrganizationC.class, "IDCORG", "IDCORGINDEX_SEQ", session, LogFactory.getLog(getClass())).compactIndexes();
        CreateMulticastAddressForAllOrgs.main(new String[] {"-standalone", "-v", "-excludeOrgs", "BANKB,BANKE"});
        EnableMulticastForAllOrgs.main(new String[] {"-standalone", "-v"});
        System.setProperty("Traiana.RTNS.Queues", "rtns.q1,RTNS.Q2");
        TraianaRTNSFinxml51v25MigrationC.main(new String[] {"-standalone", "-v"});
        FXSettlementDateRuleSetMigrationC.main(new String[] {"-standalone", "-v"});
        UpdateSystemPropertyAuditFromSystemPropertyTable.main(new String[] {"-standalone", "-v"});
        RuleActionCustomFieldMigrationC.main(new String[] {"-standalone", "-v"});
        CptyTradeMigrationC.main(new String[] {"-standalone", "-v"});
        CptyTradeCleanUpMigrationC.main(new String[0]);
        ListAppender<ILoggingEvent> again = new ListAppender<ILoggingEvent>();
        again.start();
        ((Logger) LoggerFactory.getLogger(CptyTradeMigrationC.class)).addAppender(again);
        CptyTradeMigrationC.main(new String[] {"-standalone", "-v"});   // a second run: refused
        ((Logger) LoggerFactory.getLogger(CptyTradeMigrationC.class)).detachAppender(again);
        List<String> counts = new ArrayList<String>();
        for (Class template : new Class[] {CursorMigrationC.class, SimpleMigrationC.class}) {
            ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
            logged.start();
            ((Logger) LoggerFactory.getLogger(template)).addAppender(logged);
            template.getMethod("main", String[].class).invoke(null, (Object) new String[] {"-standalone", "-v"});
            ((Logger) LoggerFactory.getLogger(template)).detachAppender(logged);
            for (ILoggingEvent event : logged.list) {
                if (event.getFormattedMessage().contains("Migration completed")) {
                    counts.add(event.getFormattedMessage().trim());
                }
            }
        }
        session.getIdentityMapAccessor().initializeAllIdentityMaps();

        Set<String> indexes = new TreeSet<String>();
        for (Object org : session.readAllObjects(OrganizationC.class)) {
            indexes.add(((Organization) org).getIndex() + ":" + ((Organization) org).getShortName());
        }
        assertEquals("[1:MAIN, 2:BANKA, 3:BANKE, 4:BANKB, 5:BANKD, 6:BANKC]", indexes.toString());
        assertEquals("7", String.valueOf(((Map) session.executeSQL("SELECT IDCORGINDEX_SEQ.NEXTVAL FROM DUAL").get(0)).values().iterator().next()));
        Set<String> groups = new TreeSet<String>();
        Set<String> addresses = new TreeSet<String>();
        for (Object group : session.readAllObjects(MulticastGroupC.class)) {
            MulticastGroupC multicast = (MulticastGroupC) group;
            groups.add(multicast.getOrganization().getShortName() + ":" + multicast.isEnabled() + ":"
                    + multicast.getPort().getLogicalPortName() + ":" + multicast.getAddresses().size());
            addresses.add(multicast.getBaseAddress());
        }
        assertEquals("[BANKA:false:RoundRobinPort:1, BANKB:true:RoundRobinPort:1, BANKC:false:RoundRobinPort:1, "
                + "BANKD:false:RoundRobinPort:1, MAIN:false:RoundRobinPort:1]", groups.toString());
        assertEquals("[239.1.0.0, 239.1.1.0, 239.1.2.0, 239.1.3.0, 239.1.4.0]", addresses.toString());
        Set<String> formats = new TreeSet<String>();
        for (Object party : session.readAllObjects(TradingPartyC.class)) {
            if (((TradingParty) party).getShortName().startsWith("TP")) {
                formats.add(((TradingParty) party).getShortName() + ":" + ((TradingParty) party).getStpDownloadFormat());
            }
        }
        assertEquals("[TPA:FinXML51v25, TPB:FinXML, TPC:FinXML51v25]", formats.toString());
        RuleSet migrated = (RuleSet) QueryFactory.getQueryService().find(RuleSetC.class, "FXSettlementDateRuleSet");
        List<String> rules = new ArrayList<String>();
        for (Object rule : migrated.getRules()) {
            rules.add(((Rule) rule).getSortOrder() + ":" + ((Rule) rule).getName());
        }
        assertEquals("[0:1MForward, 10:Overnight, 20:Tomorrow, 30:Spot]", rules.toString());
        PredicateCondition condition = (PredicateCondition) migrated.getRule("1MForward").getCondition();
        assertEquals("OR", condition.getMethod());
        assertEquals(2, condition.getOwnedConditions().size());
        Set<String> audits = new TreeSet<String>();
        for (Object audit : session.readAllObjects(SystemPropertyAuditC.class)) {
            SystemPropertyAuditC spa = (SystemPropertyAuditC) audit;
            if (spa.getType().equals("JNDIEntry")) {
                continue;   // those of the JMS configuration, where the monitor entry migration's test has written it
            }
            audits.add(spa.getType() + ":" + spa.getPropOrJndiName() + ":" + spa.getScope() + ":" + spa.getServerName() + ":"
                    + spa.getOwnerStatus() + ":" + spa.getOwnerNamespace() + ":" + spa.getVirtualServerType());
        }
        assertEquals("[SystemProperty:Idc.One:SERVER:galtaren1:A:MAIN:null, SystemProperty:Idc.Two:SERVER:galtaren1:A:MAIN:null, "
                + "VirtualServer:null:null:galtaren1:A:MAIN:FXIServer, VirtualServer:null:null:null:null:null:null]", audits.toString());
        Set<String> types = new TreeSet<String>();
        for (Object field : session.readAllObjects(RuleActionCustomFieldC.class)) {
            types.add(((RuleActionCustomFieldC) field).getKey() + ":" + ((RuleActionCustomFieldC) field).getObjectType());
        }
        assertEquals("[withValue:java.lang.String, withoutValue:null]", types.toString());
        assertEquals("[Migration completed: migrated 5 of a total of 5 entities, Migration completed: migrated 6 of a total of 6 entities]",
                counts.toString());
        Set<String> cptyTrades = new TreeSet<String>();
        for (Object found : session.readAllObjects(CptyTradeC.class)) {
            CptyTrade cptyTrade = (CptyTrade) found;
            cptyTrades.add(cptyTrade.getTrade().getTransactionID() + ":" + cptyTrade.getLegalEntity().getShortName() + ":"
                    + cptyTrade.getTradingParty().getShortName() + ":" + cptyTrade.isTaker() + ":" + cptyTrade.getOwningCptyRef());
        }
        assertEquals("[FXI1:BANKALE:MAINTP:false:B, FXI1:MAINLE:BANKATP:true:A, FXI2:BANKALE:MAINTP:false:B, FXI2:MAINLE:BANKATP:true:A]",
                cptyTrades.toString());
        List<String> refusal = new ArrayList<String>();
        for (ILoggingEvent event : again.list) {
            refusal.add(event.getFormattedMessage().trim());
        }
        assertTrue(refusal.toString(), refusal.contains("Cpty Trade Migration already done before"));
    }

    @Test
    public void auditMigrationFailsWhereABatchIsNotWritten() throws Exception {
        StarterData.beginAsTheStarterUser();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        JMSBrokerC broker = (JMSBrokerC) uow.registerObject(new JMSBrokerC());
        broker.setShortName("UNTYPEDBROKER");   // no server type: its audit's batch fails
        broker.setNamespace((Namespace) existing(uow, NamespaceC.class, "MAIN"));
        SystemPropertyAuditC audit = (SystemPropertyAuditC) uow.registerObject(new SystemPropertyAuditC());
        audit.setType("JMSBroker");
        audit.setJmsBroker(broker);
        uow.commit();

        IdcSessionManager.getInstance().setSessionContext(null);
        UpdateSystemPropertyAuditFromSystemPropertyTable migration = new UpdateSystemPropertyAuditFromSystemPropertyTable();
        migration.setPersistenceSession(PersistenceFactory.newSession());
        assertFalse(migration.load(null));
    }

    @Test
    public void cptyTradeMigrationFailsWhereOneOfItsBatchesIsNotWritten() throws Exception {
        StarterData.beginAsTheStarterUser();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        Organization main = (Organization) existing(uow, OrganizationC.class, "MAIN");
        FXSingleLeg trade = (FXSingleLeg) uow.registerObject(FXFactory.newFXSingleLeg());
        trade.setTransactionID("FXI3");
        trade.setNamespace(main.getNamespace());
        trade.setCounterpartyA(legalEntity(uow, "LONELE", main));   // no counterparty B: its batch fails
        trade.setTradeDate(DateTimeFactory.newDate());
        uow.commit();

        IdcSessionManager.getInstance().setSessionContext(null);
        CptyTradeMigrationC migration = new CptyTradeMigrationC();
        migration.setPersistenceSession(PersistenceFactory.newSession());
        boolean passed = migration.load(null);
        StarterData.beginAsTheStarterUser();
        uow = PersistenceFactory.newSession().acquireUnitOfWork();
        ((Entity) uow.registerObject(trade)).setStatus('I');   // out of the trades that the other tests migrate
        uow.commit();
        assertFalse(passed);
    }

    @Test
    public void migrationsOfTheJmsConfiguration() throws Exception {
        StarterData.beginAsTheStarterUser();
        JMSJNDIEntryXMLLoader.main(new String[] {"-standalone"});   // the database JMS configuration that they read
        VirtualServerStartupDBLoaderC.main(new String[0]);
        StarterData.beginAsTheStarterUser();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        Namespace namespace = (Namespace) existing(uow, NamespaceC.class, "MAIN");
        VirtualServerType mqSeries = (VirtualServerType) existing(uow, VirtualServerTypeC.class, "MQSeriesBroker");
        for (String name : new String[] {"MQ1", "MQ2"}) {
            JMSBrokerC broker = (JMSBrokerC) uow.registerObject(new JMSBrokerC());
            broker.setShortName(name);
            broker.setVirtualServerType(mqSeries);
            broker.setNamespace(namespace);
            for (String jndiName : new String[] {"OLD.MONITOR." + name, "QUEUE." + name}) {
                JNDIEntryC entry = (JNDIEntryC) uow.registerObject(new JNDIEntryC());
                entry.setJmsBroker(broker);
                entry.setJndiName(jndiName);
                entry.setJmsName(jndiName);
                entry.setMonitorEntry(jndiName.startsWith("OLD") ? "MQSeriesMonitor" : null);
                entry.setNamespace(namespace);
            }
        }
        VirtualServerC adaptor = (VirtualServerC) uow.registerObject(new VirtualServerC());
        adaptor.setShortName("adaptor1");
        adaptor.setVirtualServerType((VirtualServerType) existing(uow, VirtualServerTypeC.class, "OrderAdaptor"));
        adaptor.setNamespace(namespace);
        JMSBrokerC global = (JMSBrokerC) existing(uow, JMSBrokerC.class, "GlobalBroker");
        for (String jndiName : new String[] {"TOIS.MESSAGES.GRP1", "TOIS.RATES.GRP1", "TOIS.RATES.GRP2"}) {
            JNDIEntryC entry = (JNDIEntryC) uow.registerObject(new JNDIEntryC());
            entry.setJmsBroker(global);
            entry.setJndiName(jndiName);
            entry.setJmsName(jndiName);
            entry.setNamespace(namespace);
        }
        Organization main = (Organization) existing(uow, OrganizationC.class, "MAIN");
        for (String[] party : new String[][] {{"FIXTP1", "FIX"}, {"FIXTP2", "FIX"}, {"FIXTP3", "FinXML"}}) {
            TradingParty tp = (TradingParty) uow.registerObject(CounterpartyFactory.newTradingParty());
            tp.setShortName(party[0]);
            tp.setNamespace(namespace);
            tp.setOrganization(main);
            tp.setStpDownloadFormat(party[1]);
        }
        uow.commit();
        // as a server that starts after the rows were written: objects and organizations read anew
        PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();
        ReferenceDataCacheC.getInstance().loadOrganizations();
        Path groups = Files.createTempFile("groups", ".csv");
        Files.write(groups, "GroupName,BrokerName,BrokerUrl\nGRP1,GlobalBroker10,tcp://broker10:2506\nGRP2,GlobalBroker3,tcp://broker3:2506\n".getBytes());

        IdcSessionManager.getInstance().setSessionContext(null);
        JMSBrokerMonitorEntryMigrationC.main(new String[] {"-standalone", "-v", "ACME"});
        SingleQueuePerServerMigrationC.main(new String[] {"-standalone", "-v", "-test"});   // -test: no queues made on the broker
        GlobalBrokerSplitMigrationC.main(new String[] {"-standalone", "-v", "-f", groups.toString()});
        FIXSTPQueuesMigration.main(new String[] {"-standalone", "-v", "-test", "-broker", "GlobalBroker"});

        PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();
        Set<String> entries = new TreeSet<String>();
        for (Object found : QueryFactory.getQueryService().findAll(JNDIEntryC.class)) {
            JNDIEntryC entry = (JNDIEntryC) found;
            String broker = entry.getJmsBroker().getShortName();
            if (broker.startsWith("MQ") || entry.getJndiName().matches("(TOIS\\.|Integral_STP_).*") || broker.equals("GlobalBroker10")) {
                entries.add(entry.getJndiName() + ":" + entry.getJmsName() + ":" + broker + ":"
                        + (entry.getVirtualServer() == null ? null : entry.getVirtualServer().getShortName()));
            }
        }
        assertEquals("[Integral_STP_DOWNLOAD_FIX.MAIN.FIXTP1:Integral_STP_DOWNLOAD_FIX.MAIN.FIXTP1:GlobalBroker:GLOBALVS, "
                + "Integral_STP_DOWNLOAD_FIX.MAIN.FIXTP2:Integral_STP_DOWNLOAD_FIX.MAIN.FIXTP2:GlobalBroker:GLOBALVS, "
                + "MQSERIES.MONITOR.MQ1:MQSERIES.MONITOR.MQ1ACME:MQ1:GLOBALVS, MQSERIES.MONITOR.MQ2:MQSERIES.MONITOR.MQ2ACME:MQ2:GLOBALVS, "
                + "QUEUE.ISENTITYSERVICEMDB.GlobalBroker10:IS.EntityService:GlobalBroker10:galtaren1, "
                + "QUEUE.MQ1:QUEUE.MQ1:MQ1:null, QUEUE.MQ2:QUEUE.MQ2:MQ2:null, "
                + "TOIS.MESSAGES.GRP1:TOIS.MESSAGES.GRP1:GlobalBroker10:null, TOIS.RATES.GRP1:TOIS.RATES.GRP1:GlobalBroker10:null, "
                + "TOIS.RATES.GRP2:TOIS.RATES.GRP2:GlobalBroker:null, "
                + "TOIS.TRADES.adaptor1.GlobalBroker10:galtarenTOIS.TRADES.adaptor1:GlobalBroker10:adaptor1, "
                + "TOIS.TRADES.adaptor1:galtarenTOIS.TRADES.adaptor1:GlobalBroker:adaptor1, "
                + "TOIS.TRADES.galtaren1.GlobalBroker10:galtarenTOIS.TRADES.galtaren1:GlobalBroker10:galtaren1, "
                + "TOIS.TRADES.galtaren1:galtarenTOIS.TRADES.galtaren1:GlobalBroker:galtaren1]", entries.toString());
        Set<String> queues = new TreeSet<String>();
        for (Object party : QueryFactory.getQueryService().findAll(TradingPartyC.class)) {
            if (((TradingParty) party).getShortName().startsWith("FIX")) {
                queues.add(((TradingParty) party).getShortName() + ":" + ((TradingParty) party).getStpDownloadQueue());
            }
        }
        assertEquals("[FIXTP1:Integral_STP_DOWNLOAD_FIX.MAIN.FIXTP1, FIXTP2:Integral_STP_DOWNLOAD_FIX.MAIN.FIXTP2, FIXTP3:null]", queues.toString());
        JMSBrokerC split = (JMSBrokerC) QueryFactory.getQueryService().find(JMSBrokerC.class, "GlobalBroker10");
        assertEquals("GlobalBroker10TopicServer", split.getTopicConnectionFactory_jndiName());
    }

    @Test
    public void traianaMigrationKeepsTheLongNameOfTheTradingParty() throws Exception {
        StarterData.beginAsTheStarterUser();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        Organization main = (Organization) existing(uow, OrganizationC.class, "MAIN");
        TradingParty tp = (TradingParty) uow.registerObject(CounterpartyFactory.newTradingParty());
        tp.setShortName("LONGTP");
        tp.setLongName("Long Name Bank");
        tp.setNamespace(main.getNamespace());
        tp.setOrganization(main);
        tp.setStpDownloadQueue("RTNS.Q9");
        tp.setStpDownloadFormat("FinXML");
        uow.commit();
        PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();
        ReferenceDataCacheC.getInstance().loadOrganizations();
        System.setProperty("Traiana.RTNS.Queues", "rtns.q9");

        IdcSessionManager.getInstance().setSessionContext(null);
        TraianaRTNSFinxml51v25MigrationC.main(new String[] {"-standalone", "-v"});

        TradingParty migrated = (TradingParty) readBack(TradingPartyC.class, "LONGTP");
        assertEquals("FinXML51v25:Long Name Bank", migrated.getStpDownloadFormat() + ":" + migrated.getLongName());
    }

    @Test
    public void creditLimitMigrationRemovesTheDuplicateUtilizationsOfARule() throws Exception {
        StarterData.beginAsTheStarterUser();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        Namespace namespace = (Namespace) existing(uow, NamespaceC.class, "MAIN");
        double[][] usedByRule = {{100, 200}, {1100, 1200}};   // the rule's own: 200, 1100
        for (double[] used : usedByRule) {
            SingleCreditLimitRuleC rule = (SingleCreditLimitRuleC) uow.registerObject(new SingleCreditLimitRuleC());
            rule.setNamespace(namespace);
            for (double amount : used) {
                CreditUtilizationC utilization = (CreditUtilizationC) uow.registerObject(new CreditUtilizationC());
                utilization.setCreditLimitRule(rule);
                utilization.setUsedAmount(amount);
                utilization.setNamespace(namespace);
                if (amount == 200 || amount == 1100) {
                    rule.setCreditUtilization(utilization);
                }
            }
        }
        uow.commit();

        IdcSessionManager.getInstance().setSessionContext(null);
        CreditLimitMigrationC.main(new String[] {"-standalone", "-v"});

        ReadAllQuery utilizations = new ReadAllQuery(CreditUtilizationC.class);
        utilizations.refreshIdentityMapResult();
        Set<Double> kept = new TreeSet<Double>();
        for (Object utilization : (List) PersistenceFactory.newSession().executeQuery(utilizations)) {
            kept.add(((CreditUtilizationC) utilization).getUsedAmount());
        }
        assertEquals("[200.0, 1100.0]", kept.toString());
    }

    @Test
    public void holidayDateRuleMigrationTurnsTheRulesOfOneDayIntoHolidays() throws Exception {
        StarterData.beginAsTheStarterUser();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        HolidayDateRuleCalendar calendar = (HolidayDateRuleCalendar) uow.registerObject(DateGenerationFactory.newHolidayDateRuleCalendar());
        calendar.setShortName("HOLCAL");
        calendar.setNamespace((Namespace) existing(uow, NamespaceC.class, "MAIN"));
        // a rule of one day (kept when shared) becomes a holiday; one of several years stays a rule
        Object[][] rules = {{"JUL4_2005", 7, 4, 2005, 2005, false}, {"DEC26_2006", 12, 26, 2006, 2006, true}, {"JUL4", 7, 4, 2005, 2010, false}};
        for (Object[] rule : rules) {
            DayInMonthDateRule day = DateGenerationFactory.newDayInMonthDateRule(Arrays.asList(rule[1]), (Integer) rule[2],
                    DateGenerationFactory.newSimpleIntervalYearRule((Integer) rule[3], (Integer) rule[4], true), false);
            HolidayDateRule holidayRule = (HolidayDateRule) uow.registerObject(DateGenerationFactory.newHolidayDateRule(day));
            holidayRule.setShortName((String) rule[0]);
            holidayRule.setLongName("Holiday " + rule[0]);
            ((HolidayDateRuleC) holidayRule).setShared((Boolean) rule[5]);
            holidayRule.setHolidayCalendar(calendar);
            uow.registerObject(day);
        }
        uow.commit();
        PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();

        IdcSessionManager.getInstance().setSessionContext(null);
        HolidayDateRuleMigrationC.main(new String[] {"-standalone", "-v"});

        Session session = PersistenceFactory.newSession();
        session.getIdentityMapAccessor().initializeAllIdentityMaps();
        Set<String> holidays = new TreeSet<String>();
        HolidayCalendarC migrated = (HolidayCalendarC) session.readObject(HolidayCalendarC.class, new ExpressionBuilder().get("shortName").equal("HOLCAL"));
        for (Object found : migrated.getHolidays()) {
            IdcDate date = ((Holiday) found).getDate();
            holidays.add(date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth() + ":" + ((Holiday) found).getName()
                    + ":" + ((Holiday) found).getHolidayCalendar().getShortName());
        }
        assertEquals("[2005-7-4:Holiday JUL4_2005:HOLCAL, 2006-12-26:Holiday DEC26_2006:HOLCAL]", holidays.toString());
        Set<String> left = new TreeSet<String>();
        for (Object rule : session.readAllObjects(HolidayDateRuleC.class)) {
            ExplicitDateRule day = ((HolidayDateRule) rule).getUnderlyingDateRule();
            left.add(((HolidayDateRule) rule).getShortName() + ":" + ((FixedDateRule) day).getMonths() + ":" + day.getYearRule().getIntervalBegin()
                    + "-" + day.getYearRule().getIntervalEnd());
        }
        assertEquals("[DEC26_2006:[12]:2006-2006, JUL4:[7]:2005-2010]", left.toString());
    }

    private static LegalEntity legalEntity(UnitOfWork uow, String name, Organization org) {
        LegalEntity entity = (LegalEntity) uow.registerObject(CounterpartyFactory.newLegalEntity());
        entity.setShortName(name);
        entity.setOrganization(org);
        entity.setNamespace(org.getNamespace());
        return entity;
    }

    private static void tradingParty(UnitOfWork uow, String name, Organization org, LegalEntity entity) {
        TradingParty tp = (TradingParty) uow.registerObject(CounterpartyFactory.newTradingParty());
        tp.setShortName(name);
        tp.setOrganization(org);
        tp.setLegalEntity(entity);
        tp.setNamespace(org.getNamespace());
    }

    /**
     * The tests clear the identity maps (as a server that starts after the rows were written): an
     * existing row is read into the unit of work rather than registered from another read.
     */
    static Entity existing(UnitOfWork uow, Class entityClass, String shortName) {
        return (Entity) uow.readObject(entityClass, new ExpressionBuilder().get("shortName").equal(shortName));
    }

    private static String digestOf(String userName) throws Exception {
        return ((UserC) readBack(UserC.class, userName)).getDigest();
    }

    private static Entity readBack(Class entityClass, String shortName) throws Exception {
        ReadObjectQuery query = new ReadObjectQuery(entityClass, new ExpressionBuilder().get("shortName").equal(shortName));
        query.refreshIdentityMapResult();
        return (Entity) PersistenceFactory.newSession().executeQuery(query);
    }
}
