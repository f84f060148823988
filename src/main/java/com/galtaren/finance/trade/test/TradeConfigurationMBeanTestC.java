/*
 * Exercises the trade configuration mbean by writing configuration keys with setProperty and
 * reading them back through its typed getters. Most tests follow one pattern. They assert the
 * configured default, load organizations by name, and set a global key. They then set keys that
 * end with an organization's name and check that this suffixed value wins for that organization,
 * even after the global key changes. Several tests then clear an override with null or an empty
 * string and check that the organization falls back to the global value. Every test works through
 * the single mbean field and catches exceptions, printing them and failing with its own name.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.finance.trade.configuration.TradeConfiguration;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.test.MBeanTestCaseC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.util.IdcUtilC;

import java.util.Collection;

/**
 * Test case built on MBeanTestCaseC, which supplies the testProperty and log helpers used below.
 */
public class TradeConfigurationMBeanTestC extends MBeanTestCaseC {

    /**
     * Fetched from the factory and cast to TradeConfiguration when the test object is built; every
     * read and write in these tests goes through this one reference, so a key set earlier in a
     * test is what the later getter calls in that test see.
     */
    TradeConfiguration    tradeMBean   = (TradeConfiguration) TradeConfigurationFactory.getTradeConfigurationMBean();

    public TradeConfigurationMBeanTestC(String aName) {
        super(aName);
    }

    /**
     * Each call hands the inherited testProperty helper the mbean, an attribute name, the
     * configuration key behind it and a trailing 0 or 1. The key strings listed here are the same
     * ones the later tests pass to setProperty, so a key renamed in one place must be renamed in
     * the other.
     */
    public void testProperties() {
        testProperty(tradeMBean,"STPDownloadEnabledForManualTrade","Idc.ManualTrade.STPDownload.Enabled",0);
        testProperty(tradeMBean,"nettingInterTradeMSPause","Idc.Netting.InterTrade.MSPause",1);
        testProperty(tradeMBean,"nettingTxBatchSize","Idc.Netting.Transaction.CommitSize",1);
        testProperty(tradeMBean,"netingProgressRefreshTime","Idc.Netting.Progress.RefreshTime",1);
        testProperty(tradeMBean,"nettingVerifiedDealsTimeInterval","Idc.Netting.DoneDeals.DataWarehouse.Time",1);
        // Key prefixes are mixed, IDC here and Idc for most others, and are copied verbatim;
        // testShowAllSpreadsConfig writes exactly this IDC.STP.Spreads.ShowAll string.
        testProperty(tradeMBean,"showAllSpreadsInSTP","IDC.STP.Spreads.ShowAll",0);
        testProperty(tradeMBean,"showEndOfDayRateInFIXSTP","Idc.STP.FIX.EOD_RATE",0);
        testProperty(tradeMBean,"NZDRollTimeRollTradeDateEnabled","IDC.NZD.ROLLTIME.ROLLTRADEDATE.ENABLED",0);
        testProperty(tradeMBean,"showChannelInFIXSTP","Idc.FIX.STP.Include.Channel",0);
        testProperty(tradeMBean,"NDFSupported","Idc.Trade.NDF.Support.Enabled",0);
        testProperty(tradeMBean,"FSRSupported","Idc.Trade.FSR.Support.Enabled",0);
        testProperty(tradeMBean,"SSPSupported","Idc.Trade.SSP.Support.Enabled",0);
        testProperty(tradeMBean,"SSPSTPSupported","Idc.Trade.SSP.STP.Support.Enabled",0);
        testProperty(tradeMBean,"useInternalQueueForFIXSTP","Idc.FCS.FIXSTP.UseInternalQueue",0);
        testProperty(tradeMBean,"setMaskLPEnabled","Idc.FCS.MaskLP.Enabled",0);
        testProperty(tradeMBean,"sendTradeCaptureReportWithoutSTP","Idc.FCS.SendTradeCaptureReportWithoutSTP",0);
        testProperty(tradeMBean,"nettablePositionQueryDirectSqlExecutionEnabled","Idc.Nettable.Position.Query.Direct.SQLExecution.Enabled",0);
        // maxNumDoneTrades and STPMessageIdGenerationSource are the entries later read back
        // through int getters; the other entries checked by later tests are read through boolean
        // is... getters.
        testProperty(tradeMBean,"maxNumDoneTrades","Idc.Trade.Max.DoneTrades",1);
        testProperty(tradeMBean,"manualTradeMismatchedCoverAllowed","Idc.Admin.ManualTrade.MismatchedCoverAllowed",0);
        testProperty(tradeMBean,"useNewMISURLForAutoRollScheduler","Idc.AutoRollScheduler.UseNewMISURL",0);
        testProperty(tradeMBean,"alternateMISURLInfoEnabled","Idc.AutoRollScheduler.Alternate.MISURL.Positions.Info.Enabled",0);
        testProperty(tradeMBean,"useBusinessExecDateForTransactTime","Idc.FCS.TransactTime.UseBusinessExecDate",0);
        testProperty(tradeMBean,"STPMessageIdGenerationSource","Idc.Trade.STP.MessageId.Source",1);
        testProperty(tradeMBean,"batchTradeSupported","Idc.Trade.Batch.Supported",0);
        testProperty(tradeMBean,"nettingTradesIncludeTid","Idc.Netting.Trades.Include.tid",0);
        testProperty(tradeMBean,"PBCoverTradeMakerRefEnabled","Idc.PB.CoverTrade.Maker.Reference.Id.Enabled",0);
        testProperty(tradeMBean,"priceSkewEnabled","Idc.Price.Skew.Enabled",0);
    }

