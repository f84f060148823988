/*
 * Creates manual FX trades for the taker and liquidity provider and checks what is stored and
 * produced from them, by two routes: comma-separated rows loaded through TradeLoaderC, and
 * ManualTradeWorkflowMessageC objects passed to the service's createManualTrade. For the row
 * route, getMap pairs each value with the column name at the same position in the header that
 * getHeader picks for the trade type. execute then loads the map, refreshes the trade and checks
 * the parties, the currency pair, the direction and the masked provider against the matching Deal
 * row. The loader field and the tradeConfig properties are shared state, and tests that change a
 * property set it back in a finally block.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.DealC;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.trade.ManualTradeWorkflowMessage;
import com.galtaren.finance.trade.ManualTradeWorkflowMessageC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLoaderC;
import com.galtaren.finance.trade.calculator.TradeDownloadKondorMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadTOFMessageBuilderC;
import com.galtaren.finance.trade.functor.TradeRemoteNotificationFunctorServerC;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.util.IdcUtilC;

import electric.xml.Document;
import electric.xml.XPath;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * The fields ts, tradeConfig and the taker, lp and maker organisation, entity and user objects,
 * with their *Name strings, are not declared here and so come from TradeServiceTestC. So do init,
 * log, fail(String, Exception), getPersistenceSession and applyStleSheetOnXML.
 */
public class TradeServiceManualTradesTest extends TradeServiceTestC
{
    /**
     * Spot rows have 20 columns. The spot rows in these tests supply 18 values, ending at
     * DealtCurrency, so CoverTradeIds and CoveredTradeId are absent unless two more values are
     * appended.
     */
    public static final String headerSpot = "TradeDate(MM/dd/yyyy),ValueDate(MM/dd/yyyy),CurrencyPair,TradeType,OrganizationBuySell,BaseAmount,TermAmount,Rate,TakerOrganization,CounterpartyOrganization,OrganizationAccount,CounterpartyAccount,EnableSTPDownload,OrganizationReferenceID,CounterpartyReferenceID,OrganizationUser,CounterpartyUser,DealtCurrency,CoverTradeIds,CoveredTradeId";

    /**
     * Outright rows add ForwardPoints and SpotRate ahead of Rate, for 22 columns. The ValueDate
     * column may carry a tenor such as 1W in place of a date, and testOutright checks that it is
     * kept as the tenor.
     */
    public static final String headerOutright = "TradeDate(MM/dd/yyyy),ValueDate(MM/dd/yyyy),CurrencyPair,TradeType,OrganizationBuySell,BaseAmount,TermAmount,ForwardPoints,SpotRate,Rate,TakerOrganization,CounterpartyOrganization,OrganizationAccount,CounterpartyAccount,EnableSTPDownload,OrganizationReferenceID,CounterpartyReferenceID,OrganizationUser,CounterpartyUser,DealtCurrency,CoverTradeIds,CoveredTradeId";

    /**
     * Swap rows have 28 columns, with paired near and far fields for value date, buy/sell,
     * amounts, forward points and spot rate, but only one Rate. Both FXSpotFwd and FXFwdFwd rows
     * use this layout.
     */
    public static final String headerSwap = "TradeDate(MM/dd/yyyy),ValueDate(MM/dd/yyyy),FarValueDate(MM/dd/yyyy),CurrencyPair,TradeType,OrganizationBuySell,FarOrganizationBuySell,BaseAmount,FarBaseAmount,TermAmount,FarTermAmount,ForwardPoints,FarForwardPoints,SpotRate,FarSpotRate,Rate,TakerOrganization,CounterpartyOrganization,OrganizationAccount,CounterpartyAccount,EnableSTPDownload,OrganizationReferenceID,CounterpartyReferenceID,OrganizationUser,CounterpartyUser,DealtCurrency,CoverTradeIds,CoveredTradeId";

    /**
     * The functor class is registered by name as a string, so the class is looked up at run time
     * under the key MANUAL rather than linked at compile time.
     */
    private static final String ManualTradeNotificationFunctorC = "com.galtaren.is.functor.ManualTradeNotificationFunctorC";

