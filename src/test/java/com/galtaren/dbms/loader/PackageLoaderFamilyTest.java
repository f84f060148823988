package com.galtaren.dbms.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterClassification;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.BookClassification;
import com.galtaren.finance.counterparty.CounterpartyClassification;
import com.galtaren.finance.counterparty.CounterpartyGroup;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.PartyCreditRatingC;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditRating.CreditRatingLevel;
import com.galtaren.finance.creditRating.Industry;
import com.galtaren.finance.currency.CurrencyGroup;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.HolidayDateRuleC;
import com.galtaren.finance.dayCount.Thirty360DayCountC;
import com.galtaren.finance.dealing.QuoteClassification;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.financialEvent.FinancialEventClassification;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.portfolio.Portfolio;
import com.galtaren.finance.price.spread.PriceSpreadClassification;
import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.riskFactor.RiskFactorClassification;
import com.galtaren.finance.settlement.PaymentSystem;
import com.galtaren.finance.statisticalData.StatisticalDataMapClassification;
import com.galtaren.finance.statisticalData.StatisticalDataSet;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.finance.trade.TradeStatus;
import com.galtaren.naturalLanguage.NaturalLanguage;
import com.galtaren.persistence.ExternalSystemIdC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.NamespaceGroup;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.rule.RuleConditionClassification;
import com.galtaren.rule.RuleSetClassification;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.property.SystemPropertyMetaDataC;
import com.galtaren.transport.multicast.MulticastPortC;
import com.galtaren.user.ContactClassification;
import com.galtaren.user.LegalAgreement;
import com.galtaren.user.OrganizationContact;
import com.galtaren.user.OrganizationRelationshipC;
import com.galtaren.user.OrganizationRelationshipClassification;
import com.galtaren.user.StructuredComment;
import com.galtaren.user.User;
import com.galtaren.user.UserClassification;
import com.galtaren.user.UserGroup;
import com.galtaren.user.UserRole;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowStateClassification;
import com.galtaren.workgroup.WorkGroup;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The CSV loaders as a family, behind the licence check: one package (its manifest and a file for
 * each loader, with rows made for it) is loaded through the package loader on top of the starter
 * package (a second data root); each loader resolves the names its rows give against what the
 * starter package or an earlier file wrote, and the rows are read back through the query service.
 */
public class PackageLoaderFamilyTest {

