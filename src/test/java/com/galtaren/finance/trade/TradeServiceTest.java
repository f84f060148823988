package com.galtaren.finance.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.DealingTestData;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.trade.facade.StateFacadeRegistrationC;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.finance.trade.query.tradeFolder.TradesQueryC;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.message.query.QueryCriteria;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.message.query.QueryParameter;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;

import java.sql.Time;
import java.util.Collection;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trade service that TradeServiceFactory hands out, behind the licence check: an FX trade between
 * a legal entity of MAIN and a trading party of MAIN for FI1's legal entity, created in a transaction
 * of the session's user, is written in the created state with its rate, and read back; the rules
 * that refuse cancelling it and the done-trades query's parameters.
 */
public class TradeServiceTest {

    /**
     * Set once in writeParties and shared by every test, so each test writes its trade under its
     * own transaction id (FXI100, FXI200, FXI300).
     */
    private static User user;
    private static LegalEntity le;
    private static TradingParty tp;
    private static TradeClassification spot;
    private static Currency eur;
    private static Currency usd;
    private static FXRateBasis eurUsd;
    private static RequestClassification esp;

    @BeforeClass
    public static void writeParties() throws Exception {
        // The starter data must be in place before MAIN and the Integral user can be found.
        DealingTestData.beginWithStarterData();
        QueryService queries = QueryFactory.getQueryService();
        Organization main = (Organization) queries.find(OrganizationC.class, "MAIN");
        user = (User) queries.find(UserC.class, "Integral");
        Organization fi1 = UserFactory.newOrganization();
        fi1.setShortName("FI1");
        LegalEntity fi1Le = CounterpartyFactory.newLegalEntity();
        fi1Le.setShortName("FI1LE");
        fi1Le.setOrganization(fi1);
        le = CounterpartyFactory.newLegalEntity();
        le.setShortName("MAINLE");
        le.setOrganization(main);
        tp = CounterpartyFactory.newTradingParty();
        tp.setShortName("FI1TP");
        tp.setOrganization(main);
        tp.setLegalEntity(fi1Le);
        // The created state is database data, so the state is written with the parties for the
        // state checks below.
        State created = WorkflowFactory.newState();
        created.setShortName("TSINIT");
        BusinessCenter rollTime = BusinessCenterFactory.newBusinessCenter();
        rollTime.setShortName("ROLLTIME");
        // Rolls at 17:00.
        rollTime.setRollTime(Time.valueOf("17:00:00"));
        spot = TradeFactory.newTradeClassification();
        spot.setShortName("FXSPOT");
        // as the server's start does: the currencies into the reference data cache, the trade state facade registered
        ReferenceDataCacheC.getInstance().loadCurrencies();
        new StateFacadeRegistrationC().startup("SystemStartup", null);
        eur = (Currency) queries.find(CurrencyC.class, "EUR");
        usd = (Currency) queries.find(CurrencyC.class, "USD");
        eurUsd = FXFactory.newFXRateBasis();
        eurUsd.setBaseCurrency(eur);
        eurUsd.setVariableCurrency(usd);
        esp = new RequestClassificationC();
        esp.setShortName("ESP");
        // Every reference object is written in one step before any trade refers to it.
        DealingTestData.write(fi1, fi1Le, le, tp, created, rollTime, spot, eurUsd, esp);
    }

    /** A trade of 1,000,000 EUR at 1.1 against USD from the request of an ESP price, created in a transaction. */
    private static WorkflowMessage createTrade(String transactionId) throws Exception {
        FXSingleLeg trade = FXFactory.newFXSingleLeg();
        trade.setTransactionID(transactionId);
        trade.setNamespace(user.getNamespace());
        trade.setOrganization(user.getOrganization());
        trade.setCounterpartyA(le);
        trade.setCounterpartyB(tp);
        trade.setEntryUser(user);
        trade.setTradeDate(DateTimeFactory.newDate());
        trade.setTradeClassification(spot);
        Request request = DealingFactory.newRequest();
        request.setRequestClassification(esp);
        request.setTrade(trade);
        trade.setRequest(request);
        FXRate rate = FXFactory.newFXRate();
        // The amounts agree with the rate: 1,000,000 EUR × 1.1 = 1,100,000 USD.
        rate.setFXRateBasis(eurUsd);
        rate.setRate(1.1);
        FXPaymentParameters payment = trade.getFXLeg().getFXPayment();
        payment.setFXRate(rate);
        payment.setCurrency1(eur);
        payment.setCurrency2(usd);
        payment.setCurrency1Amount(1000000);
        payment.setCurrency2Amount(1100000);
        // Value date is the trade date plus two days.
        payment.setValueDate(DateTimeFactory.newDate().addDays(2));
        // The service call runs in a transaction of the session's user; the trade is read back
        // only after the commit.
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction(user);
        WorkflowMessage msg = TradeServiceFactory.getTradeService().createTrade(trade);
        tx.commit();
        return msg;
    }