    /**
     * Checks the boolean flag for showing all spreads in STP: global default, global change,
     * per-organization override, and that an override survives a later global change.
     */
    public void testShowAllSpreadsConfig() {
        try {
            //config set the default
            assertFalse(tradeMBean.isShowAllSpreadsInSTP());

            // Organizations are looked up by name, and that same name is the suffix of their
            // override keys, e.g. FI1 gives IDC.STP.Spreads.ShowAll.FI1.
            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI2");
            // With no suffixed key set yet, each organization gets the global value, here false.
            assertFalse(tradeMBean.isShowAllSpreadsInSTP(org1));
            assertFalse(tradeMBean.isShowAllSpreadsInSTP(org2));

            //set parent property, but leave child property
            tradeMBean.setProperty("IDC.STP.Spreads.ShowAll", "true", 0, null);

            // Only the global key was set to true, so both organizations inherit true.
            assertTrue(tradeMBean.isShowAllSpreadsInSTP(org1));
            assertTrue(tradeMBean.isShowAllSpreadsInSTP(org2));

            //override property for settled template fi
            tradeMBean.setProperty("IDC.STP.Spreads.ShowAll.FI1", "true", 0, null);
            // FI2 is set explicitly to false while the global key is still true, which is what
            // lets the next assertion tell an override apart from the inherited value.
            tradeMBean.setProperty("IDC.STP.Spreads.ShowAll.FI2", "false", 0, null);

            // FI1 gives true from its own key, and FI2 gives false from its own key despite the
            // true global.
            assertTrue(tradeMBean.isShowAllSpreadsInSTP(org1));
            assertFalse(tradeMBean.isShowAllSpreadsInSTP(org2));

            //change parent property, and check overridden child property
            tradeMBean.setProperty("IDC.STP.Spreads.ShowAll", "false", 0, null);

            // After the global flips to false, FI1 still reads true, so the suffixed key is
            // checked before the global one.
            assertTrue(tradeMBean.isShowAllSpreadsInSTP(org1)); // overridden property remains
            assertFalse(tradeMBean.isShowAllSpreadsInSTP(org2)); // overridden property remains
        }
        catch (Exception e) {
            // Any exception from the lookups or the mbean is printed and turned into a failure
            // carrying the test's name.
            e.printStackTrace();
            fail("testShowAllSpreadsConfig");
        }
    }

