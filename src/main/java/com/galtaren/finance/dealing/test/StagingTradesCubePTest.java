/*
 * Builds one staging-trades cube record, fills every field with fixed, random or looked-up values,
 * and persists it through an EclipseLink unit of work. testStagingTradesCube acquires the unit of
 * work, calls updateObject on a fresh instance, then registers and commits it. The filling happens
 * before registration because registerObject hands back a working copy, and later edits to the
 * original would not be tracked. Reference entities are read by short name, so the organization,
 * counterparty, user, legal entity and rate convention named here must already exist. Any
 * exception from a lookup or the commit is passed to fail.
 */
package com.galtaren.finance.dealing.test;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairC;
import com.galtaren.finance.dw.StagingTradesCube;
import com.galtaren.finance.dw.StagingTradesCubeC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.test.PTestCaseC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;

import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.eclipse.persistence.sessions.UnitOfWork;

public class StagingTradesCubePTest extends PTestCaseC {
    static String name = StagingTradesCubeC.class.getName();
    public StagingTradesCubePTest(String name) {
        super(name);
    }
    public void testStagingTradesCube() {
        try {
            UnitOfWork uow1 = getPersistenceSession().acquireUnitOfWork();
            StagingTradesCubeC object = new StagingTradesCubeC();
            updateObject(object);
            // The commit on the next line is what writes the registered object to the database.
            StagingTradesCube stagingEventTimes = (StagingTradesCube) uow1.registerObject(object);
            uow1.commit();
        } catch (Exception e) {
            fail("testStagingOrdersCube", e);
        }
    }
   private void updateObject(StagingTradesCubeC object) throws IdcNoSuchObjectException {
        Organization org1 = (Organization)namedEntityReader.execute(OrganizationC.class, "FI1");
        Counterparty cpty = (Counterparty)namedEntityReader.execute(CounterpartyC.class, "DBNA");
       String ccyPair = "EUR/USD";
       // The pair string is split at its slash: indexOf('/') is 3, so substring(0,3) gives EUR and
       // substring(4) gives USD, and these become the dealt and settled currencies further down.
       Currency baseCcy =  CurrencyFactory.getCurrency(ccyPair.substring(0,ccyPair.indexOf('/')));
       Currency varCcy =  CurrencyFactory.getCurrency(ccyPair.substring(ccyPair.indexOf('/') + 1));
       CurrencyPair cp  = new CurrencyPairC();
       cp.setBaseCurrency(baseCcy);
       cp.setVariableCurrency(varCcy);
       
        // The currency pair written to the cube by setCurrencyPair below is this convention's rate
        // basis for EUR/USD.
        FXRateConvention fxConv = (FXRateConvention)new ReadNamedEntityC().execute(FXRateConvention.class, "STDQOTCNV");
        // Java asserts only run when assertions are enabled with -ea; without them a missing rate
        // basis is not caught here, and null reaches setCurrencyPair.
        assert (fxConv.getFXRateBasis(ccyPair) != null);
         Date date = new Date();
        // One timestamp taken now serves as the execution, trade, fixing, value and creation time,
        // so all these columns hold the same instant.
        Timestamp timestamp = new Timestamp(date.getTime());
     User user = (User)new ReadNamedEntityC().execute(User.class, "fi2mm1");
        LegalEntityC le = (LegalEntityC)new ReadNamedEntityC().execute(LegalEntityC.class, "FI1-le1");
        assert (fxConv.getFXRateBasis(ccyPair) != null);
        // The single organization read above fills every organization role, including prime
        // broker, covered and counterparty organization.
        object.setPrimeBroker(org1);
        object.setVirtualServer("test-server");
        object.setOrganization(org1);
        object.setTenor(Tenor.SPOT_TENOR);
        object.setCurrencyPair(fxConv.getFXRateBasis(ccyPair));
        object.setExecutionTime(timestamp);
        object.setOrderId("Test-orderId");
        object.setPriceType(1);
        object.setMarketSnapshot("fdsahfkjad kjfkjdsfjadshflkjahsdf kjdasfhjkdshf kjadsfkjah");
        // Random UUID strings give each run fresh values for the order, transaction, reference and
        // net-trade identifiers.
        object.setOriginatingOrderId(UUID.randomUUID().toString()); 
        object.setTradeType(1L);
        object.setWorkflowCode(1);
        object.setTradeDate(timestamp );
		object.setSalesDealerUser(user);
		object.setStream("test-stream");
        object.setClientTag("test-client-tag");
        object.setTaker(true);
        object.setTransactionId(UUID.randomUUID().toString());
        object.setSpreads(UUID.randomUUID().toString());
        object.setRejectReason("fasfasddaaaaa");
        object.setSpotRate(2.223333);
        object.setBuyingCurrency1(true);
        object.setRate(3.3333);
        object.setFixingTenor("test-tenor");
        object.setDealtCurrency(baseCcy);
        object.setSettledCurrency(varCcy);
        object.setAcceptedProviderPrice(2.32222);
        object.setWorkflowStateId(12L);
        object.setFixingDate( timestamp );
        object.setValueDate(timestamp) ;
        object.setBuyingCcy1(true);
        object.setLastWorkflowStateId(1211L);
        object.setOriginatingTradeId("Test-orig-trade-id");
        object.setTakerRefId(UUID.randomUUID().toString());
        object.setMakerRefId(UUID.randomUUID().toString());
        object.setCoverSpotRate(3.2222);
        object.setCoverRate(3.455555);
        // The same legal entity and user stand on both the trading side and the counterparty side
        // of the record.
        object.setTradingLegalEntity(le);
        object.setCptyLegalEntity(le);
        object.setTradingUser(user);
        object.setCptyUser(user);
        object.setPrimeBrokerCpty(org1);
        object.setOriginatingUser(user);
        object.setOriginatingCpty(cpty);
        object.setOriginatingOrg(org1);
        object.setCoveredOrg(org1);
        object.setSalesDealerLE(le);
        object.setCreatedTimestamp(timestamp);
        object.setLastModifiedBy(user);
        object.setCreatedDateTime(timestamp);
        object.setNetTradeId(UUID.randomUUID().toString());
        object.setOrgUser(user);
        object.setCptyOrganization(org1);
        object.setSettledAmount(23.222);
        object.setDealtAmount(34.3333);
        object.setChannel("DNET/PD");
        object.setDealtBase(true);
    }
}
