package com.galtaren.priceprovision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserFactory;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A customer subscribes once to the provision of a provider's prices for a currency pair and
 * value date; a second subscription to the same is refused. Behind the licence check the legal
 * entities, their trading parties and the currencies are read from the database.
 */
public class PriceProvisionServiceTest {

    /**
     * Both are read back from the database in writeCounterparties, not the objects registered
     * while writing.
     */
    private static LegalEntity customer;
    private static LegalEntity provider;

    @BeforeClass
    public static void writeCounterparties() throws Exception {
        // The session is kept so that its identity maps can be cleared after the commit.
        ServerSession session = PersistenceTestSupport.beginBehindLicenceCheck();
        PersistenceTestSupport.loadStarterPackage();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        // The namespace is registered in the unit of work so that the new objects refer to the
        // working copy.
        NamespaceC main = (NamespaceC) uow.registerObject(QueryFactory.getQueryService().find(NamespaceC.class, "MAIN"));
        LegalEntity fi = legalEntity(uow, main, "FI1");
        LegalEntity lp = legalEntity(uow, main, "LP1");
        // FI1 becomes a trading party of LP1's organization, which is the party that the test's
        // first assertion reads.
        trades(uow, fi, lp);
        // LP1 is made known to FI1's organization the same way.
        trades(uow, lp, fi);
        uow.commit();
        // Clearing the maps makes the reads below come from the rows just committed, not from the
        // cached objects.
        session.getIdentityMapAccessor().initializeAllIdentityMaps();
        customer = readLegalEntity("FI1");
        provider = readLegalEntity("LP1");
    }

    private static LegalEntity legalEntity(UnitOfWork uow, NamespaceC namespace, String name) {
        Organization org = (Organization) uow.registerObject(UserFactory.newOrganization());
        org.setShortName(name);
        org.setNamespace(namespace);
        LegalEntity le = (LegalEntity) uow.registerObject(CounterpartyFactory.newLegalEntity());
        le.setShortName(name + "-LE");
        le.setNamespace(namespace);
        le.setOrganization(org);
        org.getLegalEntities().add(le);
        return le;
    }

    /** Makes le known to the other organization as its counterparty. */
    private static void trades(UnitOfWork uow, LegalEntity le, LegalEntity other) {
        TradingParty tp = (TradingParty) uow.registerObject(CounterpartyFactory.newTradingParty());
        tp.setShortName(le.getShortName());
        tp.setNamespace(le.getNamespace());
        tp.setOrganization(other.getOrganization());
        tp.setLegalEntity(le);
        le.getTradingParties().add(tp);
    }

    private static LegalEntity readLegalEntity(String org) throws Exception {
        // Each organization written here holds exactly one legal entity, so the first is the only
        // one.
        return (LegalEntity) ((Organization) QueryFactory.getQueryService().find(OrganizationC.class, org)).getLegalEntities().iterator().next();
    }

    private static CurrencyPair pair(String base, String var) throws Exception {
        QueryService queries = QueryFactory.getQueryService();
        // The pair itself is never written; only its two currencies are read from the database.
        CurrencyPair pair = CurrencyFactory.newCurrencyPair();
        pair.setBaseCurrency((CurrencyC) queries.find(CurrencyC.class, base));
        pair.setVariableCurrency((CurrencyC) queries.find(CurrencyC.class, var));
        return pair;
    }

    @Test
    public void secondSubscriptionIsRefused() throws Exception {
        assertEquals("LP1", customer.getTradingParty(provider.getOrganization()).getOrganization().getShortName());
        CurrencyPair eurUsd = pair("EUR", "USD");
        IdcDate valueDate = DateTimeFactory.newDate();
        PriceProvisionServiceProviderC service = PriceProvisionServiceProviderC.getInstance();

        service.subscribe(quote -> { }, valueDate, customer, provider, eurUsd, null);
        // A different pair for the same customer, provider and date is accepted, so a duplicate is
        // matched on the pair as well.
        service.subscribe(quote -> { }, valueDate, customer, provider, pair("USD", "JPY"), null);
        assertNotNull(service.cache.getProvisionValues(customer, eurUsd, valueDate, provider));
        // The provision is kept for customer and provider in that order, so the reverse finds
        // nothing.
        assertNull(service.cache.getProvisionValues(provider, eurUsd, valueDate, customer));
        try {
            service.subscribe(quote -> { }, valueDate, customer, provider, eurUsd, null);
            fail("subscribed twice");
        } catch (SubscriptionException e) {
            assertEquals("Already subscribed", e.getMessage());
        }
    }
}