    /**
     * Checks that each of four trade classifications has a non-empty spread list by default, and
     * that setting the per-classification key replaces that list.
     */
    public void testSupportedSpreadsForTradeType() {
        try
        {
            ReadNamedEntityC namedEntityReader = new ReadNamedEntityC();
            // Classifications are loaded by name; that name is the suffix used in
            // IDC.STP.Spreads.<name> further down.
            TradeClassification spot = (TradeClassification) namedEntityReader.execute(TradeClassificationC.class, "FXSpot");
            TradeClassification outright = (TradeClassification) namedEntityReader.execute(TradeClassificationC.class, "FXOutright");
            TradeClassification spotFwd = (TradeClassification) namedEntityReader.execute(TradeClassificationC.class, "FXSpotFwd");
            TradeClassification fwdFwd = (TradeClassification) namedEntityReader.execute(TradeClassificationC.class, "FXFwdFwd");
            // The getter takes the classification object, not its name, and must return a non-null
            // collection with at least one entry before any key is set.
            Collection<String> spotSpreads = tradeMBean.getSTPSpreads(spot);
            assertNotNull(spotSpreads);
            assertTrue(spotSpreads.size() > 0);

            Collection<String> outrightSpreads = tradeMBean.getSTPSpreads(outright);
            assertNotNull(outrightSpreads);
            assertTrue(outrightSpreads.size() > 0);

            Collection<String> spotFwdSpreads = tradeMBean.getSTPSpreads(spotFwd);
            assertNotNull(spotFwdSpreads);
            assertTrue(spotFwdSpreads.size() > 0);

            Collection<String> fwdFwdSpreads = tradeMBean.getSTPSpreads(fwdFwd);
            assertNotNull(fwdFwdSpreads);
            assertTrue(fwdFwdSpreads.size() > 0);

            // A single spread name gives a one-element collection, so the value replaces the
            // default list rather than adding to it.
            tradeMBean.setProperty("IDC.STP.Spreads.FXSpot", "PMMinSprd", 0, null);
            spotSpreads = tradeMBean.getSTPSpreads(spot);
            assertEquals(spotSpreads.size(), 1);

            // The value is split on commas: three names separated by two commas yield a collection
            // of size 3.
            tradeMBean.setProperty("IDC.STP.Spreads.FXSpot", "PMMinSprd,PPCustSprd,PPSpotSprd", 0, null);
            spotSpreads = tradeMBean.getSTPSpreads(spot);
            assertEquals(spotSpreads.size(), 3);

        } catch (Exception e) {
            e.printStackTrace();
            fail("testSupportedSpreadsForTradeType");
        }
        
    }
    
    /**
     * Same override pattern as the spreads test, applied to the end-of-day rate flag for FIX STP.
     */
    public void testShowEndOfDayRateConfig() {
        try {
            //config set the default
            assertFalse(tradeMBean.isShowEndOfDayRateInFIXSTP());

            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI2");
            // No suffixed key exists yet, so both organizations take the global default false.
            assertFalse(tradeMBean.isShowEndOfDayRateInFIXSTP(org1));
            assertFalse(tradeMBean.isShowEndOfDayRateInFIXSTP(org2));

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.STP.FIX.EOD_RATE", "true", 0, null);

            // Global key true and no suffixed keys, so both organizations read true.
            assertTrue(tradeMBean.isShowEndOfDayRateInFIXSTP(org1));
            assertTrue(tradeMBean.isShowEndOfDayRateInFIXSTP(org2));

            //override property for settled template fi
            tradeMBean.setProperty("Idc.STP.FIX.EOD_RATE.FI1", "true", 0, null);
            // The explicit false for FI2 is set while the global is true, so the check below can
            // only pass if the suffixed key is read.
            tradeMBean.setProperty("Idc.STP.FIX.EOD_RATE.FI2", "false", 0, null);

            assertTrue(tradeMBean.isShowEndOfDayRateInFIXSTP(org1));
            assertFalse(tradeMBean.isShowEndOfDayRateInFIXSTP(org2));

            //change parent property, and check overridden child property
            tradeMBean.setProperty("Idc.STP.FIX.EOD_RATE", "false", 0, null);

            // Global is now false; FI1 keeps true and FI2 keeps false from their own keys.
            assertTrue(tradeMBean.isShowEndOfDayRateInFIXSTP(org1)); // overridden property remains
            assertFalse(tradeMBean.isShowEndOfDayRateInFIXSTP(org2)); // overridden property remains
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("testShowEndOfDayRateConfig");
        }
    }

    /**
     * Same pattern with the polarity reversed: the channel flag defaults to true, and the global
     * change switches it to false.
     */
    public void testShowChannelInFIXSTPConfig() {
        try {
            //config set the default
            assertTrue(tradeMBean.isShowChannelInFIXSTP());

            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI2");
            assertTrue(tradeMBean.isShowChannelInFIXSTPMap(org1));
            // Both organizations inherit the global true.
            assertTrue(tradeMBean.isShowChannelInFIXSTPMap(org2));

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.FIX.STP.Include.Channel", "false", 0, null);

            // Setting the global to false turns both organizations off, since neither has its own
            // key yet.
            assertFalse(tradeMBean.isShowChannelInFIXSTPMap(org1));
            assertFalse(tradeMBean.isShowChannelInFIXSTPMap(org2));

            //override property for settled template fi
            tradeMBean.setProperty("Idc.FIX.STP.Include.Channel.FI1", "true", 0, null);
            tradeMBean.setProperty("Idc.FIX.STP.Include.Channel.FI2", "false", 0, null);

            // FI1 is switched back on by its own key even though the global is false.
            assertTrue(tradeMBean.isShowChannelInFIXSTPMap(org1));
            assertFalse(tradeMBean.isShowChannelInFIXSTPMap(org2));

            //change parent property, and check overridden child property
            tradeMBean.setProperty("Idc.FIX.STP.Include.Channel", "true", 0, null);

            // With the global back to true, FI2 still reads false, so its suffixed false wins over
            // the parent.
            assertTrue(tradeMBean.isShowChannelInFIXSTPMap(org1)); // overridden property remains
            assertFalse(tradeMBean.isShowChannelInFIXSTPMap(org2)); // overridden property remains
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("testShowChannelInFIXSTPConfig");
        }
    }