    private static final String ManualTradeLocalNotificationFunctorC = "com.galtaren.is.common.admin.ManualTradeLocalNotificationFunctorC";
    /**
     * One loader serves every test in the instance, so the exceptions it records stay readable
     * after a failed loadTrade, as testFILPRelationship relies on.
     */
    TradeLoaderC loader = new TradeLoaderC();
    public TradeServiceManualTradesTest(String name) throws Exception
    {
        super(name);
        // The loader gets an empty request-parameter map, since no HTTP request exists in these
        // tests.
        loader.setHttpRequestParameters(new HashMap());
        loader.setRunEmbedded(false);//For use in junit tests 
        // This must come after super(name), because ts is only available once the superclass
        // constructor has run.
        loader.trdServiceJavaClass = ts;
        // The remote and local notification functors are both registered under MANUAL before any
        // test loads a trade, so manual trades created here go through them.
        TradeRemoteNotificationFunctorServerC.getInstance().addTradeRemoteNotificationFunctor("MANUAL", ManualTradeNotificationFunctorC);
        TradeRemoteNotificationFunctorServerC.getInstance().addTradeLocalNotificationFunctor("MANUAL",ManualTradeLocalNotificationFunctorC);

    }
    /**
     * Loads one CSV row and returns the refreshed trade, or null when the loader rejects the row.
     * The failure tests depend on that null. The checks below are fixed values, so every caller
     * must pass an EUR/USD row where the near leg is sold (S) and USD is the dealt currency.
     */
    private Trade execute(String data, String trdType) throws Exception
    {

        init(takerUser);
        HashMap map = getMap(data, trdType);
        Trade trd = null;

        // Only the two swap types take the near-leg path. Any other type is cast to FXSingleLeg,
        // so an unknown type string would fail there with a ClassCastException.
        boolean isSwap = "FXSpotFwd".equals(trdType) || "FXFwdFwd".equals(trdType);
        trd = loader.loadTrade(map);

        if (trd != null)
        {

            // The trade is refreshed before the assertions, so they read the stored state rather
            // than the object the loader built.
            trd = (Trade) IdcUtilC.refreshObject(trd);
            FXPaymentParameters params = null;
            if (isSwap)
            {
                params = ((FXSwap) trd).getNearLeg().getFXPayment();
            } else
            {
                params = ((FXSingleLeg) trd).getFXLeg().getFXPayment();
            }

            // Side A is compared directly with the taker entity, while side B is first resolved to
            // its legal entity through CounterpartyUtilC before being compared with the provider
            // entity.
            assertEquals(trd.getCounterpartyA(), takerLe);
            assertEquals(CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()), lpLe);
            assertEquals(params.getCurrency1().getShortName() + '/' + params.getCurrency2().getShortName(), "EUR/USD");
            // With S in OrganizationBuySell and USD as DealtCurrency, currency1 (EUR) is neither
            // bought nor dealt, so both flags are false.
            assertEquals(params.isBuyingCurrency1(), false);
            assertEquals(params.isDealtCurrency1(), false);
            assertNotNull(trd.getMaskedLP());
            // The Deal is looked up by the trade's transaction id. Only the first match is
            // checked, and its masked provider must equal the trade's.
            Expression expr = new ExpressionBuilder().get("transactionId").equal(trd.getTransactionID());
            Collection<Deal> deals = getPersistenceSession().readAllObjects(DealC.class, expr);
            assertNotNull(deals);
            assertTrue(deals.size() > 0);
            Deal deal = deals.iterator().next();
            assertNotNull(deal);
            assertEquals(deal.getMaskedLP(), trd.getMaskedLP());
            return trd;
        }
        return null;
    }

    public void testSpot() throws Exception
    {
        // Trade date 01/03/2013 and value date 01/06/2013 are given explicitly, and the amounts
        // 200000 and 296000 agree with the rate of 1.48.
        Trade refreshedCreatedTrade = execute("01/03/2013,01/06/2013,EUR/USD,FXSpot,S,200000,296000,1.48," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD", "FXSpot");

        FXPaymentParameters params = ((FXSingleLeg) refreshedCreatedTrade).getFXLeg().getFXPayment();
        assertEquals(Double.valueOf(params.getCurrency1Amount()), Double.valueOf(200000.0));
        assertEquals(Double.valueOf(params.getCurrency2Amount()), Double.valueOf(296000.0));
        assertEquals(Double.valueOf(params.getFXRate().getRate()), Double.valueOf(1.48));
        assertEquals(refreshedCreatedTrade.getTradeClassification().getShortName(), "FXSpot");
        // The assertion pairs the CSV value 01/03/2013 with newDate(1, 3, 2013), so the calls in
        // this class pass month, day, year.
        assertEquals(refreshedCreatedTrade.getTradeDate(), DateTimeFactory.newDate(1, 3, 2013));
        WorkflowMessage wm = MessageFactory.newWorkflowMessage();
        wm.setProperty("organization", refreshedCreatedTrade.getCounterpartyA().getOrganization());
        wm.setObject(refreshedCreatedTrade);
        // The builder reads only the message, so the organisation property and the trade object
        // must both be set on it first.
        String xml = new TradeDownloadMessageBuilderC().buildDownloadMessage(wm, null);
        log("xml message is=" + xml);

        // The download XML is transformed with the FinXML51v20 stylesheet before the XPath checks,
        // so the paths below are checked against its output.
        xml = applyStleSheetOnXML(xml, "FinXML51v20");

        Document xmlDoc = new Document(xml);
        assertEquals(xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/fxLeg/fxPayment/dealtCurrency")).getTextString(), "USD");
        // Both maturity and settlement date come from the ValueDate column (01/06/2013), written
        // as yyyy-MM-dd. The settlement date rule is SPOT at both trade and payment level.
        assertEquals(xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/maturityDate")).getTextString(), "2013-01-06");
        assertEquals(xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/settlementDate")).getTextString(), "2013-01-06");
        assertEquals(xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/settlementDateRule")).getTextString(), "SPOT");
        assertEquals(xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/fxLeg/fxPayment/fxSettlementDateRule")).getTextString(), "SPOT");
    }

    /**
     * Builds Kondor and TOF download messages for a spot trade and an outright and only logs them,
     * so this test fails only if a builder throws.
     */
    public void testDifferentDownloadFormats() throws Exception
    {
        Trade refreshedCreatedTrade = execute("04/23/2008,04/25/2008,EUR/USD,FXSpot,S,200000,296000,1.48," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD", "FXSpot");
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setProperty("organization", refreshedCreatedTrade.getCounterpartyA().getOrganization());
        msg.setEvent(MessageEvent.CREATE);
        msg.setObject(refreshedCreatedTrade);
        // Before each pair of builders, the side-A counterparty trade is set on the trade the
        // message carries.
        refreshedCreatedTrade.setCptyTrade(refreshedCreatedTrade.getCptyTrade('A'));

        String xml = new TradeDownloadKondorMessageBuilderC().buildDownloadMessage(msg, null);
        log("Original trade in kondor format is " + xml);
        xml = new TradeDownloadTOFMessageBuilderC().buildDownloadMessage(msg, null);
        log("Original trade in TOF format is " + xml);

        // A second trade, an outright with a 1W tenor, replaces the spot one. A new message is
        // built for it, because the first message still holds the spot trade.
        refreshedCreatedTrade = execute("04/23/2008,1W,EUR/USD,Outright,S,200000,296200,0.001,1.48,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD", "Outright");
        msg = MessageFactory.newWorkflowMessage();
        msg.setEvent(MessageEvent.CREATE);
        msg.setProperty("organization", refreshedCreatedTrade.getCounterpartyA().getOrganization());
        msg.setObject(refreshedCreatedTrade);
        refreshedCreatedTrade.setCptyTrade(refreshedCreatedTrade.getCptyTrade('A'));

        xml = new TradeDownloadKondorMessageBuilderC().buildDownloadMessage(msg, null);
        log("Original trade in kondor format is " + xml);
        xml = new TradeDownloadTOFMessageBuilderC().buildDownloadMessage(msg, null);
        log("Original trade in TOF format is " + xml);
    }

    /**
     * Uses the maker organisation in place of the provider, expecting the load to be refused for
     * want of a trading relationship.
     */
    public void testFILPRelationship() throws Exception
    {

        String data = "04/23/2008,04/25/2008,EUR/USD,FXSpot,S,200000,296000,1.48," + takerName + "," + makerName + "," + takerLeName + "," + makerLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + makerUserName + ",USD";
        init(takerUser);
        HashMap map = getMap(data, "FXSpot");
        Trade trd = loader.loadTrade(map);
        assertNull(trd);
        // Only the first key of the loader's exception map is checked, and it must contain the
        // relationship reason text.
        assertEquals(((String) loader.getExceptions().keySet().iterator().next()).indexOf(" Reason: Trading relationship is not set between") >= 0, true);
    }


    public void testOutright() throws Exception
    {
        // The row maps 0.001 to ForwardPoints, 1.48 to SpotRate and 1.481 to Rate, and 296200 is
        // the term amount at 1.481.
        Trade refreshedCreatedTrade = execute("04/23/2008,1W,EUR/USD,Outright,S,200000,296200,0.001,1.48,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD", "Outright");
        FXPaymentParameters params = ((FXSingleLeg) refreshedCreatedTrade).getFXLeg().getFXPayment();
        assertEquals(Double.valueOf(params.getCurrency1Amount()), Double.valueOf(200000.0));
        assertEquals(Double.valueOf(params.getCurrency2Amount()), Double.valueOf(296200.0));
        assertEquals(Double.valueOf(params.getFXRate().getRate()), Double.valueOf(1.481));
        assertEquals(Double.valueOf(params.getFXRate().getSpotRate()), Double.valueOf(1.48));
        assertEquals(Double.valueOf(params.getFXRate().getForwardPoints()), Double.valueOf(0.001));
        assertEquals(params.getTenor().getName(), "1W");
        // The 1W tenor on trade date 04/23/2008 resolves to a value date of 5/2/2008, which this
        // test asserts.
        assertEquals(params.getValueDate(), DateTimeFactory.newDate(5, 2, 2008));
        assertEquals(refreshedCreatedTrade.getTradeDate(), DateTimeFactory.newDate(4, 23, 2008));
        // The row's type Outright is stored under the classification FXOutright.
        assertEquals(refreshedCreatedTrade.getTradeClassification().getShortName(), "FXOutright");
    }
    /**
     * Builds two spots and two outrights, then links new trades to them through the CoverTradeIds
     * and CoveredTradeId columns while switching MismatchedCoverAllowed.
     */
    public void testCoveredAndCoverTradeValidations()
    {
        try
        {
            //SpotTrade for currency pair
            Trade spotTrade0 = execute("04/23/2012,04/25/2012,EUR/USD,FXSpot,S,200000,296000,1.48," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD",
                    "FXSpot");
            Trade outrightTrade0 = execute("04/23/2012,1W,EUR/USD,Outright,S,200000,296200,0.001,1.48,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD",
                    "Outright");

            Trade spotTrade1 = execute("04/23/2012,04/25/2012,EUR/USD,FXSpot,S,200000,296000,1.48," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD",
                    "FXSpot");
            Trade outrightTrade1 = execute("04/23/2012,1W,EUR/USD,Outright,S,200000,296200,0.001,1.48,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD",
                    "Outright");            
            //Testing of Mismatched Cover when mismatching cover is allowed. Also testing multiple covered trades functionality
            //We enter a mismataching cover trade from last 2 trades
            tradeConfig.setProperty("Idc.Admin.ManualTrade.MismatchedCoverAllowed","true",0,null);
            // Two ids appended to an outright row map by position: spotTrade1's id to
            // CoverTradeIds and spotTrade0's id to CoveredTradeId. Linking an outright to spots,
            // or a spot to outrights, is the mismatch that the property allows.
            Trade outrightTrade2 = execute("04/23/2012,1W,EUR/USD,Outright,S,200000,296200,0.001,1.48,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD" + "," + spotTrade1.getTransactionID()+","+spotTrade0.getTransactionID(),
                    "Outright");
            Trade spotTrade2 = execute("04/23/2012,04/25/2012,EUR/USD,FXSpot,S,200000,296000,1.48," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD" + "," + outrightTrade1.getTransactionID()+","+outrightTrade0.getTransactionID(),
                    "FXSpot");
            assertNotNull(outrightTrade2);
            assertNotNull(spotTrade2);            
            // With the flag false, the same linking rows are rejected and execute returns null.
            tradeConfig.setProperty("Idc.Admin.ManualTrade.MismatchedCoverAllowed","false",0,null);
            Trade outrightTrade3 = execute("04/23/2012,1W,EUR/USD,Outright,S,200000,296200,0.001,1.48,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD" + "," + spotTrade1.getTransactionID()+","+spotTrade0.getTransactionID(),
                    "Outright");
            Trade spotTrade3 = execute("04/23/2012,04/25/2012,EUR/USD,FXSpot,S,200000,296000,1.48," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD" + "," + outrightTrade1.getTransactionID()+","+outrightTrade0.getTransactionID(),
                    "FXSpot");
            assertNull(spotTrade3);
            assertNull(outrightTrade3);
            //Testing of mismasking of Covered Trades
            Trade outrightTrade4 = execute("04/24/2012,1W,EUR/USD,Outright,S,200000,296200,0.001,1.48,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD" + "," + spotTrade1.getTransactionID()+","+spotTrade0.getTransactionID(),
                    "Outright");
            Trade spotTrade4 = execute("04/24/2012,04/25/2012,EUR/USD,FXSpot,S,200000,296000,1.48," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD" + "," + outrightTrade1.getTransactionID()+","+outrightTrade0.getTransactionID(),
                    "FXSpot");
            assertNull(spotTrade4);
            assertNull(outrightTrade4);                 
            tradeConfig.setProperty("Idc.Admin.ManualTrade.MismatchedCoverAllowed","true",0,null);
            Trade outrightTrade5 = execute("04/24/2012,1W,EUR/USD,Outright,S,200000,296200,0.001,1.48,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD" + "," + spotTrade1.getTransactionID()+","+spotTrade0.getTransactionID(),
                    "Outright");
            Trade spotTrade5 = execute("04/24/2012,04/25/2012,EUR/USD,FXSpot,S,200000,296000,1.48," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD" + "," + outrightTrade1.getTransactionID()+","+outrightTrade0.getTransactionID(),
                    "FXSpot");
            assertNull(spotTrade5);
            assertNull(outrightTrade5);
        } catch (Exception e)
        {
            fail("testCoveredAndCoverTradeValidations", e);
        }
        finally
        {
            // The flag is set back to false whether the test passed or not, so later tests start
            // from the same setting.
            tradeConfig.setProperty("Idc.Admin.ManualTrade.MismatchedCoverAllowed","false",0,null);
        }

    }
    /**
     * Sets LEI values on the shared taker and provider entities, then checks that spot and
     * outright trades copy them into side A and side B.
     */
    public void testTradeLEIS() throws Exception{
        try
        {
            String takerLEI = "takerLEI";
            String lpLEI = "lpLEI";
            takerLe.setLEI(takerLEI);
            lpLe.setLEI(lpLEI);
            Trade spotTrade = execute("04/23/2012,04/25/2012,EUR/USD,FXSpot,S,200000,296000,1.48," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD",
                    "FXSpot");
            Trade outrightTrade = execute("04/23/2012,1W,EUR/USD,Outright,S,200000,296200,0.001,1.48,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD",
                    "Outright");
            assertEquals(spotTrade.getCounterpartyALEI(), takerLEI);
            assertEquals(spotTrade.getCounterpartyBLEI(), lpLEI);
            assertEquals(outrightTrade.getCounterpartyALEI(), takerLEI);
            assertEquals(outrightTrade.getCounterpartyBLEI(), lpLEI);
        } catch (Exception e)
        {
            fail("testTradeLEIS", e);
        }
        finally
        {
            // Both entities are refreshed in finally, after the assertions or a failure.
            IdcUtilC.refreshObject(takerLe);    
            IdcUtilC.refreshObject(lpLe);    
        }
    }
    
    public void testTradeUPI()throws Exception{
        // Maps each trade classification to a product name for the taker organisation, one
        // classification~product pair per comma-separated entry.
        tradeConfig.setProperty("Idc.TradeClsf.Product.Mapping."+takerName,
                "FXSpot~TESTSPOT," +
                "FXOutright~TESTOUTRIGHT," +
                "FXNDF~NDF," +
                "FXSpotFwd~SWAP,"+
                "FXFwdFwd~SWAP", 0, null);    
        try
        {
            Trade spotTrade = execute("04/23/2012,04/25/2012,EUR/USD,FXSpot,S,200000,296000,1.48," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD",
                    "FXSpot");
            Trade outrightTrade = execute("04/23/2012,1W,EUR/USD,Outright,S,200000,296200,0.001,1.48,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD",
                    "Outright");
            // The UPI is built from base currency, term currency and the mapped product. For
            // example, an FXSpot on EUR/USD maps to TESTSPOT, giving EUR_USD_TESTSPOT.
            assertEquals("EUR_USD_TESTSPOT", spotTrade.getUPI());
            assertEquals("EUR_USD_TESTOUTRIGHT", outrightTrade.getUPI());
            
        } 
        catch (Exception e)
        {
            fail("testTradeUPI", e);
        }
        finally
        {
            // The mapping is removed in finally so it applies only to this test.
            tradeConfig.removeProperty("Idc.TradeClsf.Product.Mapping."+takerName,0);
        }
    }    
    /**
     * Creates a spot through createManualTrade with explicit objects rather than name strings.
     * Here EUR, the base currency, is dealt, and 1000 EUR at a rate of 1 gives 1000 USD.
     */
    public void testManualTradeAPI()
    {
        try
        {
            init(takerUser);
            ManualTradeWorkflowMessage wm = new ManualTradeWorkflowMessageC();
            wm.setTradeDate(DateTimeFactory.newDate());
            wm.setTradeType("FXSpot");
            wm.setBaseAmount(1000d);
            wm.setBaseCurrency(CurrencyFactory.getCurrency("EUR"));
            wm.setDealtCurrency(wm.getBaseCurrency());
            wm.setVariableAmount(1000d);
            wm.setVariableCurrency(CurrencyFactory.getCurrency("USD"));
            wm.setRate(1d);
            wm.setTakerLegalEntity(takerLe);
            wm.setTakerOrganization(takerOrg);
            wm.setTakerUser(takerUser);
            wm.setMakerLegalEntity(lpLe);
            wm.setMakerOrganization(lpOrg);
            wm.setMakerUser(lpUser);
            WorkflowMessage responseMsg = ts.createManualTrade(wm);
            log("responseMsg.errors=" + printWorkflowErrors(responseMsg) + ",status=" + responseMsg.getStatus());
            log("responseMsg.object=" + responseMsg.getObject());
            // Status must be SUCCESS before the result is cast to FXSingleLeg, and the parties are
            // compared with the entities directly.
            assertTrue(responseMsg.getStatus() == MessageStatus.SUCCESS);
            FXSingleLeg trade = (FXSingleLeg)responseMsg.getObject();
            assertEquals(trade.getCounterpartyA(), takerLe);
            assertEquals(trade.getCounterpartyB(), lpLe);
            // The taker becomes the entry user and the provider the maker user, and the rate basis
            // pair is built from the base and variable currencies.
            assertEquals(trade.getEntryUser(), takerUser);
            assertEquals(trade.getMakerUser(), lpUser);
            assertEquals(trade.getFXRateBasis().getCurrencyPair(), CurrencyFactory.getCurrencyPair(wm.getBaseCurrency(), wm.getVariableCurrency()));
        } catch (Exception e)
        {
            fail("testManualTradeAPI", e);
        }
    }

    /**
     * Same message as testManualTradeAPI except that no trade type is set. The service must answer
     * FAILURE and return no trade object.
     */
    public void testManualTradeAPITradeTypeValidation()
    {
        try
        {
            init(takerUser);
            ManualTradeWorkflowMessage wm = new ManualTradeWorkflowMessageC();
            wm.setTradeDate(DateTimeFactory.newDate());
            // trade type is left unset
            wm.setBaseAmount(1000d);
            wm.setBaseCurrency(CurrencyFactory.getCurrency("EUR"));
            wm.setDealtCurrency(wm.getBaseCurrency());
            wm.setVariableAmount(1000d);
            wm.setVariableCurrency(CurrencyFactory.getCurrency("USD"));
            wm.setRate(1d);
            wm.setTakerLegalEntity(takerLe);
            wm.setTakerOrganization(takerOrg);
            wm.setTakerUser(takerUser);
            wm.setMakerLegalEntity(lpLe);
            wm.setMakerOrganization(lpOrg);
            wm.setMakerUser(lpUser);
            WorkflowMessage responseMsg = ts.createManualTrade(wm);
            log("responseMsg.errors=" + printWorkflowErrors(responseMsg) + ",status=" + responseMsg.getStatus());
            log("wfm.object=" + responseMsg.getObject());
            assertNull(responseMsg.getObject());
            assertTrue(responseMsg.getStatus() == MessageStatus.FAILURE);
        } catch (Exception e)
        {
            fail("testManualTradeAPITradeTypeValidation", e);
        }
    }

    /**
     * Same message as testManualTradeAPI except that no dealt currency is set. It too must fail
     * with no trade object.
     */
    public void testManualTradeAPIDealtCurrencyValidation()
    {
        try
        {
            init(takerUser);
            ManualTradeWorkflowMessage wm = new ManualTradeWorkflowMessageC();
            wm.setTradeDate(DateTimeFactory.newDate());
            wm.setTradeType("FXSpot");
            wm.setBaseAmount(1000d);
            wm.setBaseCurrency(CurrencyFactory.getCurrency("EUR"));
            // dealt currency is left unset
            wm.setVariableAmount(1000d);
            wm.setVariableCurrency(CurrencyFactory.getCurrency("USD"));
            wm.setRate(1d);
            wm.setTakerLegalEntity(takerLe);
            wm.setTakerOrganization(takerOrg);
            wm.setTakerUser(takerUser);
            wm.setMakerLegalEntity(lpLe);
            wm.setMakerOrganization(lpOrg);
            wm.setMakerUser(lpUser);
            WorkflowMessage responseMsg = ts.createManualTrade(wm);
            log("responseMsg.errors=" + printWorkflowErrors(responseMsg) + ",status=" + responseMsg.getStatus());
            log("wfm.object=" + responseMsg.getObject());
            assertNull(responseMsg.getObject());
            assertTrue(responseMsg.getStatus() == MessageStatus.FAILURE);
        } catch (Exception e)
        {
            fail("testManualTradeAPITradeTypeValidation", e);
        }
    }

    public void testSwapFwdFwdCSV() throws Exception
    {

        // Both value columns hold tenors: 1W near and 2W far from trade date 01/04/2013. The first
        // leg is sold and the far leg bought.
        Trade refreshedCreatedTrade = execute("01/04/2013,1W,2W,EUR/USD,FXFwdFwd,S,B,200000,200000,296200,296200,0.001,0.002,1.48,1.479,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD", "FXFwdFwd");

        FXPaymentParameters params = ((FXSwap) refreshedCreatedTrade).getNearLeg().getFXPayment();
        FXPaymentParameters farParams = ((FXSwap) refreshedCreatedTrade).getFarLeg().getFXPayment();
        assertEquals(refreshedCreatedTrade.getTradeDate(), DateTimeFactory.newDate(1, 4, 2013));
        assertEquals(Double.valueOf(params.getCurrency1Amount()), Double.valueOf(200000.0));
        assertEquals(Double.valueOf(params.getCurrency2Amount()), Double.valueOf(296200.0));
        assertEquals(Double.valueOf(params.getFXRate().getRate()), Double.valueOf(1.481));
        assertEquals(Double.valueOf(params.getFXRate().getSpotRate()), Double.valueOf(1.48));
        assertEquals(Double.valueOf(params.getFXRate().getForwardPoints()), Double.valueOf(0.001));
        assertEquals(params.getTenor().getName(), "1W");
        // 1W from 1/4/2013 gives 1/15/2013 here, and 2W gives 1/22/2013 further down.
        assertEquals(params.getValueDate(), DateTimeFactory.newDate(1, 15, 2013));

        assertEquals(Double.valueOf(farParams.getCurrency1Amount()), Double.valueOf(200000.0));
        assertEquals(Double.valueOf(farParams.getCurrency2Amount()), Double.valueOf(296200.0));
        // The far leg's rate is also 1.481, because the swap layout has only one Rate column. Its
        // own spot rate and points are 1.479 and 0.002.
        assertEquals(Double.valueOf(farParams.getFXRate().getRate()), Double.valueOf(1.481));
        assertEquals(Double.valueOf(farParams.getFXRate().getSpotRate()), Double.valueOf(1.479));
        assertEquals(Double.valueOf(farParams.getFXRate().getForwardPoints()), Double.valueOf(0.002));
        assertEquals(farParams.getTenor().getName(), "2W");
        assertEquals(farParams.getValueDate(), DateTimeFactory.newDate(1, 22, 2013));

        assertEquals(refreshedCreatedTrade.getTradeClassification().getShortName(), "FXFwdFwd");
    }

    public void testSwapSpotFwdCSV() throws Exception
    {

        // For a spot-forward the near leg takes the explicit date 01/04/2013, while the far leg
        // takes the tenor 2W.
        Trade refreshedCreatedTrade = execute("01/01/2013,01/04/2013,2W,EUR/USD,FXSpotFwd,S,B,200000,200000,296200,296200,0.001,0.002,1.48,1.479,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD", "FXSpotFwd");

        FXPaymentParameters params = ((FXSwap) refreshedCreatedTrade).getNearLeg().getFXPayment();
        FXPaymentParameters farParams = ((FXSwap) refreshedCreatedTrade).getFarLeg().getFXPayment();
        assertEquals(refreshedCreatedTrade.getTradeDate(), DateTimeFactory.newDate(1, 1, 2013));
        assertEquals(Double.valueOf(params.getCurrency1Amount()), Double.valueOf(200000.0));
        assertEquals(Double.valueOf(params.getCurrency2Amount()), Double.valueOf(296200.0));
        assertEquals(Double.valueOf(params.getFXRate().getRate()), Double.valueOf(1.481));
        assertEquals(Double.valueOf(params.getFXRate().getSpotRate()), Double.valueOf(1.48));
        assertEquals(Double.valueOf(params.getFXRate().getForwardPoints()), Double.valueOf(0.001));
        // A near date given as a date, not a tenor, leaves the near tenor null.
        assertNull(params.getTenor());
        assertEquals(params.getValueDate(), DateTimeFactory.newDate(1, 4, 2013));

        assertEquals(Double.valueOf(farParams.getCurrency1Amount()), Double.valueOf(200000.0));
        assertEquals(Double.valueOf(farParams.getCurrency2Amount()), Double.valueOf(296200.0));
        assertEquals(Double.valueOf(farParams.getFXRate().getRate()), Double.valueOf(1.481));
        assertEquals(Double.valueOf(farParams.getFXRate().getSpotRate()), Double.valueOf(1.479));
        assertEquals(Double.valueOf(farParams.getFXRate().getForwardPoints()), Double.valueOf(0.002));
        assertEquals(farParams.getTenor().getName(), "2W");
        // 2W from trade date 1/1/2013 gives a far value date of 1/18/2013.
        assertEquals(farParams.getValueDate(), DateTimeFactory.newDate(1, 18, 2013));

        assertEquals(refreshedCreatedTrade.getTradeClassification().getShortName(), "FXSpotFwd");
    }

    public void testFailureSwapSpotFwdCSV() throws Exception
    {
        // The same row as the passing FwdFwd case, but typed FXSpotFwd with a 1W near tenor. The
        // loader rejects it, so execute returns null.
        Trade refreshedCreatedTrade = execute("01/04/2013,1W,2W,EUR/USD,FXSpotFwd,S,B,200000,200000,296200,296200,0.001,0.002,1.48,1.479,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD", "FXSpotFwd");

        assertNull(refreshedCreatedTrade);
    }

    public void testFailureNearFarSameBuySellSwapCSV() throws Exception
    {
        // Near and far legs both sell (S,S), so the swap is rejected.
        Trade refreshedCreatedTrade = execute("01/04/2013,1W,2W,EUR/USD,FXFwdFwd,S,S,200000,200000,296200,296200,0.001,0.002,1.48,1.479,1.481," + takerName + "," + lpName + "," + takerLeName + "," + lpLeName + ",F,TestOrgRefId,TestCptyRefId," + takerUserName + "," + lpUserName + ",USD", "FXFwdFwd");

        assertNull(refreshedCreatedTrade);
    }

    /**
     * Builds the same forward-forward as testSwapFwdFwdCSV, but as a message with the value dates
     * computed there (1/15/2013 and 1/22/2013), and expects SUCCESS.
     */
    public void testSwapManualTradeWorkflow() throws Exception
    {
        init(takerUser);
        ManualTradeWorkflowMessage mtm = new ManualTradeWorkflowMessageC();
        mtm.setTradeDate(DateTimeFactory.newDate(1, 4, 2013));
        mtm.setValueDate(DateTimeFactory.newDate(1, 15, 2013));
        mtm.setFarValueDate(DateTimeFactory.newDate(1, 22, 2013));
        mtm.setTradeType("FXFwdFwd");
        mtm.setBaseAmount(200000d);
        mtm.setFarBaseAmount(200000d);
        mtm.setBaseCurrency(CurrencyFactory.getCurrency("EUR"));
        mtm.setVariableAmount(296200d);
        mtm.setFarVariableAmount(296200d);
        mtm.setVariableCurrency(CurrencyFactory.getCurrency("USD"));
        mtm.setForwardPoints(0.001);
        mtm.setFarForwardPoints(0.002);
        mtm.setSpotRate(1.48);
        mtm.setFarSpotRate(1.479);
        mtm.setRate(1.481);

        // The portfolio id is the current time in milliseconds, so each run sends a new id.
        mtm.setPortfolioId(new Date().getTime() + "");

        mtm.setTakerOrganization(takerOrg);
        mtm.setMakerOrganization(lpOrg);
        mtm.setTakerLegalEntity(takerLe);
        mtm.setMakerLegalEntity(lpLe);
        mtm.setTakerRefId("TestOrgRefId");
        mtm.setMakerRefId("TestOrgRefId");
        mtm.setTakerUser(takerUser);
        mtm.setMakerUser(lpUser);
        mtm.setDealtCurrency(mtm.getVariableCurrency());
        WorkflowMessage responseMsg = ts.createManualTrade(mtm);
        log("responseMsg.errors=" + printWorkflowErrors(responseMsg) + ",status=" + responseMsg.getStatus());
        log("responseMsg.object=" + responseMsg.getObject());
        assertTrue(responseMsg.getStatus() == MessageStatus.SUCCESS);

    }

    public void testSwapFailureFWDWithSameSpotDateManualTradeWorkflow() throws Exception
    {
        init(takerUser);
        ManualTradeWorkflowMessage mtm = new ManualTradeWorkflowMessageC();
        mtm.setTradeDate(DateTimeFactory.newDate(1, 4, 2013));
        // Differs from the passing workflow only in the near value date (1/8/2013 rather than
        // 1/15/2013) and the missing portfolio id, and must fail.
        mtm.setValueDate(DateTimeFactory.newDate(1, 8, 2013));
        mtm.setFarValueDate(DateTimeFactory.newDate(1, 22, 2013));
        mtm.setTradeType("FXFwdFwd");
        mtm.setBaseAmount(200000d);
        mtm.setFarBaseAmount(200000d);
        mtm.setBaseCurrency(CurrencyFactory.getCurrency("EUR"));
        mtm.setVariableAmount(296200d);
        mtm.setFarVariableAmount(296200d);
        mtm.setVariableCurrency(CurrencyFactory.getCurrency("USD"));
        mtm.setForwardPoints(0.001);
        mtm.setFarForwardPoints(0.002);
        mtm.setSpotRate(1.48);
        mtm.setFarSpotRate(1.479);
        mtm.setRate(1.481);
        mtm.setTakerOrganization(takerOrg);
        mtm.setMakerOrganization(lpOrg);
        mtm.setTakerLegalEntity(takerLe);
        mtm.setMakerLegalEntity(lpLe);
        mtm.setTakerRefId("TestOrgRefId");
        mtm.setMakerRefId("TestOrgRefId");
        mtm.setTakerUser(takerUser);
        mtm.setMakerUser(lpUser);
        mtm.setDealtCurrency(mtm.getVariableCurrency());
        WorkflowMessage responseMsg = ts.createManualTrade(mtm);
        log("responseMsg.errors=" + printWorkflowErrors(responseMsg) + ",status=" + responseMsg.getStatus());
        log("responseMsg.object=" + responseMsg.getObject());
        assertTrue(responseMsg.getStatus() == MessageStatus.FAILURE);

    }

    /**
     * Pairs the n-th CSV value with the n-th header name, so a shorter row just leaves the
     * trailing columns out of the map. A row with more values than header names would make
     * headerTok throw NoSuchElementException.
     */
    private HashMap getMap(String csv, String tradeType)
    {
        // StringTokenizer skips empty fields, so an empty value between two commas would shift
        // every later value onto the next column name.
        StringTokenizer tok = new StringTokenizer(csv, ",");
        StringTokenizer headerTok = new StringTokenizer(getHeader(tradeType), ",");
        HashMap out = new HashMap(15);
        while (tok.hasMoreTokens())
            out.put(headerTok.nextToken(), tok.nextToken());
        return out;
    }

    /**
     * Every type other than FXSpot and Outright, including both swap types, gets the swap header.
     */
    private String getHeader(String tradeType)
    {
        if (tradeType.equals("FXSpot"))
            return headerSpot;
        else if (tradeType.equals("Outright"))
            return headerOutright;
        else return headerSwap;
    }

    /**
     * Joins the error codes as "Error code=X," entries for logging. A null error collection gives
     * an empty string.
     */
    private String printWorkflowErrors(WorkflowMessage wm)
    {
        StringBuilder sb = new StringBuilder();
        if (wm.getErrors() != null)
            for (ErrorMessage em : (Collection<ErrorMessage>) wm.getErrors())
                sb.append("Error code=" + em.getCode()).append(",");
        return sb.toString();
    }

}