    private static FXSingleLeg readBack(String transactionId) throws Exception {
        // Reads by transaction id, so each test finds only its own trade.
        ReadObjectQuery read = new ReadObjectQuery(FXSingleLegC.class, new ExpressionBuilder().get("transactionID").equal(transactionId));
        // Refreshing the identity map takes the values from the database rather than the session
        // cache, so the assertions check what was written.
        read.refreshIdentityMapResult();
        return (FXSingleLeg) PersistenceFactory.newSession().executeQuery(read);
    }

    private static boolean isCreated(Trade trade) throws Exception {
        // The trade state facade is found by name; it only resolves after the registration in
        // writeParties.
        return ((TradeStateFacade) FacadeFactory.newEntityFacade(TradeStateFacade.TRADE_STATE_FACADE, trade)).isCreated();
    }

    @Test
    public void tradeIsCreatedAndReadBack() throws Exception {
        assertEquals(MessageStatus.SUCCESS, createTrade("FXI100").getStatus());

        FXSingleLeg back = readBack("FXI100");
        // A delta of 0 asks for exact equality; the stored amount must come back unchanged.
        assertEquals(1000000, back.getFXLeg().getFXPayment().getCurrency1Amount(), 0);
        assertEquals(1.1, back.getFXLeg().getFXPayment().getFXRate().getRate(), 0);
        assertEquals("EUR", back.getFXRateBasis().getBaseCurrency().getShortName());
        // Counterparty B is a trading party of MAIN whose legal entity belongs to FI1, so this
        // shows the link across organizations was stored.
        assertEquals("FI1LE", ((TradingParty) back.getCounterpartyB()).getLegalEntity().getShortName());
        assertTrue(isCreated(back));
    }

    /** A trade that is only created (not verified, confirmed or manual) can't be cancelled: it stays created. */
    @Test
    public void cancellingACreatedTradeIsRefused() throws Exception {
        createTrade("FXI200");
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction(user);
        // The cancel runs in its own transaction on a freshly read copy of the trade.
        WorkflowMessage msg = TradeServiceFactory.getTradeService().cancelTrade(readBack("FXI200"));
        tx.commit();

        assertEquals(MessageStatus.FAILURE, msg.getStatus());
        // Only the first error is checked.
        assertEquals("INVALID_TRADE_STATE", ((ErrorMessage) msg.getErrors().iterator().next()).getCode());
        // Read again from the database to show the refused cancel left the state unchanged.
        assertTrue(isCreated(readBack("FXI200")));
    }

    /** The trade folder query finds the trade filed in the folder. */
    @Test
    public void tradesQueryFindsTheTradeOfItsFolder() throws Exception {
        TradeFolder folder = new TradeFolderC();
        folder.setShortName("FOLDER1");
        DealingTestData.write(folder);
        createTrade("FXI300");
        // Changes made in a unit of work must go to the registered clones, so both the trade and
        // the folder are registered before the link is added.
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        ((Trade) uow.registerObject(readBack("FXI300"))).getTradeFolders().add(uow.registerObject(folder));
        uow.commit();

        Collection trades = new TradesQueryC(folder).findAll();

        // Exactly one trade is expected, so no other test may file a trade in FOLDER1.
        assertEquals(1, trades.size());
        assertEquals("FXI300", ((Trade) trades.iterator().next()).getTransactionID());
    }

    /** The done-trades query refuses an empty transaction id list and an unknown query name. */
    @Test
    public void doneTradesQueryWithoutIdsOrWithUnknownNameFails() throws Exception {
        // Both a known name with no usable ids and an unknown name must give the same failure
        // code.
        for (String name : new String[]{"DoneTradesById", "NoSuchDoneTradesQuery"}) {
            NamedCriteria named = QueryMessageFactory.newNamedCriteria();
            named.setQueryName(name);
            QueryParameter ids = QueryMessageFactory.newQueryParameter();
            ids.setKey("transactionId");
            // A single blank stands for an empty transaction id list.
            ids.setValue(" ");
            named.addQueryParameter(ids);
            QueryCriteria criteria = QueryMessageFactory.newQueryCriteria();
            criteria.setNamedCriteria(named);
            QueryMessage msg = QueryMessageFactory.newQueryMessage();
            msg.setQueryCriteria(criteria);
            // The service takes the session user from this property.
            msg.setProperty("sessionUser", user);

            QueryMessage response = TradeServiceFactory.getTradeService().getDoneTrades(msg);

            assertEquals(MessageStatus.FAILURE, response.getStatus());
            assertEquals("TRADESERVICE_GETDONETRADES_INVALIDQUERYPARAMETERS", ((ErrorMessage) response.getErrors().iterator().next()).getCode());
        }
    }
}