    /**
     * Checks the mask LP flag, including that a null organization reads the global value at every
     * stage.
     */
    public void testSetMaskLPEnabled() {
        try {
            //config set the default
            assertFalse(tradeMBean.isSetMaskLPEnabled(null));

            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI2");
            assertFalse(tradeMBean.isSetMaskLPEnabled(org1));
            assertFalse(tradeMBean.isSetMaskLPEnabled(org2));

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.FCS.MaskLP.Enabled", "true", 0, null);

            // Global true reaches both organizations and the null case alike.
            assertTrue(tradeMBean.isSetMaskLPEnabled(org1));
            assertTrue(tradeMBean.isSetMaskLPEnabled(org2));
            assertTrue(tradeMBean.isSetMaskLPEnabled(null));

            //override property for settled template fi
            tradeMBean.setProperty("Idc.FCS.MaskLP.Enabled.FI1", "true", 0, null);
            tradeMBean.setProperty("Idc.FCS.MaskLP.Enabled.FI2", "false", 0, null);

            // FI1 true and FI2 false come from their suffixed keys, set while the global is true.
            assertTrue(tradeMBean.isSetMaskLPEnabled(org1));
            assertFalse(tradeMBean.isSetMaskLPEnabled(org2));
            
            //change parent property, and check overridden child property
            tradeMBean.setProperty("Idc.FCS.MaskLP.Enabled", "false", 0, null);

            // After the global goes back to false, the overrides stay, while null follows the
            // global to false.
            assertTrue(tradeMBean.isSetMaskLPEnabled(org1)); // overridden property remains
            assertFalse(tradeMBean.isSetMaskLPEnabled(org2)); // overridden property remains
            assertFalse(tradeMBean.isSetMaskLPEnabled(null));
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("testSetMaskLPEnabled");
        }
    }
    
    
    /**
     * Same override check for the price skew flag, with Broker1 and a second organization in place
     * of FI1 and FI2.
     */
    public void testPriceSkewServiceEnabled() {
        try {
            //config set the default
            assertFalse(tradeMBean.isPriceSkewEnabled(null));

            // The override keys below end in these two organization names, so a change to either
            // name here must also be made in the matching setProperty keys.
            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "Broker1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "CITI");
            assertFalse(tradeMBean.isPriceSkewEnabled(org1));
            assertFalse(tradeMBean.isPriceSkewEnabled(org2));

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.Price.Skew.Enabled", "true", 0, null);

            // Global true: both organizations and the null case read true.
            assertTrue(tradeMBean.isPriceSkewEnabled(org1));
            assertTrue(tradeMBean.isPriceSkewEnabled(org2));
            assertTrue(tradeMBean.isPriceSkewEnabled(null));

            //override property for settled template fi
            tradeMBean.setProperty("Idc.Price.Skew.Enabled.Broker1", "true", 0, null);
            tradeMBean.setProperty("Idc.Price.Skew.Enabled.CITI", "false", 0, null);

            // Broker1's own true and the second organization's own false now decide their results.
            assertTrue(tradeMBean.isPriceSkewEnabled(org1));
            assertFalse(tradeMBean.isPriceSkewEnabled(org2));
            
            //change parent property, and check overridden child property
            tradeMBean.setProperty("Idc.Price.Skew.Enabled", "false", 0, null);

            // Global false changes only the null case; both organizations keep their overrides.
            assertTrue(tradeMBean.isPriceSkewEnabled(org1)); // overridden property remains
            assertFalse(tradeMBean.isPriceSkewEnabled(org2)); // overridden property remains
            assertFalse(tradeMBean.isPriceSkewEnabled(null));
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("testPriceSkewServiceEnabled");
        }
    }

