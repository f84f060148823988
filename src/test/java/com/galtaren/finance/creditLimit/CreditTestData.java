package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminService;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminServiceFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.startup.CreditLimitStartupC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataElementC;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.test.util.DealingTestUtilC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ServerSession;

/**
 * The credit tests' data, made behind the licence check: the starter package, then a package of
 * the credit reference data (workflow states, limit classifications, netting calculators, the
 * roll-time business center, the standard quote convention, a market data set with USD/JPY at 150
 * and EUR/USD at 1.1) and of a credit provider FI1 with its counterparties FI2 and FI3, loaded by
 * the package loader; the
 * credit startup task runs, and FI1 is set up as a credit provider with a relationship to each
 * counterparty and limits of 1,000,000 USD (gross notional and daily) through the credit admin
 * service, as the user Integral.
 */
public class CreditTestData {

    static final String[][] PACKAGE = {
        {"Namespace", "ShortName,LongName,Description",
            "FI1,FI1,Credit provider", "FI2,FI2,Counterparty", "FI3,FI3,Counterparty"},
        {"State", "ShortName,LongName,Description",
            "Approved,Approved,Approved", "Initial,Initial,Credit initial", "CSCheckSucceeded,Check succeeded,Credit checked",
            "CSFailed,Failed,Credit failed", "CSReserved,Reserved,Credit reserved", "CSUsed,Used,Credit used",
            "CSUndone,Undone,Credit undone", "CSOverridden,Overridden,Credit overridden"},
        {"CreditLimitClassification", "ShortName,LongName,Description",
            "GROSSNOTIONAL,Gross notional,Aggregate limit", "DAILYSETTLEMENT,Daily settlement,Daily limit"},
        {"Calculator", "ShortName,LongName,Description,Class",
            "AggregateGrossSettlement,Aggregate gross,Aggregate gross settlement,com.galtaren.finance.creditLimit.AggregateLimitCreditUtilizationCalculatorC",
            "DailyGrossSettlement,Daily gross,Daily gross settlement,com.galtaren.finance.creditLimit.DailySettlementLimitCreditUtilizationCalculatorC",
            "AggregateNetReceivable,Aggregate net,Aggregate net receivable,com.galtaren.finance.creditLimit.AggregateLimitCreditUtilizationCalculatorC",
            "DailyNetReceivable,Daily net,Daily net receivable,com.galtaren.finance.creditLimit.DailySettlementLimitCreditUtilizationCalculatorC",
            "AggregateNetSettlement,Net open position,Aggregate net settlement,com.galtaren.finance.creditLimit.NetOpenPositionCreditUtilizationCalculatorC",
            "AggregateNetPRSettlement,Net PR,Aggregate net PR settlement,com.galtaren.finance.creditLimit.AggregateNetPRSettlementCreditUtilizationCalculatorC"},
        {"BusinessCenter", "ShortName,LongName,Description,ReportingCurrency,LocalCurrency,TimeZone,RollTime",
            "NYC,New York,New York,USD,USD,America/New_York,17:00:00 EST",
            "ROLLTIME,Roll time,Where the trade date rolls,USD,USD,America/New_York,17:00:00 EST"},
        {"Organization", "ShortName,LongName,Description,Namespace",
            "FI1,FI1,Credit provider,FI1", "FI2,FI2,Counterparty,FI2", "FI3,FI3,Counterparty,FI3"},
        {"LegalEntity", "ShortName,LongName,Description,Namespace,Organization,BusinessCenter",
            "FI1-LE1,FI1 LE,Legal entity,FI1,FI1,NYC", "FI2-LE1,FI2 LE,Legal entity,FI2,FI2,NYC",
            "FI3-LE1,FI3 LE,Legal entity,FI3,FI3,NYC"},
        {"TradingParty", "ShortName,LongName,Description,Namespace,Organization,CptyOrganization",
            "FI2-LE1,FI2 LE,Counterparty,FI1,FI1,FI2", "FI3-LE1,FI3 LE,Counterparty,FI1,FI1,FI3"},
    };

    public static final double LIMIT = 1000000;

    public static Organization provider;
    public static TradingParty fi2;
    public static TradingParty fi3;
    private static FXRateConvention convention;

