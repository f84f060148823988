/*
 * Persistence test that inserts one fully populated StagingOrdersCubeC row. Currency, rate
 * convention, organization, legal entity, user, request and trade classifications and workflow
 * state are all read from existing reference data by name. Numeric and text fields get fixed
 * fixture values, and time fields share a single current timestamp. The object is registered in an
 * EclipseLink unit of work and committed. Any exception, including a failed reference lookup,
 * fails the test.
 */
package com.galtaren.finance.dealing.test;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairC;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.finance.dw.StagingOrdersCube;
import com.galtaren.finance.dw.StagingOrdersCubeC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.query.QueryFactory;
import com.galtaren.test.PTestCaseC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.workflow.State;
import com.galtaren.workflow.StateC;

import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.eclipse.persistence.sessions.UnitOfWork;

public class StagingOrdersCubePTest extends PTestCaseC {

    static String name = StagingOrdersCubeC.class.getName();
    
    public StagingOrdersCubePTest(String name) {
        super(name);
    }

    /**
     * Same sequence as the staging event times test: acquire a unit of work, fill the object,
     * register it, commit.
     */
    public void testStagingOrdersCube() {
        try {
            UnitOfWork uow1 = null;

            uow1 = getPersistenceSession().acquireUnitOfWork();

            StagingOrdersCubeC stagingOrdersCube1 = new StagingOrdersCubeC();
            // Filled before registerObject, so the working copy that the unit of work tracks
            // already holds every value.
            updateObject(stagingOrdersCube1);

            StagingOrdersCube stagingEventTimes2 = (StagingOrdersCube) uow1.registerObject(stagingOrdersCube1);

            uow1.commit();
        } catch (Exception e) {
            fail("testStagingOrdersCube", e);
        }
    }

    /**
     * The declared IdcNoSuchObjectException reaches the caller's catch block and fails the test.
     */
    private void updateObject(StagingOrdersCubeC object) throws IdcNoSuchObjectException {
        Date date = new Date();
        Timestamp timestamp = new Timestamp(date.getTime());
        // Splitting at the slash gives base "EUR" (substring 0 to 3) and variable "USD" (from
        // index 4).
        String ccyPair = "EUR/USD";
        Currency baseCcy = CurrencyFactory.getCurrency(ccyPair.substring(0, ccyPair.indexOf('/')));
        Currency varCcy = CurrencyFactory.getCurrency(ccyPair.substring(ccyPair.indexOf('/') + 1));
        
        CurrencyPair cp = new CurrencyPairC();
        cp.setBaseCurrency(baseCcy);
        cp.setVariableCurrency(varCcy);
        
        // Reads the rate convention by name. The currency pair set on the cube comes from this
        // convention's rate basis for "EUR/USD", not from the pair built just above.
        FXRateConvention fxConv = (FXRateConvention) new ReadNamedEntityC().execute(FXRateConvention.class, "STDQOTCNV");
        // Java assert statements run only when assertions are enabled, so this check and the legal
        // entity check below are skipped otherwise.
        assert(fxConv.getFXRateBasis(ccyPair)!= null);

        // This organization is used both as the customer organization and, through its object ID,
        // as the broker organization ID.
        Organization org1 = (Organization) namedEntityReader.execute(OrganizationC.class, "FI1"); 

        assert((LegalEntityC) new ReadNamedEntityC().execute(LegalEntityC.class, "FI1-le1") != null);
        
        object.setExpirationTime(timestamp);
        object.setUser((User) new ReadNamedEntityC().execute(User.class, "fi2mm1"));
        object.setVirtualServer("TestServer");
        object.setCurrencyPair(fxConv.getFXRateBasis(ccyPair));
        object.setBidOfferMode(1);
        // The request classification is found through the query service rather than the named
        // entity reader used elsewhere.
        object.setRequestClassification((RequestClassification)QueryFactory.getQueryService().find(RequestClassificationC.class, "QUOTED"));
        object.setChannel("DNET/PD");
        object.setTimeInForce(1);
        object.setOrderId("Test-orderId");
        
        object.setTradeClassification((TradeClassification) namedEntityReader.execute(TradeClassificationC.class, "FXSpot"));
        // A random UUID, so the covered order ID differs on each run, as does the original order
        // ID set below.
        object.setCoveredOrderId(UUID.randomUUID().toString());
        object.setOrderExecutionStartTime(timestamp);
        object.setOrderExecutionEndTime(timestamp);
        object.setTwapSliceInterval(1);
        object.setTwapSliceSize(1.0);
        object.setTwapSliceRegularSize(1.0);
        object.setOrderExecutionStrategyName("test-strategy");
        // Values from here on are fixed fixture inputs; none is derived from another.
        object.setPegType('C');
        object.setPegOffset(1.1);
        object.setPegOffsetIncrement(0.0005);
        object.setPegOffsetIncrementInterval(1111111);
        object.setStrategyExecutionSuspended(true);
        object.setOfferRate(2.00005);
        object.setMarketRange(0.0000033);
        object.setClientOrderId("test-client-id");
        object.setBidRate(2.4443);
        object.setBestMarketPrice(4.44444);
        object.setValueDate(timestamp);
        object.setTriggerPriceType(1);
        object.setMaxShowAmount(2.33222);
        object.setAmount(2.33333);
        object.setFilledAmount(1000000);
        object.setStopPrice(2.0);
        object.setCustomerOrg(org1);
        object.setStopLossTriggered(true);
        object.setFixingTenor("test-tenor");
        // The dealt currency is the base currency, EUR, taken from the split above.
        object.setDealtCurrency(baseCcy);
        object.setStopLossTriggerRate(2.333333);
        object.setStopLossTriggerPoints(0.00011);
        object.setPriceImprovement(2.333222);
        // Reads the legal entity whose existence the earlier assert checked.
        object.setCustomerLE((LegalEntity) new ReadNamedEntityC().execute(LegalEntityC.class, "FI1-le1"));
        object.setCreatedBusDate(timestamp);
        // The workflow state is also read by name, so a missing state entry fails the test.
        object.setWorkflowState((State) new ReadNamedEntityC().execute(StateC.class, "RSACTIVE"));
        
        object.setLastEvent(timestamp);
        object.setSubmittedTime(timestamp);
        object.setAvgRate(2.22222);
        object.setStopLossInitTriggerRate(3.2222222);
        
        object.setOrigOrderId(UUID.randomUUID().toString());
        object.setReqGroupId(2);
        object.setPersistent(true);
        object.setContingencyType(222);
        object.setTwapSliceTobPercent(1.0);
        object.setExpirationTimeInSeconds(20);
        object.setTwapMinSliceInterval(1);
        object.setTwapSliceIntervalRandom(true);
        object.setMatchedQuotesVwap(2.222222);
        object.setPegOffsetIncrementRandom(true);
        object.setFixingDate(timestamp);
        // Uses the object ID of the organization read above, so the stored broker ID refers to an
        // existing organization.
        object.setBrokerOrgId(org1.getObjectID());
        object.setTwapSliceSizeRandom(true);
        // A fixed text value; its content is not interpreted by this test.
        object.setMarketSnapshot("GDFGDFGDFGDFGD_DFGDFGDF_GDFG_DFG_D");
    }
}