    /** The package's files in manifest order: a name alone is the starter package's file (the second data root). */
    private static final String[][] PACKAGE = {
        {"Namespace"}, {"VirtualServerType"}, {"VirtualServer"},
        {"Organization", "ShortName,LongName,Description", "MAIN,Main,The organization of the server's own users", "BANK2,Bank Two,A bank"},
        {"User"}, {"Currency"},
        {"CreditRatingAgency", "ShortName,LongName,Description", "SP,Standard and Poors,Agency", "MDY,Moodys,Agency"},
        {"CreditRatingLevel", "ShortName,LongName,RatingAgency,RatingString,SortOrder", "SP-AAA,AAA,SP,AAA,1",
                "SP-AA,AA,SP,AA,2", "MDY-Aaa,Aaa,MDY,Aaa,1"},
        {"IndustryGroup", "ShortName,LongName,RatingAgency", "FIN,Financials,SP", "ENE,Energy,MDY"},
        {"Industry", "ShortName,LongName,IndGroup", "BANK,Banks,FIN", "OIL,Oil and gas,ENE"},
        {"UserPermission", "ShortName,LongName", "TRADE,Trade", "VIEW,View"},
        {"UserRole", "ShortName,LongName,UserPermissions", "TRADER,Trader,TRADE", ",,VIEW", "VIEWER,Viewer,VIEW"},
        {"UserGroup", "ShortName,LongName,Classification,UserRole", "TRADERS,Traders,,TRADER", "VIEWERS,Viewers,,VIEWER"},
        {"TradeStatus", "ShortName,LongName", "NEW,New", "DONE,Done"},
        {"DayCount", "ShortName,LongName", "Act/360,Actual 360", "30/360,Thirty 360"},
        {"CurrencyGroup", "ShortName,LongName,Included Currency", "MAJORS,Majors,USD", ",,EUR", ",,GBP", "G2,G2,USD", ",,EUR"},
        {"HolidayCalendar", "ShortName,LongName,Saturday,Sunday", "NYC,New York,FALSE,FALSE", "LON,London,FALSE,TRUE"},
        {"BusinessCenter", "ShortName,LongName,Organization,ReportingCurrency,LocalCurrency,HolidayCalendar1,HolidayCalendar2,TimeZone,RollTime",
                "NY,New York,MAIN,USD,USD,NYC,,America/New_York,17:00:00 EST", "LN,London,MAIN,USD,GBP,LON,NYC,Europe/London,17:00:00 GMT"},
        {"LegalEntity", "ShortName,LongName,Organization,BusinessCenter,Country", "MAINNY,Main NY,MAIN,NY,US", "MAINLN,Main London,MAIN,LN,GB"},
        {"WorkGroup", "ShortName,LongName,Organization,BusinessCenter", "DESK1,Desk 1,MAIN,NY", "DESK2,Desk 2,MAIN,LN"},
        {"SystemProperty", "ShortName,Value,Scope,VirtualServer,ServerGroup", "Idc.Family.Global,1,GLOBAL,,",
                "Idc.Family.Local,two,LOCAL,galtaren1,"},
        {"TradingParty", "ShortName,LongName,Organization", "TP1,Party one,MAIN", "TP2,Party two,MAIN"},
        {"ExternalSystem", "ShortName,LongName,Namespace", "SWIFT,Swift,MAIN", "BLOOMBERG,Bloomberg,MAIN"},
        {"CounterpartyGroup", "ShortName,LongName,Organization,Namespace,Counterparty", "GRP1,Group one,MAIN,MAIN,TP1", ",,,,TP2",
                "GRP2,Group two,MAIN,MAIN,TP2"},
        {"OrganizationRelationship", "Organization,RelatedOrganization", "MAIN,BANK2", "BANK2,MAIN"},
        {"PartyCreditRating", "Cpty,RatingLevel,IndGroup,Industry,Country", "TP1,SP-AA,FIN,BANK,US", "TP2,MDY-Aaa,ENE,OIL,GB"},
        {"ExternalSystemId", "ShortName,ExternalSystem,ClassName,Value,Namespace",
                "TP1,SWIFT,com.galtaren.finance.counterparty.TradingPartyC,SWIFTTP1,MAIN", "TP2,BLOOMBERG,com.galtaren.finance.counterparty.TradingPartyC,BBTP2,MAIN"},
        {"OrganizationContact", "ShortName,LongName,Organization,FirstName,Email", "OPS,Operations,MAIN,Ann,ops@main.example",
                "DESKC,Desk,BANK2,Bob,desk@bank2.example"},
        {"UserContact", "ShortName,User,FirstName,Email", "INTC1,Integral,Ida,ida@main.example", "INTC2,Integral,Ian,ian@main.example"},
        {"SystemPropertyMetaData", "ShortName,Default,ValidValues,ServerType,RequiresRestart", "Idc.Meta.One,1,1|2,FXIServer,true",
                "Idc.Meta.Two,a,,,false"},
        {"MulticastPort", "LogicalName,Port", "RATES,30001", "TRADES,30002"},
        {"HolidayDateRule", "ShortName,LongName,HolidayCalendar,Day,Month,SatRoll,SunRoll", "NYNY,New Year,NYC,1,1,F,F",
                "NYXM,Christmas,NYC,25,12,F,F"},
    };

    /** Loaders of named reference data that need no more than names: each writes two rows of its entity. */
    private static final Class[] NAMED = {BookClassification.class, BusinessCenterClassification.class, ContactClassification.class,
        CounterpartyClassification.class, CreditLimitClassification.class, FinancialEventClassification.class,
        InterestRateIndexClassification.class, OrganizationRelationshipClassification.class, PriceSpreadClassification.class,
        PricingClassification.class, QuoteClassification.class, RequestClassification.class, RiskFactorClassification.class,
        RuleConditionClassification.class, RuleSetClassification.class, StatisticalDataMapClassification.class,
        TradeLegClassification.class, UserClassification.class, WorkflowStateClassification.class, PaymentSystem.class,
        NamespaceGroup.class, TradeClassification.class, Portfolio.class, NaturalLanguage.class, State.class, FXRateConvention.class,
        StatisticalDataSet.class, Book.class, CurrencyPairGroup.class, LegalAgreement.class};