    /**
     * Loads the data and sets FI1 up as a credit provider; the session context of the thread is the
     * user Integral's.
     */
    public static void load() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        ServerSession session = PersistenceTestSupport.beginBehindLicenceCheck();
        load(PACKAGE);
        // read afresh, as a server that starts on this data does
        session.getIdentityMapAccessor().initializeAllIdentityMaps();
        // reference data read-only in every unit of work, as the reference data read-only policy
        // of the cache policy makes it on a server
        for (Class referenceData : new Class[] {NamespaceC.class, CurrencyC.class, FXRateConventionC.class, FXRateBasisC.class}) {
            session.getProject().addDefaultReadOnlyClass(referenceData);
        }
        // the standard quote convention, written with its rate bases, and the market data set that
        // quotes on them: spot USD/JPY at 150, EUR/USD at 1.1
        NamespaceC main = (NamespaceC) QueryFactory.getQueryService().find(NamespaceC.class, "MAIN");
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        uow.removeReadOnlyClass(FXRateConventionC.class);
        uow.removeReadOnlyClass(FXRateBasisC.class);
        convention = FXFactory.newFXRateConvention();
        convention.setShortName("STDQOTCNV");
        convention.setNamespace(main);
        for (String pair : new String[] {"USD/JPY", "EUR/USD"}) {
            FXRateBasis basis = FXFactory.newFXRateBasis();
            basis.setBaseCurrency(CurrencyFactory.getCurrency(pair.substring(0, 3)));
            basis.setVariableCurrency(CurrencyFactory.getCurrency(pair.substring(4)));
            basis.setNamespace(main);
            convention.getFXRateBasis().add(basis);
        }
        uow.registerObject(convention);
        uow.commit();
        uow = PersistenceFactory.newSession().acquireUnitOfWork();
        FXMarketDataSet mds = (FXMarketDataSet) uow.registerObject(new FXMarketDataSetC());
        mds.setShortName("MainMDS");
        mds.setNamespace(main);
        for (String pair : new String[] {"USD/JPY", "EUR/USD"}) {
            FXRate rate = FXFactory.newFXRate(CurrencyFactory.getCurrency(pair.substring(0, 3)),
                    CurrencyFactory.getCurrency(pair.substring(4)), convention);
            rate.setSpotRate(pair.startsWith("USD") ? 150 : 1.1);
            FXPrice price = new FXPriceC();
            price.setMidFXRate(rate);
            FXMarketDataElement element = new FXMarketDataElementC();
            element.setShortName(pair.replace("/", "") + "Spot");
            element.setTenor(Tenor.SPOT_TENOR);
            element.setEffectiveDateTime(DateTimeFactory.newDateTime());
            element.setFXPrice(price);
            mds.getMarketDataElements().add(element);
        }
        uow.commit();

        QueryService queries = QueryFactory.getQueryService();
        User integral = (User) queries.find(UserC.class, "Integral");
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(integral));
        new CreditLimitStartupC().startup("SystemStartup", new Hashtable());
        provider = (Organization) queries.find(OrganizationC.class, "FI1");
        // each organization deals through its legal entity
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
        for (String name : new String[] {"FI1", "FI2", "FI3"}) {
            Organization registered = (Organization) tx.getUOW().registerObject(queries.find(OrganizationC.class, name));
            registered.setDefaultDealingEntity((LegalEntity) registered.getLegalEntities().iterator().next());
        }
        tx.commit();

        // the credit types a provider supports, as the server's settings give them
        ((IdcMBeanC) CreditConfigurationFactory.getCreditConfigurationMBean())
                .setProperty("IDC.SUPPORTED.CREDIT.TYPES", "GROSSNOTIONAL,DAILYSETTLEMENT", ConfigurationProperty.DYNAMIC_SCOPE, null);
        CreditLimitAdminService admin = CreditLimitAdminServiceFactory.getCreditLimitAdminService();
        admin.setupCreditProvider(provider, (MarketDataSet) queries.find(FXMarketDataSetC.class, "MainMDS"));
        fi2 = (TradingParty) queries.find(TradingPartyC.class, "FI2-LE1");
        fi3 = (TradingParty) queries.find(TradingPartyC.class, "FI3-LE1");
        admin.establishCreditRelationship(provider, fi2);
        admin.establishCreditRelationship(provider, fi3);
        Currency usd = CurrencyFactory.getCurrency("USD");
        admin.setCreditLimit(provider, fi2, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, LIMIT, usd);
        admin.setCreditLimit(provider, fi3, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, LIMIT, usd);
        admin.setCreditLimit(provider, fi2, CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION, LIMIT, usd);
        admin.setCreditLimit(provider, fi3, CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION, LIMIT, usd);
    }

    /**
     * Writes the data files and their manifest in a folder and loads it with the package loader.
     */
    public static void load(String[][] dataFiles) throws Exception {
        Path folder = Files.createTempDirectory("credit");
        StringBuilder manifest = new StringBuilder();
        for (String[] file : dataFiles) {
            manifest.append(file[0]).append('\n');
            StringBuilder rows = new StringBuilder();
            for (int i = 1; i < file.length; i++) {
                rows.append(file[i]).append('\n');
            }
            Files.write(folder.resolve(file[0] + ".csv"), rows.toString().getBytes("UTF-8"));
        }
        Files.write(folder.resolve("manifest.txt"), manifest.toString().getBytes("UTF-8"));
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString()});
    }

    /**
     * A USD/JPY trade of FI1's default legal entity with a counterparty, of a USD amount at 150,
     * value date in two days, quoted in the standard convention.
     */
    public static FXSingleLeg trade(double usdAmount, TradingParty counterparty) throws Exception {
        return trade(usdAmount, "USD/JPY", 150, counterparty);
    }

    /**
     * The same, of an amount of the pair's base currency at the rate.
     */
    public static FXSingleLeg trade(double amount, String currencyPair, double rate, TradingParty counterparty) throws Exception {
        FXSingleLeg trade = DealingTestUtilC.createTestSingleLegTrade(amount, true, true, true, currencyPair,
                provider, counterparty, rate, DateTimeFactory.newDate().addDays(2));
        trade.getFXLeg().getFXPayment().getFXRate().setFXRateConvention(convention);
        return trade;
    }

    /** A credit workflow's successful result for the counterparty, its transaction message holding the one event. */
    public static CreditWorkflowMessage resultWith(CreditUtilizationEvent cue, TradingParty counterparty) {
        CreditWorkflowMessage cwm = CreditLimitFactory.newCreditWorkflowMessage();
        cwm.setStatus(MessageStatus.SUCCESS);
        cwm.setTradingParty(counterparty);
        CreditTransactionMessage ctm = new CreditTransactionMessageC();
        ctm.setStatus(MessageStatus.SUCCESS);
        ctm.addCreditUtilizationEvent(cue);
        cwm.setTransactionMessage(ctm);
        return cwm;
    }
}