    /**
     * Checks the trade capture report flag. It defaults to true, and the test adds the step of
     * clearing overrides with null and with an empty string.
     */
    public void testSendTradeCaptureReportWithoutSTP() {
        try {
            //config set the default
            assertTrue(tradeMBean.isSendTradeCaptureReportWithoutSTP(null));

            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI2");
            assertTrue(tradeMBean.isSendTradeCaptureReportWithoutSTP(org1));
            assertTrue(tradeMBean.isSendTradeCaptureReportWithoutSTP(org2));

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.FCS.SendTradeCaptureReportWithoutSTP", "true", 0, null);
            // Setting the global to true matches the default, so all three results stay true.
            assertTrue(tradeMBean.isSendTradeCaptureReportWithoutSTP(org1));
            assertTrue(tradeMBean.isSendTradeCaptureReportWithoutSTP(org2));
            assertTrue(tradeMBean.isSendTradeCaptureReportWithoutSTP(null));

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.FCS.SendTradeCaptureReportWithoutSTP", "false", 0, null);
            // Global false with no suffixed keys: all three results, including null, drop to
            // false.
            assertFalse(tradeMBean.isSendTradeCaptureReportWithoutSTP(org1));
            assertFalse(tradeMBean.isSendTradeCaptureReportWithoutSTP(org2));
            assertFalse(tradeMBean.isSendTradeCaptureReportWithoutSTP(null));

            //override property for settled template fi
            tradeMBean.setProperty("Idc.FCS.SendTradeCaptureReportWithoutSTP.FI1", "true", 0, null);
            tradeMBean.setProperty("Idc.FCS.SendTradeCaptureReportWithoutSTP.FI2", "false", 0, null);

            // FI1 true and FI2 false come from their own keys while the global is false.
            assertTrue(tradeMBean.isSendTradeCaptureReportWithoutSTP(org1));
            assertFalse(tradeMBean.isSendTradeCaptureReportWithoutSTP(org2));

            //change parent property, and check overridden child property
            tradeMBean.setProperty("Idc.FCS.SendTradeCaptureReportWithoutSTP", "true", 0, null);

            // Global true now; FI2 stays false from its key, and null follows the global to true.
            assertTrue(tradeMBean.isSendTradeCaptureReportWithoutSTP(org1)); // overridden property remains
            assertFalse(tradeMBean.isSendTradeCaptureReportWithoutSTP(org2)); // overridden property remains
            assertTrue(tradeMBean.isSendTradeCaptureReportWithoutSTP(null));

            //remove overridden properties, and check result
            tradeMBean.setProperty("Idc.FCS.SendTradeCaptureReportWithoutSTP.FI1", null, 0, null);
            tradeMBean.setProperty("Idc.FCS.SendTradeCaptureReportWithoutSTP.FI2", "", 0, null);

            // With the overrides gone, both organizations read the global true again.
            assertTrue(tradeMBean.isSendTradeCaptureReportWithoutSTP(org1));
            assertTrue(tradeMBean.isSendTradeCaptureReportWithoutSTP(org2));
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("testSendTradeCaptureReportWithoutSTP");
        }
    }

    /**
     * Checks that a SQL statement template stored under a key ending in a template id is returned
     * when that id is passed to the getter.
     */
    public void testNettablePositionDirectSqlQueryProperties() {
        try {
            // Must equal the 000 suffix written into the key below, since the getter looks the
            // template up by this id.
            String templateId="000";
            String sqlTemplate="sql1";

            // The key and value are literals, so templateId and sqlTemplate above must be changed
            // together with them.
            tradeMBean.setProperty("Idc.Nettable.Position.Query.SQLStatement.Template.000", "sql1", 0, null);

            // Logs the stored value before the assertion, so it shows up in the output even when
            // the comparison fails.
            log("mbean value=" + tradeMBean.getNettablePositionQuerySqlStatementTemplate(templateId));
            assertEquals(tradeMBean.getNettablePositionQuerySqlStatementTemplate(templateId),sqlTemplate);
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("testNettablePositionDirectSqlQueryProperties");
        }
    }