    private static QueryService queries;

    @BeforeClass
    public static void loadThePackage() throws Exception {
        PersistenceTestSupport.beginBehindLicenceCheck();
        Path folder = Files.createTempDirectory("family");
        StringBuilder manifest = new StringBuilder();
        for (String[] file : PACKAGE) {
            manifest.append(file[0]).append('\n');
            if (file.length == 1) {
                continue;
            }
            StringBuilder rows = new StringBuilder();
            for (int i = 1; i < file.length; i++) {
                rows.append(file[i]).append('\n');
            }
            Files.write(folder.resolve(file[0] + ".csv"), rows.toString().getBytes());
        }
        for (Class named : NAMED) {
            String file = named.getSimpleName();
            manifest.append(file).append('\n');
            Files.write(folder.resolve(file + ".csv"), ("ShortName,LongName\n" + file + "1," + file + " one\n" + file + "2," + file + " two\n").getBytes());
        }
        Files.write(folder.resolve("manifest.txt"), manifest.toString().getBytes());
        String starter = new File(PackageLoaderFamilyTest.class.getResource("starter/manifest.txt").toURI()).getParent();
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString(), "-d", starter});
        queries = QueryFactory.getQueryService();
    }

    @Test
    public void eachLoaderWritesItsRowsWithTheReferencesTheyName() throws Exception {
        assertEquals("SP", ((CreditRatingLevel) queries.find(CreditRatingLevel.class, "SP-AA")).getCreditRatingAgency().getShortName());
        assertEquals(3, queries.findAll(CreditRatingLevel.class).size());
        assertEquals("ENE", ((Industry) queries.find(Industry.class, "OIL")).getIndustryGroup().getShortName());
        assertEquals(2, ((UserRole) queries.find(UserRole.class, "TRADER")).getUserPermissions().size());
        assertEquals("VIEWER", shortNames(((UserGroup) queries.find(UserGroup.class, "VIEWERS")).getUserRoles()).get(0));
        assertEquals(2, queries.findAll(TradeStatus.class).size());
        assertEquals("Thirty 360", ((NamedEntity) queries.find(Thirty360DayCountC.class, "30/360")).getLongName());
        assertEquals(3, ((CurrencyGroup) queries.find(CurrencyGroup.class, "MAJORS")).getIncludedCurrencies().size());
        assertEquals("London", ((HolidayCalendar) queries.find(HolidayCalendar.class, "LON")).getLongName());
        BusinessCenter london = (BusinessCenter) queries.find(BusinessCenter.class, "LN");
        assertEquals("MAIN", london.getOrganization().getShortName());
        assertEquals("GBP", london.getLocalCurrency().getShortName());
        assertEquals("LN", ((LegalEntity) queries.find(LegalEntity.class, "MAINLN")).getBusinessCenter().getShortName());
        assertEquals("NY", ((WorkGroup) queries.find(WorkGroup.class, "DESK1")).getBusinessCenter().getShortName());
        SystemPropertyC local = (SystemPropertyC) queries.find(SystemPropertyC.class, "Idc.Family.Local");
        assertEquals("galtaren1", local.getVirtualServer().getShortName());
        assertEquals("GLOBALVS", ((SystemPropertyC) queries.find(SystemPropertyC.class, "Idc.Family.Global")).getVirtualServer().getShortName());
    }

    @Test
    public void theLoadersOfLinkedRowsResolveTheNamesTheyGive() throws Exception {
        assertEquals(2, ((CounterpartyGroup) queries.find(CounterpartyGroup.class, "GRP1")).getCounterparties().size());
        List<String> related = new ArrayList<String>();
        for (Object relationship : queries.findAll(OrganizationRelationshipC.class)) {
            OrganizationRelationshipC link = (OrganizationRelationshipC) relationship;
            related.add(((NamedEntity) link.getOwner()).getShortName() + '>' + link.getRelatedOrganization().getShortName());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("MAIN>BANK2", "BANK2>MAIN")), new TreeSet<String>(related));
        List<String> ratings = new ArrayList<String>();
        for (Object rating : queries.findAll(PartyCreditRatingC.class)) {
            PartyCreditRatingC party = (PartyCreditRatingC) rating;
            ratings.add(party.getCreditRatingLevel().getShortName() + ':' + party.getIndustry().getShortName() + ':' + party.getCountry());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("SP-AA:BANK:US", "MDY-Aaa:OIL:GB")), new TreeSet<String>(ratings));
        List<String> ids = new ArrayList<String>();
        for (Object id : queries.findAll(ExternalSystemIdC.class)) {
            ids.add(((ExternalSystemIdC) id).getExternalSystem().getShortName() + ':' + ((ExternalSystemIdC) id).getName());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("SWIFT:SWIFTTP1", "BLOOMBERG:BBTP2")), new TreeSet<String>(ids));
        assertEquals("BANK2", ((OrganizationContact) queries.find(OrganizationContact.class, "DESKC")).getOrganization().getShortName());
        assertEquals("INTC2", ((User) queries.find(User.class, "Integral")).getContact().getShortName());
        assertEquals("1|2", ((SystemPropertyMetaDataC) queries.find(SystemPropertyMetaDataC.class, "Idc.Meta.One")).getValidValues());
        List<String> ports = new ArrayList<String>();
        for (Object port : queries.findAll(MulticastPortC.class)) {
            ports.add(((MulticastPortC) port).getLogicalPortName() + ':' + ((MulticastPortC) port).getPort());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("RATES:30001", "TRADES:30002")), new TreeSet<String>(ports));
        assertEquals("NYC", ((NamedEntity) ((HolidayDateRuleC) queries.find(HolidayDateRuleC.class, "NYXM")).getHolidayCalendar()).getShortName());
    }

    @Test
    public void eachNamedReferenceLoaderWritesBothRows() throws Exception {
        for (Class named : NAMED) {
            String file = named.getSimpleName();
            assertEquals(file + " two", ((NamedEntity) queries.find(named, file + "2")).getLongName());
            assertEquals(file + " one", ((NamedEntity) queries.find(named, file + "1")).getLongName());
        }
    }

    @Test
    public void aRowNamingAnUnknownOrganizationIsReportedByItsNumberAndNotWritten() throws Exception {
        Path file = Files.createTempFile("StructuredComment", ".csv");
        Files.write(file, ("ShortName,LongName,Organization,SortOrder\nLATE,Late booking,MAIN,1\n"
                + "LOST,Lost,NOSUCHORG,2\nAMEND,Amended,MAIN,3\n").getBytes());
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        Logger loadersLog = (Logger) LoggerFactory.getLogger("com.galtaren.dbms.loader");
        loadersLog.addAppender(logged);
        try {
            StructuredCommentLoaderC.main(new String[] {"-standalone", "-v", "-f", file.toString()});
        } finally {
            loadersLog.detachAppender(logged);
        }

        List<String> messages = new ArrayList<String>();
        for (ILoggingEvent event : logged.list) {
            messages.add(event.getFormattedMessage().trim().split("\n")[0]);
        }
        assertTrue(messages.toString(), messages.contains("organization name not specified. LOST"));
        assertTrue(messages.toString(), messages.contains("error instantiating object from input line #1"));
        assertEquals("Amended", ((StructuredComment) queries.find(StructuredComment.class, "AMEND")).getLongName());
        assertEquals("MAIN", ((StructuredComment) queries.find(StructuredComment.class, "LATE")).getOrganization().getShortName());
        try {
            queries.find(StructuredComment.class, "LOST");
            fail("the rejected row was written");
        } catch (IdcNoSuchObjectException expected) {
            // not written
        }
    }

    private static List<String> shortNames(Iterable entities) {
        List<String> names = new ArrayList<String>();
        for (Object entity : entities) {
            names.add(((NamedEntity) entity).getShortName());
        }
        return names;
    }
}