    /**
     * Checks the per-organization maximum count of done trades, including a cleared override that
     * picks up a changed global value.
     */
    public void testDoneTradesQueryMaxCountConfig(){
        try {
            //config set the default
            int defaultMaxCount = tradeMBean.getMaxNumDoneTrades();

            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI2");
            assertEquals(tradeMBean.getMaxNumDoneTrades(org1), defaultMaxCount);
            // Both organizations equal that default while they have no suffixed key.
            assertEquals(tradeMBean.getMaxNumDoneTrades(org2), defaultMaxCount);

            //set parent property, but leave child property
            int newDefaultMaxCount = 500;
            // Global 500 with no overrides: both organizations read 500.
            tradeMBean.setProperty("Idc.Trade.Max.DoneTrades", "500", 0, null);
            assertEquals(tradeMBean.getMaxNumDoneTrades(org1), newDefaultMaxCount);
            assertEquals(tradeMBean.getMaxNumDoneTrades(org2), newDefaultMaxCount);

            //override property for counterparty
            tradeMBean.setProperty("Idc.Trade.Max.DoneTrades.FI1", "1000", 0, null);
            tradeMBean.setProperty("Idc.Trade.Max.DoneTrades.FI2", "3000", 0, null);
            // FI1 reads 1000 and FI2 reads 3000 from their own keys.
            assertEquals(tradeMBean.getMaxNumDoneTrades(org1), 1000);
            assertEquals(tradeMBean.getMaxNumDoneTrades(org2), 3000);

            //change parent property, and check overridden child property
            tradeMBean.setProperty("Idc.Trade.Max.DoneTrades", "50", 0, null);
            // Global lowered to 50; the overrides 1000 and 3000 still win.
            assertEquals(tradeMBean.getMaxNumDoneTrades(org1), 1000); // overridden property remains
            assertEquals(tradeMBean.getMaxNumDoneTrades(org2), 3000); // overridden property remains

            //clear counterparty 1 property, and default counterparty 2 property
            tradeMBean.setProperty("Idc.Trade.Max.DoneTrades.FI1", null, 0, null);
            // Clearing FI1 with null makes it inherit the current global of 50, not the earlier
            // 500 or its old 1000; FI2 keeps 3000.
            assertEquals(tradeMBean.getMaxNumDoneTrades(org1), 50); // overridden property null, inherit from new parent 50
            assertEquals(tradeMBean.getMaxNumDoneTrades(org2), 3000); // overridden property remains
        }catch (Exception e) {
            e.printStackTrace();
            fail("testDoneTradesQueryMaxCountConfig");
        }
    }

    /**
     * Checks how a trade classification name is mapped to a product name. An organization's own
     * mapping is tried first, then its broker's customer mapping, then the global one, and a name
     * that no chosen mapping contains comes back unchanged.
     */
    public void testUPIProductMapping() {
        // Loaded outside the try so the finally block can refresh this same object after the
        // broker is set on it.
        Organization organization = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI1");
        try {
            // Defaults: the spot, outright and NDF classifications map to their own product names,
            // and both swap classifications map to SWAP.
            assertEquals("SPOT",tradeMBean.getUPIProduct(organization,"FXSpot"));
            assertEquals("OUTRIGHT",tradeMBean.getUPIProduct(organization,"FXOutright"));
            assertEquals("NDF",tradeMBean.getUPIProduct(organization,"FXNDF"));
            assertEquals("SWAP",tradeMBean.getUPIProduct(organization,"FXSpotFwd"));
            assertEquals("SWAP",tradeMBean.getUPIProduct(organization,"FXFwdFwd"));
            // Mapping values are comma-separated classification~product pairs; changing FXSpot to
            // SPOT1 under FI1's key changes only that lookup.
            tradeMBean.setProperty("Idc.TradeClsf.Product.Mapping.FI1", "FXSpot~SPOT1,FXOutright~OUTRIGHT,FXNDF~NDF,FXSpotFwd~SWAP,FXFwdFwd~SWAP", 0, null);
            assertEquals("SPOT1",tradeMBean.getUPIProduct(organization,"FXSpot"));

            Organization broker = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "Broker1");
            // Links FI1 to Broker1 in memory, so the broker's customer mapping can be consulted
            // for FI1.
            organization.setBrokerOrganization(broker);
            tradeMBean.setProperty("Idc.TradeClsf.Product.Mapping.BrokerCustomers.Broker1", "FXSpot~SPOT2,FXOutright~OUTRIGHT,FXNDF~NDF,FXSpotFwd~SWAP,FXFwdFwd~SWAP", 0, null);
            // FI1's own mapping is removed so the lookup falls through to Broker1's customer
            // mapping, giving SPOT2.
            tradeMBean.removeProperty("Idc.TradeClsf.Product.Mapping.FI1", 0);
            assertEquals("SPOT2",tradeMBean.getUPIProduct(organization,"FXSpot"));

            tradeMBean.setProperty("Idc.TradeClsf.Product.Mapping", "FXSpot~SPOT3,FXOutright~OUTRIGHT,FXNDF~NDF,FXSpotFwd~SWAP,FXFwdFwd~SWAP", 0, null);
            // With the broker key also removed, the lookup reaches the global mapping just set,
            // giving SPOT3.
            tradeMBean.removeProperty("Idc.TradeClsf.Product.Mapping.BrokerCustomers.Broker1", 0);
            assertEquals("SPOT3",tradeMBean.getUPIProduct(organization,"FXSpot"));
            // FXSpot1 appears in no mapping, so the input name itself is returned.
            assertEquals(tradeMBean.getUPIProduct(organization,"FXSpot1"),"FXSpot1");
            // FI1's mapping is set again without an FXSpot pair. The result is FXSpot, not the
            // global SPOT3, so a mapping found at the organization level is used on its own and is
            // not merged with the global one.
            tradeMBean.setProperty("Idc.TradeClsf.Product.Mapping.FI1", "FXOutright~OUTRIGHT,FXNDF~NDF,FXSpotFwd~SWAP,FXFwdFwd~SWAP", 0, null);
            assertEquals(tradeMBean.getUPIProduct(organization,"FXSpot"), "FXSpot");
        } catch (Exception e) {
            e.printStackTrace();
            fail("testUPIProductMapping");
        }finally {
            // Runs in finally so the organization object is refreshed after every run, whether or
            // not the test failed.
            IdcUtilC.refreshObject(organization);
        }
    }

    /**
     * Checks the flag for using the business execution date as transact time, through the full
     * cycle of global change, overrides and cleared overrides.
     */
    public void testUseBusinessDateForTransactTime() {
        try {
            //config set the default
            assertFalse(tradeMBean.isUseBusinessExecDateForTransactTime(null));

            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI2");
            assertFalse(tradeMBean.isUseBusinessExecDateForTransactTime(org1));
            assertFalse(tradeMBean.isUseBusinessExecDateForTransactTime(org2));

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.FCS.TransactTime.UseBusinessExecDate", "true", 0, null);
            // Global true: both organizations and null read true.
            assertTrue(tradeMBean.isUseBusinessExecDateForTransactTime(org1));
            assertTrue(tradeMBean.isUseBusinessExecDateForTransactTime(org2));
            assertTrue(tradeMBean.isUseBusinessExecDateForTransactTime(null));

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.FCS.TransactTime.UseBusinessExecDate", "false", 0, null);
            // Global false: all three read false again.
            assertFalse(tradeMBean.isUseBusinessExecDateForTransactTime(org1));
            assertFalse(tradeMBean.isUseBusinessExecDateForTransactTime(org2));
            assertFalse(tradeMBean.isUseBusinessExecDateForTransactTime(null));

            //override property for settled template fi
            tradeMBean.setProperty("Idc.FCS.TransactTime.UseBusinessExecDate.FI1", "true", 0, null);
            tradeMBean.setProperty("Idc.FCS.TransactTime.UseBusinessExecDate.FI2", "false", 0, null);

            // FI1 reads true and FI2 reads false from their own keys.
            assertTrue(tradeMBean.isUseBusinessExecDateForTransactTime(org1));
            assertFalse(tradeMBean.isUseBusinessExecDateForTransactTime(org2));

            //change parent property, and check overridden child property
            tradeMBean.setProperty("Idc.FCS.TransactTime.UseBusinessExecDate", "true", 0, null);

            // Global true again; FI2 keeps false from its override and null follows the global.
            assertTrue(tradeMBean.isUseBusinessExecDateForTransactTime(org1)); // overridden property remains
            assertFalse(tradeMBean.isUseBusinessExecDateForTransactTime(org2)); // overridden property remains
            assertTrue(tradeMBean.isUseBusinessExecDateForTransactTime(null));

            //remove overridden properties, and check result
            tradeMBean.setProperty("Idc.FCS.TransactTime.UseBusinessExecDate.FI1", null, 0, null);
            tradeMBean.setProperty("Idc.FCS.TransactTime.UseBusinessExecDate.FI2", "", 0, null);

            // Both organizations now inherit the global true.
            assertTrue(tradeMBean.isUseBusinessExecDateForTransactTime(org1));
            assertTrue(tradeMBean.isUseBusinessExecDateForTransactTime(org2));
        }catch (Exception e) {
            e.printStackTrace();
            fail("testUseBusinessDateForTransactTime");
        }
    }

    /**
     * Checks the integer message id source in the same way, including that the no-argument getter
     * and a null organization always give the global value.
     */
    public void testSTPMessageIdGenerationSource() {
        try {
            //config set the default
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(), 2);

            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI2");
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org1), 2);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org2), 2);

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.Trade.STP.MessageId.Source", "1", 0, null);
            // Global 1: the no-argument, organization and null forms all return 1.
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(), 1);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org1), 1);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org2), 1);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(null), 1);

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.Trade.STP.MessageId.Source", "0", 0, null);
            // Global 0 reaches all four forms.
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(), 0);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org1), 0);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org2), 0);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(null), 0);

            //override property for settled template fi
            tradeMBean.setProperty("Idc.Trade.STP.MessageId.Source.FI1", "1", 0, null);
            tradeMBean.setProperty("Idc.Trade.STP.MessageId.Source.FI2", "2", 0, null);

            // Overrides 1 for FI1 and 2 for FI2 leave the no-argument getter and the null case at
            // the global 0.
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(), 0);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org1), 1);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org2), 2);

            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(null), 0);

            //change parent property, and check overridden child property
            tradeMBean.setProperty("Idc.Trade.STP.MessageId.Source", "0", 0, null);
            // With the global at 0, FI1 still gives 1 and FI2 gives 2 from their own keys.
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(), 0);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org1), 1); // overridden property remains
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org2), 2); // overridden property remains
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(null), 0);

            //clear counterparty 1 property, and default counterparty 2 property
            tradeMBean.setProperty("Idc.Trade.STP.MessageId.Source.FI1", null, 0, null);
            tradeMBean.setProperty("Idc.Trade.STP.MessageId.Source.FI2", "", 0, null);

            // Every form now returns the global 0.
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(), 0);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org1), 0);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(org2), 0);
            assertEquals(tradeMBean.getSTPMessageIdGenerationSource(null), 0);
        }catch (Exception e) {
            e.printStackTrace();
            fail("testSTPMessageIdGenerationSource");
        }
    }
    
   
    /**
     * Checks the batch trade flag through the same cycle as the business date test: default false,
     * global changes, overrides, then cleared overrides.
     */
    public void testBatchTradeSupported() {
        try {
            //config set the default
            assertFalse(tradeMBean.isBatchTradeSupported(null));

            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "FI2");
            assertFalse(tradeMBean.isBatchTradeSupported(org1));
            assertFalse(tradeMBean.isBatchTradeSupported(org2));

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.Trade.Batch.Supported", "true", 0, null);
            // Global true reaches both organizations and null.
            assertTrue(tradeMBean.isBatchTradeSupported(org1));
            assertTrue(tradeMBean.isBatchTradeSupported(org2));
            assertTrue(tradeMBean.isBatchTradeSupported(null));

            //set parent property, but leave child property
            tradeMBean.setProperty("Idc.Trade.Batch.Supported", "false", 0, null);
            // Global false turns all three off.
            assertFalse(tradeMBean.isBatchTradeSupported(org1));
            assertFalse(tradeMBean.isBatchTradeSupported(org2));
            assertFalse(tradeMBean.isBatchTradeSupported(null));

             //override property for settled template fi
            tradeMBean.setProperty("Idc.Trade.Batch.Supported.FI1", "true", 0, null);
            tradeMBean.setProperty("Idc.Trade.Batch.Supported.FI2", "false", 0, null);

            // FI1 reads true and FI2 reads false from their suffixed keys.
            assertTrue(tradeMBean.isBatchTradeSupported(org1));
            assertFalse(tradeMBean.isBatchTradeSupported(org2));

            //change parent property, and check overridden child property
            tradeMBean.setProperty("Idc.Trade.Batch.Supported", "true", 0, null);
            // Global true again; FI2 keeps its false override and null follows the global to true.
            assertTrue(tradeMBean.isBatchTradeSupported(org1)); // overridden property remains
            assertFalse(tradeMBean.isBatchTradeSupported(org2)); // overridden property remains
            assertTrue(tradeMBean.isBatchTradeSupported(null));

            //clear counterparty 1 property, and default counterparty 2 property
            tradeMBean.setProperty("Idc.Trade.Batch.Supported.FI1", null, 0, null);
            tradeMBean.setProperty("Idc.Trade.Batch.Supported.FI2", "", 0, null);

            // Both organizations fall back to the global true.
            assertTrue(tradeMBean.isBatchTradeSupported(org1));
            assertTrue(tradeMBean.isBatchTradeSupported(org2));
        } catch (Exception e) {
            e.printStackTrace();
            fail("testBatchTradeSupported");
        }
    }

}
