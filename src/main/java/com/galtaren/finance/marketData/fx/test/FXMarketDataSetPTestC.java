/*
 * Tests FX market data sets against a live persistence session and the configured static and
 * real-time sets. The areas covered are persisted set flags, copying real-time rates into the
 * static set, end-of-day creation and loading, and in-memory lookups by currency pair, direction,
 * tenor, value date, alias and cross currency. The static set, the real-time set, the standard
 * quote convention and an admin user are read by name when the test object is built, and several
 * tests refresh these cached objects in finally blocks after changing them. Lookup tests build
 * throw-away sets through the private create and add helpers, query them with
 * findSpotConversionMarketDataElement or getMarketDataElement with an FXMask, and use
 * doSanityCheck to confirm that every rate of a returned element quotes the expected base and
 * variable currency.
 */
package com.galtaren.finance.marketData.fx.test;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.instrument.InstrumentClassification;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationFactory;
import com.galtaren.finance.marketData.fx.FXEODMarketDataSetUpdateHandlerC;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataElementComparator;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetUpdateHandlerC;
import com.galtaren.finance.marketData.fx.FXMask;
import com.galtaren.finance.marketData.fx.calculator.OandaMarketDataExtractionCalculatorC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.test.PTestCaseC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Tests for FXMarketDataSet.
 *
 */
public class FXMarketDataSetPTestC
    extends PTestCaseC
{
    static String name = "FX market data set Test";
    /**
     * Handler that copies rates from the real-time set into the static set. The update and insert
     * tests call handle on it with a fresh workflow message and then read the static set to see
     * the result.
     */
    MessageHandler mktDataHandler = new FXMarketDataSetUpdateHandlerC();
    /**
     * Static market data set, read by the name the market data configuration bean reports. Tests
     * read it, assert on it and let handlers change it, so later tests can see those changes
     * unless a finally block refreshes it.
     */
    FXMarketDataSet staticMds = (FXMarketDataSet) new ReadNamedEntityC()
        .execute( FXMarketDataSet.class, 
        MarketDataConfigurationFactory
            .getMarketDataConfigurationMBean().getStaticMarketDataSet());

    /**
     * Source set whose rates feed the static set during an update, named by the configuration
     * bean. Tests write bid and offer rates into its session instance before running the handler.
     */
    FXMarketDataSet realtimeMds = (FXMarketDataSet) new ReadNamedEntityC()
        .execute( FXMarketDataSet.class, 
        MarketDataConfigurationFactory
            .getMarketDataConfigurationMBean()
            .getSourceMarketDataSetForStaticMarketDataUpdate());

    /**
     * Standard quote convention shared by every element the helpers build. Some tests add rate
     * bases to it in memory and refresh it afterwards, and testInverseCurrencyPairRateLookups
     * reassigns the field to a refreshed copy.
     */
    FXRateConvention stdConv = (FXRateConvention) new ReadNamedEntityC()
        .execute(FXRateConvention.class, "STDQOTCNV");
            
    protected String adminUserName = "Integral";
    /**
     * User whose session context init installs before a handler or lookup runs.
     */
    User adminUser = ( User ) new ReadNamedEntityC().execute( User.class, adminUserName );
    
    /**
     * Constructor for FXMarketDataSetPTest.
     *
     * @param name The test name.
     */
    public FXMarketDataSetPTestC(String name)
    {
        super(name);
    }

    /**
     * Tests persistence of test market data set objects.
     */
    public void testFieldsPersistence()
    {
        try
        {
            Session session = getPersistenceSession();
            UnitOfWork uow = session.acquireUnitOfWork();
            // EclipseLink does not write objects of read-only classes, so clearing that list lets
            // the unit of work insert the new market data set on commit.
            uow.removeAllReadOnlyClasses();
                
            // A plain new set must already report interpolate as true and absoluteBaseDate as
            // false before any persistence. The same checks on the registered clone show that
            // registering keeps these defaults.
            FXMarketDataSet testMds = new FXMarketDataSetC();
            
            assertTrue( testMds.isInterpolate() );
            assertFalse( testMds.isAbsoluteBaseDate() );
            
            // registerObject returns the unit of work's working clone, and only changes made on
            // that clone are written at commit. The original testMds stays untouched until the
            // refresh below.
            FXMarketDataSet registeredTestMds = (FXMarketDataSet) uow.registerObject( testMds );
            // The current time in milliseconds makes the short name differ between runs, so
            // repeated runs insert new rows instead of colliding on one name.
            registeredTestMds.setShortName( "Test" + System.currentTimeMillis() );
            registeredTestMds.setStatus( 'T' );
            
            assertTrue( registeredTestMds.isInterpolate() );
            assertFalse( registeredTestMds.isAbsoluteBaseDate() );
            
            // Both flags are flipped away from their defaults. A value read back after the commit
            // can then only come from the database, not from the constructor.
            registeredTestMds.setInterpolate( false );
            registeredTestMds.setAbsoluteBaseDate( true );
            
            uow.commit();
            
            // refreshObject rereads the row and overwrites the cached object, so the assertions
            // below check what was stored rather than what was set in memory.
            testMds = (FXMarketDataSet) session.refreshObject( testMds );
            
            log( "testMds="+testMds
                +",interpolate="+testMds.isInterpolate()
                +",absoluteBaseDate="+testMds.isAbsoluteBaseDate() );
            
            assertFalse( testMds.isInterpolate() );
            assertTrue( testMds.isAbsoluteBaseDate() );

        }
        catch (Exception e)
        {
            fail("Exception in testFieldsPersistence : ",e );
        }
    }
    
    
    /**
     * Tests updating the static market data set from the real time market data set.
     */
    public void testStaticMarketDataSetUpdate()
    {
        try
        {
            // When real-time data comes from an external source the test returns at once and
            // passes without checking anything.
            if( ( MarketDataConfigurationFactory.getMarketDataConfigurationMBean()
            .isExternalRealTimeMarketData() ) )
                return;
            
            // Installs the admin user's session context before the real-time set is read and the
            // handler runs.
            init(adminUser);
            
            // These exact values are compared with == later, so the handler must copy them
            // unchanged. For example, a stored bid of 1.23450001 would fail the check.
            double bidRate = 1.2345;
            double offerRate = 1.3456;
        
            
            CurrencyPair ccyPair = CurrencyFactory.newCurrencyPair(
                "EUR","USD");
            // The false flag asks only for an element quoted directly as EUR/USD, so an element
            // quoted the other way round is not taken here.
            FXMarketDataElement mde1 = 
                realtimeMds.getFXRate(
                    ccyPair, false, Tenor.SPOT_TENOR);
            
            log( "EUR/USD spot rate in real time mds="+mde1 );
            
            // With no element present, one is built from scratch: a spot tenor, bid and offer on
            // the standard convention, and an effective time of now. It is then added to the
            // session instance's element list, which is where the handler will look for it.
            if( mde1 == null )
            {
                mde1 = FXMarketDataFactory.newFXMarketDataElement();
                mde1.setFXPrice( FXPriceFactory.newFXPrice() );
                mde1.setTenor( Tenor.SPOT_TENOR );

                FXRate bid = FXFactory.newFXRate();
                bid.setCurrencyPair(ccyPair);
                bid.setRate(bidRate);
                bid.setFXRateConvention( stdConv );

                mde1.getFXPrice().setBidFXRate(bid);

                FXRate offer = FXFactory.newFXRate();
                offer.setCurrencyPair(ccyPair);
                offer.setRate(offerRate);
                offer.setFXRateConvention( stdConv );

                mde1.getFXPrice().setOfferFXRate(offer);

                mde1.setEffectiveDateTime( DateTimeFactory.newDateTime() );
                
                realtimeMds.getSessionInstance().getMarketDataElements().add(mde1);
            }
            else
            {
                // An existing element is changed in place, so the real-time set's own object now
                // carries the test rates.
                mde1.getFXPrice().getBidFXRate().setRate( bidRate );
                mde1.getFXPrice().getOfferFXRate().setRate( offerRate );
            }
            
            log( "realtime mds bid rate="+bidRate+",offer rate="+offerRate );
            
            FXMarketDataElement mde2 = 
                staticMds.getFXRate(
                    ccyPair, false, Tenor.SPOT_TENOR);

            // The static set must already hold EUR/USD spot. If it does not, the getFXPrice call
            // below throws, and the catch block turns that into a failure.
            assertEquals( "Static mds will have EUR/USD spot rate.",
                mde2 != null, true );
                
            double staticBidRate =
                mde2.getFXPrice().getBidFXRate().getRate();
            double staticOfferRate =
                mde2.getFXPrice().getOfferFXRate().getRate();
            
            log( "static mds bid rate="+staticBidRate
                +",offer rate="+staticOfferRate );
            
            // Runs the copy from the real-time set to the static set, then looks the static
            // element up again, because the handler may replace the element instead of updating
            // it.
            mktDataHandler.handle(MessageFactory.newWorkflowMessage());
            
            FXMarketDataElement mde3 = 
            staticMds.getFXRate(
                ccyPair, false, Tenor.SPOT_TENOR);
            
            log( "Static mds bid rate="
                +mde3.getFXPrice().getBidFXRate().getRate()
                +",offer rate="+mde3.getFXPrice().getOfferFXRate().getRate() );
            
            // Subtracting and comparing with 0.0 is an exact double equality. Bid 1.2345 and offer
            // 1.3456 must arrive bit for bit.
            assertEquals( "Static mds bid rate",
                (mde3.getFXPrice().getBidFXRate().getRate() - bidRate) == 0.0,
                    true );
            assertEquals( "Static mds offer rate",
                (mde3.getFXPrice().getOfferFXRate().getRate() - offerRate) == 0.0,
                    true);

        }
        catch (Exception e)
        {
            // Any exception, including a NullPointerException from a missing element, is printed
            // and turned into a plain failure.
            e.printStackTrace();
            fail();
        }
    }

    
    /**
     * Tests creation of the end of day market data set.
     */
    public void testEndOfDayMarketDataSetCreate()
    {
        try
        {
            init(adminUser);
            
            // The end-of-day set is expected under the date before the current trade date that the
            // end-of-day service reports, so the query below uses that date and not today.
            IdcDate baseDate = EndOfDayServiceFactory
                .getEndOfDayService().getCurrentTradeDate().previousDate();
            
            // Runs the end-of-day handler, which should create or keep a set named "EODMDS" for
            // the base date.
            new FXEODMarketDataSetUpdateHandlerC()
                .handle(MessageFactory.newWorkflowMessage());
            
            // A null result means no set with that short name and base date exists. The assertion
            // reports it together with the date that was searched.
            FXMarketDataSet eodmds = getEODMarketDataSetForDate( "EODMDS", baseDate );
            
            log( "eodmds="+eodmds+",date="+baseDate );
            
            assertEquals( "eod mds should not be null. mds="+eodmds, 
                eodmds != null, true );

        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail();
        }
    }

    
    /**
     * Tests the end of day update of the static market data set.
     */
    public void testEndOfDayMarketDataSetUpdate()
    {
        try
        {
            // First register OANDA calculator for EOD rates loading
            CalculatorFactory.putCalculator(
                "ExternalMarketDataExtractionCalculator",
                    FXMarketDataSet.class,
                        OandaMarketDataExtractionCalculatorC.class );

            // The extraction calculator has to be registered for FXMarketDataSet before the
            // handler runs, because the handler takes its end-of-day rates from whatever
            // calculator is registered under that key.
            new FXMarketDataSetUpdateHandlerC()
                .handle(MessageFactory.newWorkflowMessage());

            // After the update the static set's base date must equal the current trade date, which
            // shows that the handler rolled the set forward.
            assertEquals( staticMds.getBaseDate(), 
                EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate() );
            
            // The spot grid is indexed by currency index on both axes. Element [i][j] should quote
            // the currency with index i against the currency with index j, and empty cells are
            // null.
            FXMarketDataElement[][] mdes = 
                ((FXMarketDataSetC)staticMds).getSpotElements();
            
            // A null grid skips all checks. Otherwise every filled cell is passed to doSanityCheck
            // with its own row and column as the expected base and variable indices.
            if( mdes != null )
            {
                for( int i = 0; i < mdes.length; i++ )
                {
                    for( int j = 0; j < mdes[i].length; j++ )
                    {
                        FXMarketDataElement mde = mdes[i][j];
                        if( mde != null )
                        {
                            boolean sanityCheck = doSanityCheck( mde, i, j );
                            assertTrue( sanityCheck );
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            fail("testEndOfDayMarketDataSetUpdate",e);
        }
    }

    /**
     * Test EOD market data extraction when two separate FXRateBasis are specified 
     * for one FXRateConvention. FXRateBasis JPY/USD and FXRateBasis USD/GBP are for
     * the same standard quote convention.
     */
    public void testEndOfDayMarketDataSetUpdateWithDoubleConventions()
    {
        try
        {
            Currency jpy = CurrencyFactory.getCurrency( "JPY" );
            Currency usd = CurrencyFactory.getCurrency( "USD" );
            Currency gbp = CurrencyFactory.getCurrency( "GBP" );

            // The base date is cleared so that the later base date assertion can only pass if the
            // handler sets it again.
            staticMds.setBaseDate(null);
            // First add FXRateBasis JPY/USD to the standard quote FXRateConvention
            createAndAddFXRateBasisIfNotPresent(stdConv, jpy, usd, 6, 2,
                2, 3, 2, 2, 10000, 100);
            // Each call adds a basis only if the convention has no basis with that base currency.
            // JPY/USD gets pips factors 10000 and 100 and USD/GBP gets 10000 and 10000, and both
            // are added to the cached convention in memory only.
            createAndAddFXRateBasisIfNotPresent(stdConv, usd, gbp, 4, 2, 
                2, 4, 2, 2, 10000, 10000);

            // These checks confirm that the convention now answers with JPY as base for the JPY
            // and USD pair and with USD as base for USD and GBP, whatever it held before.
            FXRateBasis jpyUsdRb = stdConv.getFXRateBasis( jpy, usd );
            assertNotNull( jpyUsdRb );
            assertTrue(jpy.isSameAs(jpyUsdRb.getBaseCurrency()));

            FXRateBasis usdGbpRb = stdConv.getFXRateBasis( usd, gbp );
            assertNotNull( usdGbpRb );
            assertTrue(usd.isSameAs(usdGbpRb.getBaseCurrency()));

            // register OANDA calculator with the production mds class
            CalculatorFactory.putCalculator(
                "ExternalMarketDataExtractionCalculator",
                    FXMarketDataSet.class,
                        OandaMarketDataExtractionCalculatorC.class );

            // run the handler
            new FXMarketDataSetUpdateHandlerC()
                .handle(MessageFactory.newWorkflowMessage());

            // The update must set the base date, cleared above, to the current trade date.
            assertEquals( staticMds.getBaseDate(),
                EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate() );

            // As in the plain end-of-day test, every filled spot cell must quote its row index
            // against its column index.
            FXMarketDataElement[][] mdes =
              ((FXMarketDataSetC) staticMds).getSpotElements();

            if( mdes != null )
            {
              for( int i = 0; i < mdes.length; i++ )
              {
                for( int j = 0; j < mdes[i].length; j++ )
                {
                  FXMarketDataElement mde = mdes[i][j];
                  if( mde != null )
                  {
                    boolean sanityCheck = doSanityCheck( mde, i, j );
                    assertTrue( sanityCheck );
                  }
                }
              }
            }

            // validate that the USD_JPY rate was loaded
            FXMarketDataElement usdJpyMde = staticMds.findSpotConversionMarketDataElement( usd, jpy, false );
            // A USD/JPY element must exist even though the basis was added as JPY/USD, which shows
            // the loader stored the pair in the other direction.
            assertNotNull( usdJpyMde );
            FXPrice usdJpyPrice = usdJpyMde.getFXPrice();
            // The bid must lie between 50 and 250 as both rate and spot rate. Zero forward points
            // mean a spot element's rate equals its spot rate.
            assertTrue( usdJpyPrice.getBidFXRate().getRate() > 50 );
            assertTrue( usdJpyPrice.getBidFXRate().getRate() < 250 );
            assertTrue( usdJpyPrice.getBidFXRate().getSpotRate() > 50 );
            assertTrue( usdJpyPrice.getBidFXRate().getSpotRate() < 250 );
            assertTrue( usdJpyPrice.getBidFXRate().getForwardPoints() == 0 );
            // verify that the direct JPY_USD was not loaded
            assertNull( staticMds.findSpotConversionMarketDataElement( jpy, usd, false ) );

            // validate that the GBP_USD mde was loaded
            FXMarketDataElement gbpUsdMde = staticMds.findSpotConversionMarketDataElement( gbp, usd, false );
            // GBP/USD is not checked for null first. A missing element throws here and is reported
            // through the catch block.
            FXPrice gbpUsdPrice = gbpUsdMde.getFXPrice();
            // The rate and spot rate must lie between 1 and 3 for GBP/USD, and the forward points
            // must again be zero.
            assertTrue( gbpUsdPrice.getBidFXRate().getRate() > 1 );
            assertTrue( gbpUsdPrice.getBidFXRate().getRate() < 3 );
            assertTrue( gbpUsdPrice.getBidFXRate().getSpotRate() > 1 );
            assertTrue( gbpUsdPrice.getBidFXRate().getSpotRate() < 3 );
            assertTrue( gbpUsdPrice.getBidFXRate().getForwardPoints() == 0 );
            // verify the direct USD_GBP was not loaded
            assertNull( staticMds.findSpotConversionMarketDataElement( usd, gbp, false ) );
        }
        catch (Exception e)
        {
            fail("testEndOfDayMarketDataSetUpdateWithDoubleConventions",e);
        }
        finally
        {
          // refresh the cached mds and convention
          IdcUtilC.refreshObject( staticMds );
          // Refreshing rereads both cached objects from the database. This drops the in-memory
          // bases added above and the elements and base date the handler loaded.
          IdcUtilC.refreshObject( stdConv );
        }

    }

    /**
     * Tests market data set update.
     */
    public void testMarketDataSetUpdate()
    {
        try
        {
            init(adminUser);

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency usd = CurrencyFactory.getCurrency("USD");

            // A unit of work from a new session, so the commit below goes through a session
            // separate from the one the static set was read with.
            UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();

            // The true flag allows an element quoted in either direction, so an EUR/USD element is
            // found even if it is stored as USD/EUR.
            FXMarketDataElement mde = 
              staticMds.findSpotConversionMarketDataElement( eur, usd, true);
            assertNotNull( mde );
            // From here on mde is the working clone, and the setters below change only that clone
            // until commit.
            mde = (FXMarketDataElement)uow.registerObject( mde );
            // The bid's currency pair is rewritten to USD/EUR and its rate raised by 1.0e-4. For
            // example, 1.2345 becomes 1.2346. The offer gets the same change.
            mde.getFXPrice().getBidFXRate().setCurrencyPair( CurrencyFactory.newCurrencyPair( usd, eur ) );
            mde.getFXPrice().getBidFXRate().setRate( mde.getFXPrice().getBidFXRate().getRate() + 1.0e-4 );

            mde.getFXPrice().getOfferFXRate().setCurrencyPair( CurrencyFactory.newCurrencyPair( usd, eur ) );
            mde.getFXPrice().getOfferFXRate().setRate( mde.getFXPrice().getOfferFXRate().getRate() + 1.0e-4 );

            // The mid rate may be missing. It is changed only when present, so bid, offer and mid
            // keep the same currency pair when it exists.
            FXRate mid = mde.getFXPrice().getMidFXRate();
            if( mid != null )
            {
              mid.setCurrencyPair( CurrencyFactory.newCurrencyPair( usd, eur ) );
              mid.setRate( mde.getFXPrice().getMidFXRate().getRate() + 1.0e-4 );
            }

            // The commit writes the swapped pair and raised rates. No assertion follows, so the
            // test fails only if the commit or a later step throws.
            uow.commit();

            // use a unit of work from a new session to set base and variable back
            uow =PersistenceFactory.newSession().acquireUnitOfWork();
            assertNotNull( mde );
            // The clone returned by the first unit of work is registered into a unit of work of
            // another new session to undo the change.
            mde = (FXMarketDataElement)uow.registerObject( mde );
            // Base and variable currency are set one at a time back to EUR and USD, and 1.0e-4 is
            // subtracted. For example, 1.2346 returns to about 1.2345, give or take double
            // rounding.
            mde.getFXPrice().getBidFXRate().setBaseCurrency( eur );
            mde.getFXPrice().getBidFXRate().setVariableCurrency(usd);
            mde.getFXPrice().getBidFXRate().setRate( mde.getFXPrice().getBidFXRate().getRate() - 1.0e-4 );

            mde.getFXPrice().getOfferFXRate().setBaseCurrency( eur );
            mde.getFXPrice().getOfferFXRate().setVariableCurrency(usd);
            mde.getFXPrice().getOfferFXRate().setRate( mde.getFXPrice().getOfferFXRate().getRate() - 1.0e-4 );

            mid = mde.getFXPrice().getMidFXRate();
            if( mid != null )
            {
              mid.setBaseCurrency( eur );
              mid.setVariableCurrency(usd);
              mid.setRate( mde.getFXPrice().getMidFXRate().getRate() -1.0e-4  );
            }

            uow.commit();
        }
        catch (Exception e)
        {
            fail("testMarketDataSetUpdate",e);
        }
    }
    
    
    /**
     * Tests insertion of a new element into the static market data set.
     */
    public void testStaticMarketDataSetInsert()
    {
        try
        {
            init( adminUser );
            
            // As in the update test, an external real-time source makes the test return without
            // checks. Here init runs before this check, not after it.
            if( ( MarketDataConfigurationFactory.getMarketDataConfigurationMBean()
                .isExternalRealTimeMarketData() ) )
                    return;
            
            // A USD/BHD spot quote of 46.56 by 47.34. These values are compared exactly against
            // the static set after the handler runs.
            double bidRate = 46.56;
            double offerRate = 47.34;

            CurrencyPair ccyPair = CurrencyFactory.newCurrencyPair(
                "USD","BHD");
            FXMarketDataElement mde1 = 
                realtimeMds.getFXRate(
                    ccyPair, false, Tenor.SPOT_TENOR);

            // A new element is added to the session instance's list before its effective time and
            // value date are set. Both are set on the same object, so the set sees them too.
            if( mde1 == null )
            {
                mde1 = FXMarketDataFactory.newFXMarketDataElement();
                mde1.setFXPrice( FXPriceFactory.newFXPrice() );
                mde1.setTenor( Tenor.SPOT_TENOR );

                FXRate bid = FXFactory.newFXRate();
                bid.setCurrencyPair(ccyPair);
                bid.setRate(bidRate);
                bid.setFXRateConvention( stdConv );


                mde1.getFXPrice().setBidFXRate(bid);

                FXRate offer = FXFactory.newFXRate();
                offer.setCurrencyPair(ccyPair);
                offer.setRate(offerRate);
                offer.setFXRateConvention( stdConv );

                mde1.getFXPrice().setOfferFXRate(offer);
                
                realtimeMds.getSessionInstance().getMarketDataElements().add(mde1);
                
                mde1.setEffectiveDateTime( DateTimeFactory.newDateTime() );
                // The value date comes from the offer rate's basis, as the spot value date for
                // today's date.
                mde1.setValueDate( offer
                    .getFXRateBasis().getValueDate( DateTimeFactory
                        .newDate(), Tenor.SPOT_TENOR) );
            }
            else
            {
                mde1.getFXPrice().getBidFXRate().setRate( bidRate );
                mde1.getFXPrice().getOfferFXRate().setRate( offerRate );
            }
            
            FXMarketDataElement mde2 = 
                staticMds.getFXRate(
                    ccyPair, false, Tenor.SPOT_TENOR);

            // The static set may not hold USD/BHD yet. Its rates are only logged when present,
            // because this test checks that the handler inserts or updates the pair.
            if( mde2 != null )
            {
                double staticBidRate =
                    mde2.getFXPrice().getBidFXRate().getRate();
                double staticOfferRate =
                    mde2.getFXPrice().getOfferFXRate().getRate();
    
                log( "static mds bid rate="+staticBidRate
                    +",offer="+staticOfferRate );
            }
                
            // The element counts before and after handle are logged so an insertion shows up as a
            // count one higher.
            log( "Before updating, static mds mdes size="
                +staticMds.getMarketDataElements().size() );

            mktDataHandler.handle(MessageFactory.newWorkflowMessage());
            
            log( "After updating, static mds mdes size="
                +staticMds.getMarketDataElements().size() );
            
            // The element must exist after the handler. A null here throws on getFXPrice and fails
            // through the catch block.
            FXMarketDataElement mde3 = 
            staticMds.getFXRate(
                ccyPair, false, Tenor.SPOT_TENOR);
            
            log( "Static mds bid rate="
                +mde3.getFXPrice().getBidFXRate().getRate()
                +",offer rate="+mde3.getFXPrice().getOfferFXRate().getRate() );
            
            assertEquals( "Static mds bid rate",
                (mde3.getFXPrice().getBidFXRate().getRate() - bidRate) == 0.0,
                    true );
            assertEquals( "Static mds offer rate",
                (mde3.getFXPrice().getOfferFXRate().getRate() - offerRate) == 0.0,
                    true);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            fail();
        }
    }
    

    /**
     * Looks up the user's session context and installs it as the current one. Any exception is
     * only logged, so a test carries on with whatever context was active before.
     */
    protected void init(User user)
    {
        try
        {
            IdcSessionContext sessContext = IdcSessionManager.getInstance()
                .getSessionContext( user );
            IdcSessionManager.getInstance().setSessionContext(sessContext);
        }
        catch (Exception e)
        {
            log.error("FXMarketDataSetPTestC.init.ERROR : Error initilising the credit test.", e);
        }
    }

    /**
     * Returns the first FXMarketDataSetC whose short name and base date match, or null when none
     * matches or the query throws.
     */
    private FXMarketDataSet getEODMarketDataSetForDate(
        String eodMdsName, IdcDate date )
    {
        FXMarketDataSet eodMarketDataSet = null;
        try
        {
            ExpressionBuilder eb = new ExpressionBuilder();
            // baseDate is compared as a SQL date, so only the day takes part in the match. Both
            // conditions must hold through the and clause.
            Expression expr = eb.get( "shortName" ).equal( eodMdsName )
                .and( eb.get("baseDate" ).equal( date.asSqlDate() ) );

            // readObject runs on a new session, so it reads from the database and not from the
            // test's cached objects.
            eodMarketDataSet = (FXMarketDataSet) PersistenceFactory
                .newSession().readObject( FXMarketDataSetC.class, expr );
        }
        catch( Exception e )
        {
            log.error( "FXEODMarketDataSetUpdateHandlerC"
                +".getEODMarketDataSetForDate.ERROR : Error while getting EOD mds "
                +"for date="+date,e);
        }

        return eodMarketDataSet;
    }

    /**
     * Tests :
     * i.   create spot market data element with AUD/USD ccy pair and from mds get rate as AUD/USD and USD/AUD.
     * ii.  add spot market data element with USD/AUD ccy pair and from mds get rate as AUD/USD and USD/AUD.
     * iii. keep only the USD/AUD spot market data element and from mds get rate as AUD/USD and USD/AUD.
     */
    public void testInverseCurrencyPairRateLookups()
    {
        try
        {
            Currency aud = CurrencyFactory.getCurrency( "AUD" );
            Currency usd = CurrencyFactory.getCurrency( "USD" );

            // The AUD/USD basis is kept so that its settlement rule set can be copied to a new
            // USD/AUD basis and so that returned elements can be checked against it.
            FXRateBasis audUsd = stdConv.getFXRateBasis( aud, usd );

            FXRateBasis usdAud = stdConv.getFXRateBasis( usd, aud );
            // The lookup for USD then AUD may return a basis with AUD as base. Only in that case
            // is a USD-based basis built and committed, so reruns do not add it twice.
            if( !usdAud.getBaseCurrency().isSameAs( usd ) )
            {
                Session session = PersistenceFactory.newSession();
                UnitOfWork uow = session.acquireUnitOfWork();
                // Both classes are removed from the read-only list so the unit of work writes the
                // convention change and the new basis.
                uow.removeReadOnlyClass( FXRateConventionC.class );
                uow.removeReadOnlyClass( FXRateBasisC.class );

                // The new basis is registered first and then filled in on its clone, and the clone
                // of the convention is the one that receives it. This ensures the commit writes
                // both.
                FXRateConvention fxConv = (FXRateConvention)uow.registerObject( stdConv );

                FXRateBasis rb = FXFactory.newFXRateBasis();
                FXRateBasis regRB = (FXRateBasis)uow.registerObject( rb );
                regRB.setBaseCurrency( usd );
                regRB.setVariableCurrency( aud );
                // Inverse is disallowed and precision, pips factor 1e4 and spot points are set
                // identically in both directions, so USD/AUD quotes stand on their own.
                regRB.setAllowInverse( false );
                regRB.setForwardPointsPrecision( 2 );
                regRB.setInverseForwardPointsPrecision( 2 );
                regRB.setSpotPrecision( 4 );
                regRB.setInverseSpotPrecision( 4 );
                regRB.setFXRateConvention( fxConv );
                regRB.setFXSettlementDateRuleSet(  audUsd.getFXSettlementDateRuleSet() );
                regRB.setPipsFactor( 1e4 );
                regRB.setInversePipsFactor( 1e4 );
                regRB.setSpotPointsPrecision( 2 );
                regRB.setInverseSpotPointsPrecision( 2 );
                
                fxConv.addFXRateBasis( regRB );
                uow.commit();
            }

            // A refresh through a new session reloads the convention so the cached object includes
            // the committed basis. The assertion then confirms a USD-based answer.
            stdConv = (FXRateConvention) PersistenceFactory.newSession()
                .refreshObject(stdConv );
                    
            usdAud = stdConv.getFXRateBasis(usd, aud);
            assertTrue(usdAud.getBaseCurrency().isSameAs(usd));

            // The real-time set's session instance is used for every step below. Clearing its
            // elements, resetting transients and dropping any extended set leaves only the
            // elements this test adds visible to lookups.
            FXMarketDataSet fxMds = (FXMarketDataSet)realtimeMds.getSessionInstance();
            fxMds.getSessionInstance().getMarketDataElements().clear();
            ((FXMarketDataSetC) fxMds).resetTransients();
            fxMds.setExtendedMarketDataSet(null);
            fxMds.getSessionInstance().setExtendedMarketDataSet(null);


            // Phase one: only an AUD/USD spot element exists, with rates 1.2345 by 1.2346.
            FXMarketDataElement eurUsdMde = createMarketDataElement(fxMds, aud, usd, Tenor.SPOT_TENOR );

            // A direct lookup must return that very object, based in AUD and on the AUD/USD basis,
            // whether or not inverse is allowed.
            FXMarketDataElement fxMde1 =
                fxMds.findSpotConversionMarketDataElement(aud, usd, true);
            assertNotNull(fxMde1);
            assertTrue( fxMde1.getFXPrice().getBaseCurrency().isSameAs(aud) );
            assertTrue( fxMde1 == eurUsdMde );
            assertTrue( fxMde1.getFXPrice().getBidFXRate().getFXRateBasis().isSameAs( audUsd ) );
            assertTrue( doSanityCheck( fxMde1, aud.getIndex(),  usd.getIndex() ) );

            assertTrue( doSanityCheck( fxMde1, aud.getIndex(),  usd.getIndex() ) );

            FXMarketDataElement fxMde2 =
                fxMds.findSpotConversionMarketDataElement(aud, usd, false);
            assertNotNull(fxMde2);
            assertTrue( fxMde2.getFXPrice().getBaseCurrency().isSameAs(aud) );
            assertTrue( fxMde2 == eurUsdMde );
            assertTrue( fxMde2.getFXPrice().getBidFXRate().getFXRateBasis().isSameAs( audUsd ) );
            assertTrue( doSanityCheck( fxMde2, aud.getIndex(), usd.getIndex() ) );

            // Asking for USD then AUD with inverse allowed still returns the AUD/USD element
            // itself, with AUD as base and not an inverted copy.
            FXMarketDataElement fxMde3 =
              fxMds.findSpotConversionMarketDataElement(usd, aud, true);
            assertNotNull(fxMde3);
            assertTrue( fxMde3.getFXPrice().getBaseCurrency().isSameAs(aud) );
            assertTrue( fxMde3 == eurUsdMde );
            assertTrue( fxMde3.getFXPrice().getBidFXRate().getFXRateBasis().isSameAs( audUsd ) );
            assertTrue( doSanityCheck( fxMde3, aud.getIndex(), usd.getIndex() ) );

            // With inverse disallowed no USD-based element exists, so the lookup must return null.
            FXMarketDataElement fxMde4 =
              fxMds.findSpotConversionMarketDataElement(usd, aud, false);
            assertNull( fxMde4 );

            // add usd/aud to the mds
            FXMarketDataElement usdEurMde = createMarketDataElement( fxMds, usd, aud, Tenor.SPOT_TENOR );

            // audusd should return the audusd rate basis
            fxMde1 = fxMds.findSpotConversionMarketDataElement(aud, usd, true);
            // Phase two: a USD/AUD element has been added. Each direction must now return the
            // element quoted in that direction, with its matching basis, whatever the inverse
            // flag.
            assertNotNull(fxMde1);
            assertTrue( fxMde1.getFXPrice().getBaseCurrency().isSameAs(aud) );
            assertTrue( fxMde1 == eurUsdMde );
            assertTrue( fxMde1.getFXPrice().getBidFXRate().getFXRateBasis().isSameAs( audUsd ) );
            assertTrue(doSanityCheck(fxMde1, aud.getIndex(), usd.getIndex()));

            // audusd should return the audusd rate basis
            fxMde2 = fxMds.findSpotConversionMarketDataElement(aud, usd, false);
            assertNotNull(fxMde2);
            assertTrue( fxMde2.getFXPrice().getBaseCurrency().isSameAs(aud) );
            assertTrue( fxMde2 == eurUsdMde );
            assertTrue( fxMde2.getFXPrice().getBidFXRate().getFXRateBasis().isSameAs( audUsd ) );
            assertTrue( doSanityCheck( fxMde2, aud.getIndex(), usd.getIndex() ) );

            // usdaud should return the usdaud rate basis
            fxMde3 =
              fxMds.findSpotConversionMarketDataElement(usd, aud, true);
            // The USD/AUD lookup now returns the USD/AUD element, so a directly quoted element is
            // preferred over the inverse of the other one.
            assertNotNull(fxMde3);
            assertTrue( fxMde3.getFXPrice().getBaseCurrency().isSameAs( usd ) );
            assertTrue( fxMde3 == usdEurMde );
            assertTrue( fxMde3.getFXPrice().getBidFXRate().getFXRateBasis().isSameAs( usdAud ) );
            assertTrue( doSanityCheck( fxMde3, usd.getIndex(), aud.getIndex() ) );

            // usdaud should return the usdaud rate basis
            fxMde4 =
              fxMds.findSpotConversionMarketDataElement(usd, aud, false);
            assertNotNull( fxMde4 );
            assertTrue( fxMde4.getFXPrice().getBaseCurrency().isSameAs( usd ) );
            assertTrue( fxMde4 == usdEurMde );
            assertTrue( fxMde4.getFXPrice().getBidFXRate().getFXRateBasis().isSameAs( usdAud ) );
            assertTrue( doSanityCheck( fxMde4, usd.getIndex(), aud.getIndex() ) );

            // clear out mde's and just add usdaud
            fxMds.getMarketDataElements().clear();
            // Both the set's list and its session instance's list are cleared and transients reset
            // before phase three, so no AUD/USD element survives anywhere.
            fxMds.getSessionInstance().getMarketDataElements().clear();
            ((FXMarketDataSetC) fxMds).resetTransients();

            // Phase three: only a USD/AUD element exists.
            usdEurMde = createMarketDataElement( fxMds, usd, aud, Tenor.SPOT_TENOR );

            // audusd should return the usdaud rate basis
            fxMde1 = fxMds.findSpotConversionMarketDataElement(aud, usd, true);
            // AUD/USD with inverse allowed returns the USD/AUD element unchanged, based in USD on
            // the USD/AUD basis, so the sanity check expects USD then AUD.
            assertNotNull(fxMde1);
            assertTrue( fxMde1.getFXPrice().getBaseCurrency().isSameAs(usd) );
            assertTrue( fxMde1 == usdEurMde );
            assertTrue( fxMde1.getFXPrice().getBidFXRate().getFXRateBasis().isSameAs( usdAud ) );
            assertTrue(doSanityCheck(fxMde1, usd.getIndex(), aud.getIndex()));

            // audusd should return the nothing
            fxMde2 = fxMds.findSpotConversionMarketDataElement(aud, usd, false);
            // AUD/USD with inverse disallowed finds nothing, because the only element is quoted
            // the other way.
            assertNull( fxMde2);

            // usdaud should return the usdaud rate basis
            fxMde3 =
             fxMds.findSpotConversionMarketDataElement(usd, aud, true);
            assertNotNull(fxMde3);
            assertTrue( fxMde3.getFXPrice().getBaseCurrency().isSameAs( usd ) );
            assertTrue( fxMde3 == usdEurMde );
            assertTrue( fxMde3.getFXPrice().getBidFXRate().getFXRateBasis().isSameAs( usdAud ) );
            assertTrue( doSanityCheck( fxMde3, usd.getIndex(), aud.getIndex() ) );

            // usdaud should return the usdaud rate basis
            fxMde4 =
             fxMds.findSpotConversionMarketDataElement(usd, aud, false);
            assertNotNull( fxMde4 );
            assertTrue( fxMde4.getFXPrice().getBaseCurrency().isSameAs( usd ) );
            assertTrue( fxMde4 == usdEurMde );
            assertTrue( fxMde4.getFXPrice().getBidFXRate().getFXRateBasis().isSameAs( usdAud ) );
            assertTrue( doSanityCheck( fxMde4, usd.getIndex(), aud.getIndex() ) );
        }
        catch( Exception e )
        {
            fail("testInverseCurrencyPairRateLookups",e); 
        }
        finally
        {
          // refresh the static cache and the realtime mds
          IdcUtilC.refreshObject( stdConv );
          // Rereads the real-time and static sets so the cleared element lists and dropped
          // extended sets do not carry over into later tests.
          IdcUtilC.refreshObject( realtimeMds );
          IdcUtilC.refreshObject( staticMds );
        }
        
    }
    
    /**
     * Builds a spot or tenor element with bid 1.2345 and offer 1.2346 on the standard convention,
     * names it base&variable and adds it with addMarketDataElement, not through the session
     * instance.
     */
    private FXMarketDataElement createMarketDataElement( FXMarketDataSet fxMds, Currency baseCcy, Currency varCcy, Tenor tenor )
    {
        FXRate bidFXRate = FXFactory.newFXRate( baseCcy, varCcy, stdConv );
        FXRate offerFXRate = FXFactory.newFXRate( baseCcy, varCcy, stdConv );
        bidFXRate.setRate( 1.2345 );
        offerFXRate.setRate( 1.2346 );
        
        FXPrice fxPrice = FXPriceFactory.newFXPrice();
        fxPrice.setBidFXRate( bidFXRate );
        fxPrice.setOfferFXRate( offerFXRate );
        
        FXMarketDataElement fxmde = FXMarketDataFactory.newFXMarketDataElement();
        fxmde.setTenor( tenor );
        fxmde.setFXPrice( fxPrice );
        
        // EUR&USD
        String shortName = new StringBuffer(baseCcy.getShortName())
            .append('&')
            .append(varCcy.getShortName())
            .toString();
        
        // For AUD and USD the short name becomes "AUD&USD", made from the two currency short names
        // joined by an ampersand.
        fxmde.setShortName( shortName );
        fxMds.addMarketDataElement(fxmde);
        
        return fxmde;
    }
    
    /**
     * Test market data rate lookup
     */
    public void testMarketDataLookup()
    {
        try
        {
            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency usd = CurrencyFactory.getCurrency("USD");
            Currency jpy = CurrencyFactory.getCurrency("JPY");

            FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
            fxMds.setShortName("TEST"+System.currentTimeMillis());
            // A real-time set makes the add helper put elements on its session instance rather
            // than on the set itself.
            fxMds.setRealtime( true ); 

            addFXMarketDataElement( fxMds, eur, usd, 1.2345, 1.2367 );

            addFXMarketDataElement( fxMds, usd, jpy, 111.11, 112.12 );

            FXMarketDataElement spotMde = fxMds
                .findSpotConversionMarketDataElement( eur, usd, false );
            assertNotNull( spotMde );
            assertTrue( doSanityCheck( spotMde, eur.getIndex(), usd.getIndex() ) );

            spotMde = fxMds
                .findSpotConversionMarketDataElement( eur, usd, true );
            assertNotNull( spotMde );
            assertTrue( doSanityCheck( spotMde, eur.getIndex(), usd.getIndex() ) );

            // With only EUR/USD stored, USD/EUR without inverse finds nothing.
            spotMde = fxMds
                .findSpotConversionMarketDataElement( usd, eur, false );
            assertNull( spotMde );

            // With inverse allowed the EUR/USD element comes back as stored, so the sanity check
            // still expects EUR then USD and not USD then EUR.
            spotMde = fxMds
                .findSpotConversionMarketDataElement( usd, eur, true );
            assertNotNull( spotMde );
            assertTrue( doSanityCheck( spotMde, eur.getIndex(), usd.getIndex() ) );
        }
        catch( Exception e )
        {
          fail( "testMarketDataLookup", e );
        }
    }


    /**
     * Test market data interpolation
     */
    public void testMarketDataInterpolation()
    {
    try{
            IdcDate trdDate = DateTimeFactory.newDate();
            
            FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
            fxMds.setBaseDate( trdDate );   
            fxMds.setShortName("TEST"+System.currentTimeMillis());

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency usd = CurrencyFactory.getCurrency("USD");

            FXRateBasis rb = stdConv
                .getFXRateBasis( eur, usd );
            // The spot date comes from the EUR/USD basis for today's trade date. Dates before it
            // are checked separately below.
            IdcDate spotDate=rb.getSpotDate(trdDate);
            // Quotes rise with tenor: spot 0.98 by 1.0, 1W 1.1 by 1.2, and 2W 1.3 by 1.4. This
            // makes an interpolated value easy to tell apart from any single quote.
            double spotBid = 0.98;
            double spotOffer = 1.0;
            double bid1 = 1.1;
            double bid2 = 1.3;

            double offer1 = 1.2;
            double offer2 = 1.4;

            //Create the Spot tenor quote for eur and usd.
            FXMarketDataElement mdeSpot= createFXMarketDataElement (eur, usd, spotBid, spotOffer, Tenor.SPOT_TENOR);

            //Create the 1weeK tenor quote for eur and usd.
            FXMarketDataElement mde1Week= createFXMarketDataElement (eur, usd, bid1, offer1, new Tenor("1W"));


            //Create the 2week tenor quote for eur and usd.
            FXMarketDataElement mde2Week= createFXMarketDataElement (eur, usd, bid2, offer2, new Tenor("2W"));

            // All three elements go into a set that is not real-time, so the helper adds them
            // directly to the set.
            addFXMarketDataElement( fxMds,mdeSpot );

            addFXMarketDataElement( fxMds,mde1Week );

            addFXMarketDataElement( fxMds,mde2Week );


            // The 1W and 2W value dates from the same basis mark the edges of the interpolation
            // window tested below.
            IdcDate valueDate1Week = rb.getValueDate(trdDate,new Tenor("1W"));

            IdcDate valueDate2Week = rb.getValueDate(trdDate,new Tenor("2W"));


            //set interpolate property to true. This enables interpolation.
            fxMds.setInterpolate( true );

            //Verify that the date between 1W and 2W is interpolated
            for(int i=1;i<5;i++)
            {
                // For one to four days after the 1W value date the bid must lie strictly between
                // 1.1 and 1.3 and the offer between 1.2 and 1.4. This assumes those days fall
                // before the 2W value date.
                IdcDate testDate = valueDate1Week.addDays(i); //test date between 1W and 2W

                // The mask asks for EUR/USD on an exact value date. The true flag is passed in the
                // same position as the inverse flag of the spot lookups.
                FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(),true,testDate);

                FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

                FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();
                FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();

                {
                    System.out.println("bid="+bid.getRate());

                    System.out.println("offer="+offer.getRate());

                    assertTrue( bid.getRate() > bid1 );

                    assertTrue( bid.getRate() < bid2 );

                    assertTrue( offer.getRate() > offer1 );

                    assertTrue( offer.getRate() < offer2 );
                }

            }

            //Verify that dates after 2W take the 2W rate
            for(int i=1;i<15;i++)
            {
                // For one to fourteen days past the 2W value date the rates must equal 1.3 and 1.4
                // exactly, so the curve stays flat past its last point.
                IdcDate testDate = valueDate2Week.addDays(i); //test date after 2W

                FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(),true,testDate);

                FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

                FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();
                FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
                {
                    System.out.println("bid="+bid.getRate());

                    System.out.println("offer="+offer.getRate());


                    assertTrue( bid.getRate() == bid2 );

                    assertTrue( offer.getRate() == offer2);
                }
            }

            //verify for spot dates also
            for(int i=1;i<5;i++)
            {
                // For one to four days before the spot date the rates must equal the spot quote
                // 0.98 and 1.0 exactly.
                IdcDate testDate = spotDate.subtractDays(i); //test date less than the spot date

                FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(),true,testDate);

                FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

                FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();

                FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
                {
                    System.out.println("bid="+bid.getRate());

                    System.out.println("offer="+offer.getRate());

                    assertTrue( bid.getRate() == spotBid );

                    assertTrue( offer.getRate() == spotOffer);
                }
            }

            //Set interpolation to false.
            fxMds.setInterpolate( false );
            ((FXMarketDataSetC) fxMds).resetTransients();
            //Verify that the date between 1W and 2W is not interpolated
            for(int i=1;i<5;i++)
            {
                // With interpolation off and transients reset, a date between 1W and 2W takes the
                // 2W quote, 1.3 by 1.4. For example, the 1W date plus two days gives the later
                // tenor's rates.
                IdcDate testDate = valueDate1Week.addDays(i); //test date between 1W and 2W

                FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(),true,testDate);

                FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

                FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();

                FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
                {
                    System.out.println("bid="+bid.getRate());

                    System.out.println("offer="+offer.getRate());

                    assertTrue( bid.getRate() == bid2 );

                    assertTrue( offer.getRate() == offer2);
                }
            }

            //Verify that the date between  spot and 1W is not interpolated
            for(int i=1;i<5;i++)
            {
                // Dates one to four days before the 1W value date take the 1W quote, 1.1 by 1.2.
                // This assumes those dates still lie after spot.
                IdcDate testDate = valueDate1Week.subtractDays(i); //test date between spot and 1W

                FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(),true,testDate);

                FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

                FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();
                FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
                {
                    System.out.println("bid="+bid.getRate());

                    System.out.println("offer="+offer.getRate());

                    assertTrue( bid.getRate() == bid1 );

                    assertTrue( offer.getRate() == offer1);

                }


            }

            //Verify that the date between  2W and onwards is not interpolated
            for(int i=1;i<15;i++)
            {
                // Past the 2W date the 2W quote still applies without interpolation, the same
                // result as with interpolation on.
                IdcDate testDate = valueDate2Week.addDays(i); //test date onwards 2W

                FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(),true,testDate);

                FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

                FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();

                FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
                {
                    System.out.println("bid="+bid.getRate());

                    System.out.println("offer="+offer.getRate());


                    assertTrue( bid.getRate() == bid2 );

                    assertTrue( offer.getRate() == offer2);
                }
            }


            //verify for spot dates also
            for(int i=1;i<5;i++)
            {
                // Before spot the spot quote applies whether interpolation is on or off.
                IdcDate testDate = spotDate.subtractDays(i); //test date less than the spot date

                FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(),true,testDate);

                FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

                FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();
                FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
                {
                    System.out.println("bid="+bid.getRate());

                    System.out.println("offer="+offer.getRate());

                    assertTrue( bid.getRate() == spotBid );

                    assertTrue( offer.getRate() == spotOffer); 
                }
            }

        }
        catch( Exception e )
        {
          e.printStackTrace();

          fail( "testMarketDataInterpolation" );
        }
    }
    
    
    /**
     * Test market data interpolation when only a spot element exists
     */
    public void testMarketDataInterpolationWithOnlySpotElement()
    {
        try
        {
            IdcDate trdDate = DateTimeFactory.newDate();
            
            FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
            fxMds.setBaseDate( trdDate );   
            fxMds.setShortName("TEST"+System.currentTimeMillis());

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency usd = CurrencyFactory.getCurrency("USD");

            FXRateBasis rb = stdConv
                .getFXRateBasis( eur, usd );
            IdcDate spotDate=rb.getSpotDate(trdDate);
            double spotBid = 0.98;
            double spotOffer = 1.0;


            //Create the Spot tenor quote for eur and usd.
            FXMarketDataElement mdeSpot= createFXMarketDataElement (eur, usd, spotBid, spotOffer, Tenor.SPOT_TENOR);

            addFXMarketDataElement( fxMds,mdeSpot );

            //set interpolate property to true. This enables interpolation.
            fxMds.setInterpolate( true );
            // With only a spot element present, a spot lookup must still find it.
            assertNotNull( fxMds.findSpotConversionMarketDataElement( eur, usd, true));
            
            //verify for spot dates also
            for(int i=1;i<5;i++)
            {
                // With interpolation on and a single point, dates one to four days before spot get
                // exactly 0.98 and 1.0.
                IdcDate testDate = spotDate.subtractDays(i); //test date less than the spot date

                FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(),true,testDate);

                FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

                FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();
                FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
                {
                    System.out.println("bid="+bid.getRate());

                    System.out.println("offer="+offer.getRate());

                    assertTrue( bid.getRate() == spotBid );

                    assertTrue( offer.getRate() == spotOffer); 
                }
            }
            // Dates one to four days after spot also get exactly the spot rates, so one point
            // yields a flat curve both ways.
            for(int i=1;i<5;i++)
            {
                IdcDate testDate = spotDate.addDays(i); //test date after the spot date

                FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(),true,testDate);

                FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

                FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();
                FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
                {
                    System.out.println("bid="+bid.getRate());

                    System.out.println("offer="+offer.getRate());

                    assertTrue( bid.getRate() == spotBid );

                    assertTrue( offer.getRate() == spotOffer); 
                }
            }
            
            // With interpolation turned off and transients reset, the same checks run again and
            // must give the same flat spot rates.
            fxMds.setInterpolate( false );
            ((FXMarketDataSetC) fxMds).resetTransients();
            
            assertNotNull( fxMds.findSpotConversionMarketDataElement( eur, usd, true));
           
            
            //verify for spot dates also
            for(int i=1;i<5;i++)
            {
                IdcDate testDate = spotDate.subtractDays(i); //test date less than the spot date

                FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(),true,testDate);

                FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

                FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();
                FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
                {
                    System.out.println("bid="+bid.getRate());

                    System.out.println("offer="+offer.getRate());

                    assertTrue( bid.getRate() == spotBid );

                    assertTrue( offer.getRate() == spotOffer); 
                }
            }
            for(int i=1;i<5;i++)
            {
                IdcDate testDate = spotDate.addDays(i); //test date after the spot date

                FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(),true,testDate);

                FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

                FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();
                FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
                {
                    System.out.println("bid="+bid.getRate());

                    System.out.println("offer="+offer.getRate());

                    assertTrue( bid.getRate() == spotBid );

                    assertTrue( offer.getRate() == spotOffer); 
                }
            }
            
        }
        catch( Exception e )
        {
          e.printStackTrace();

          fail( "testMarketDataInterpolationWithOnlySpotElement" );
        }
    }

    /**
     * Tests the case where a tenor MDE and a broken dated MDE exist for the same value date
     * with different effective date times.
     */
    public void testMarketDataInterpolationWithTenorAndBrokenDateWithDifferentEffectiveDateTime()
    {
      try
      {
          FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
          // No base date and no absolute base date, so value dates are worked out from the set's
          // current base date.
          fxMds.setBaseDate( null );
          fxMds.setAbsoluteBaseDate( false );
          fxMds.setShortName("TEST"+System.currentTimeMillis());
          // The set's effective time is the reference. The 1W element gets exactly this time, and
          // the broken-dated element is placed one second after it.
          fxMds.setEffectiveDateTime( DateTimeFactory.newDateTime() );
          
          //set interpolate property to true. This enables interpolation.
          fxMds.setInterpolate( true );

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency usd = CurrencyFactory.getCurrency("USD");

            FXRateBasis rb = stdConv.getFXRateBasis( eur, usd );
            double spotBid = 0.98;
            double spotOffer = 1.0;
            double bid1 = 1.1;
            double bid2 = 1.3;

            double offer1 = 1.2;
            double offer2 = 1.4;

            //Create the Spot tenor quote for eur and usd.
            FXMarketDataElement mdeSpot= createFXMarketDataElement (eur, usd, spotBid, spotOffer, Tenor.SPOT_TENOR);

            //Create the 1weeK tenor quote for eur and usd.
            FXMarketDataElement mde1Week= createFXMarketDataElement (eur, usd, bid1, offer1, new Tenor("1W"));
            mde1Week.setEffectiveDateTime( fxMds.getEffectiveDateTime() );

            addFXMarketDataElement( fxMds,mdeSpot );
            addFXMarketDataElement( fxMds,mde1Week );
            
            // The 1W element's value date is read after it has joined the set. The broken-dated
            // element below takes that date so both elements compete for one value date.
            IdcDate week1ValDate = mde1Week.getValueDate();
            
            // create 1 week broken dated mde
            
            FXMarketDataElement mde1WeekBrokenDate= createFXMarketDataElement( 
                eur, usd, bid2, offer2, /* don't set tenor here */null, week1ValDate );
            // set a later effective date time than the tenor mde
            mde1WeekBrokenDate.setEffectiveDateTime( fxMds.getEffectiveDateTime().addSeconds(1) );
            
            // The element has a null tenor and an explicit value date. Its bid 1.3 and offer 1.4
            // differ from the 1W quote 1.1 and 1.2, so the winner can be told apart.
            addFXMarketDataElement( fxMds,mde1WeekBrokenDate );

            // since broken date is later than normal date so broken date
            // element must return in the look up.
            FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(), true, week1ValDate );
            
            // The element with the later effective time must win, so the lookup must give 1.3 by
            // 1.4.
            FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

            FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();
            FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
            System.out.println("bid="+bid.getRate());

            System.out.println("offer="+offer.getRate());

            assertTrue( bid.getRate() == bid2 );

            assertTrue( offer.getRate() == offer2);
            
            // now change the date and time of the broken date element
            mde1WeekBrokenDate.setEffectiveDateTime( fxMds.getEffectiveDateTime().addSeconds(-1) );
            
            // The broken date now sits one second before the tenor element. The mask is rebuilt
            // without resetting transients, and the lookup is expected to return the 1W quote 1.1
            // by 1.2.
            fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(), true, week1ValDate );
            
            fxMktDtElement= 
                (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

            bid = fxMktDtElement.getFXPrice().getBidFXRate();
            offer = fxMktDtElement.getFXPrice().getOfferFXRate();
            System.out.println("bid="+bid.getRate());

            System.out.println("offer="+offer.getRate());

            assertTrue( bid.getRate() == bid1 );

            assertTrue( offer.getRate() == offer1);
      }
      catch( Exception e )
      {
        e.printStackTrace();

        fail( "testMarketDataInterpolationWithTenorAndBrokenDateWithDifferentEffectiveDateTime" );
      }
    }

    /**
     * Tests the case where a tenor MDE and a broken dated MDE exist for the same value date
     * with the same effective date time.
     */
    public void testMarketDataInterpolationWithTenorAndBrokenDateWithSameEffectiveDateTime()
    {
      try
      {
          FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
          fxMds.setBaseDate( null );
          fxMds.setAbsoluteBaseDate( false );
          fxMds.setShortName("TEST"+System.currentTimeMillis());
          fxMds.setEffectiveDateTime( DateTimeFactory.newDateTime() );
          
          //set interpolate property to true. This enables interpolation.
          fxMds.setInterpolate( true );

            Currency eur = CurrencyFactory.getCurrency("EUR");
            Currency usd = CurrencyFactory.getCurrency("USD");

            FXRateBasis rb = stdConv.getFXRateBasis( eur, usd );
            // The 1W value date is computed from the current base date, which for a set with no
            // base date and no absolute flag is the rolled business date.
            IdcDate week1ValDate =
                rb.getValueDate( fxMds.getCurrentBaseDate(), new Tenor("1W") );
            double spotBid = 0.98;
            double spotOffer = 1.0;
            double bid1 = 1.1;
            double bid2 = 1.3;

            double offer1 = 1.2;
            double offer2 = 1.4;

            //Create the Spot tenor quote for eur and usd.
            FXMarketDataElement mdeSpot= createFXMarketDataElement (eur, usd, spotBid, spotOffer, Tenor.SPOT_TENOR);

            //Create the 1weeK tenor quote for eur and usd.
            FXMarketDataElement mde1Week= createFXMarketDataElement (eur, usd, bid1, offer1, new Tenor("1W"));
            mde1Week.setEffectiveDateTime( fxMds.getEffectiveDateTime() );

            // create the broken date with the same effective date time
            FXMarketDataElement mde1WeekBrokenDate= createFXMarketDataElement( eur, usd, bid2, offer2, /* don't set tenor here */null, week1ValDate );
            // Both elements share the set's effective time, so the tie must be settled by
            // something other than time.
            mde1WeekBrokenDate.setEffectiveDateTime( fxMds.getEffectiveDateTime() );

            // first add the broken date
            addFXMarketDataElement( fxMds,mde1WeekBrokenDate );

            // then add spot
            addFXMarketDataElement( fxMds,mdeSpot );

            // finally add 1 week tenor
            addFXMarketDataElement( fxMds,mde1Week );



            // since broken date is the same transaction so broken date
            // will override the tenor date which is filtered out.
            FXMask fxMask=FXMarketDataFactory.newFXMask(rb.getCurrencyPair(), true, week1ValDate );
            
            // The broken-dated element was added first and the tenor element last, yet the lookup
            // must return the broken-dated object itself. This shows the result does not depend on
            // insertion order.
            FXMarketDataElement fxMktDtElement= (FXMarketDataElement)fxMds.getMarketDataElement(fxMask);

            FXRate bid = fxMktDtElement.getFXPrice().getBidFXRate();
            FXRate offer = fxMktDtElement.getFXPrice().getOfferFXRate();
            System.out.println("bid="+bid.getRate());

            System.out.println("offer="+offer.getRate());

            assertTrue( fxMktDtElement == mde1WeekBrokenDate );
            assertTrue( bid.getRate() == bid2 );

            assertTrue( offer.getRate() == offer2);
            
      }
      catch( Exception e )
      {
        e.printStackTrace();

        fail( "testMarketDataInterpolationWithTenorAndBrokenDateWithSameEffectiveDateTime" );
      }
    }
    



    /**
     * Attaches an element to a set. A real-time set receives it on its session instance and any
     * other set directly, and the element's back-reference is set afterwards in both cases.
     */
    private void addFXMarketDataElement( FXMarketDataSet mds, FXMarketDataElement mde )
    {
        if( mds.isRealtime() )
        {
            mds.getSessionInstance().addMarketDataElement( mde );
        }
        else
        {
            mds.addMarketDataElement( mde );
        }
        
        mde.setMarketDataSet( mds );
    }

    /**
     * Convenience overload that builds a spot element for the given pair and rates and adds it
     * through the helper above.
     */
    private void addFXMarketDataElement( FXMarketDataSet mds, Currency base,
        Currency var, double bidRate, double offerRate )
    {
        FXMarketDataElement mde1 = createFXMarketDataElement( base, var, 
            bidRate, offerRate, Tenor.SPOT_TENOR );

        addFXMarketDataElement( mds, mde1 );
    }
    
    /**
     * Builds an element with bid and offer rates on the standard convention with the given base
     * and variable currency, but no value date, effective time or set. Callers attach it later.
     */
    private FXMarketDataElement createFXMarketDataElement (Currency base, Currency var, double bidRate,
        double offerRate, Tenor tenor)
    {
        FXMarketDataElement mde1 = FXMarketDataFactory.newFXMarketDataElement();
        mde1.setFXPrice( FXPriceFactory.newFXPrice() );
        mde1.setTenor( tenor  );
        
        FXRate bid = FXFactory.newFXRate();
        bid.setBaseCurrency( base );
        bid.setVariableCurrency( var );
        bid.setRate(bidRate);
        bid.setFXRateConvention( stdConv );
        
        mde1.getFXPrice().setBidFXRate(bid);
        
        FXRate offer = FXFactory.newFXRate();
        offer.setBaseCurrency( base );
        offer.setVariableCurrency( var );
        offer.setRate(offerRate);
        offer.setFXRateConvention( stdConv );
        
        mde1.getFXPrice().setOfferFXRate(offer);
        return mde1;
    }

    /**
     * Same as the builder above, but it also sets an explicit value date. A null tenor then gives
     * a broken-dated element.
     */
    private FXMarketDataElement createFXMarketDataElement (Currency base, Currency var, double bidRate,
        double offerRate, Tenor tenor,IdcDate valDate)
    {
        FXMarketDataElement mde1 = FXMarketDataFactory.newFXMarketDataElement();
        mde1.setFXPrice( FXPriceFactory.newFXPrice() );
        mde1.setValueDate(valDate);
        mde1.setTenor( tenor  );
        
        FXRate bid = FXFactory.newFXRate();
        bid.setBaseCurrency( base );
        bid.setVariableCurrency( var );
        bid.setRate(bidRate);
        bid.setFXRateConvention( stdConv );
        
        mde1.getFXPrice().setBidFXRate(bid);
        
        FXRate offer = FXFactory.newFXRate();
        offer.setBaseCurrency( base );
        offer.setVariableCurrency( var );
        offer.setRate(offerRate);
        offer.setFXRateConvention( stdConv );
        
        mde1.getFXPrice().setOfferFXRate(offer);
        return mde1;
    }


    /**
     * Returns true only when the element's pair has the expected base and variable indices and
     * every present rate (mid, bid, offer and computed mid) quotes that same base and variable.
     * Null rates are skipped, and any exception is logged and counts as false.
     */
    private boolean doSanityCheck( FXMarketDataElement fxMde, int index1, int index2 )
    {
        try
        {
            Currency base = fxMde.getCurrencyPair().getBaseCurrency();
            Currency var = fxMde.getCurrencyPair().getVariableCurrency();

            // Indices are compared first, so an element found in the inverse direction fails here
            // unless the caller passed the stored order.
            if( base.getIndex() != index1 || var.getIndex() != index2 )
                return false;

            FXRate mid = fxMde.getFXPrice().getMidFXRate();

            if( ( mid != null ) )
                if( !mid.getBaseCurrency().isSameAs( base )
                  || !mid.getVariableCurrency().isSameAs( var ) )
                return false;

            FXRate bid = fxMde.getFXPrice().getBidFXRate();

            if( ( bid != null ) )
                if( !bid.getBaseCurrency().isSameAs( base )
                        || !bid.getVariableCurrency().isSameAs( var ) )
                return false;

            FXRate offer = fxMde.getFXPrice().getOfferFXRate();

            if( ( offer != null ) )
                if( !offer.getBaseCurrency().isSameAs( base )
                    || !offer.getVariableCurrency().isSameAs( var ) )
                return false;

            // The computed mid is checked too, so a mid derived from bid and offer with swapped
            // currencies is also caught.
            FXRate computedMid = fxMde.getFXPrice().getComputedMidFXRate();

            if( ( computedMid != null ) )
                if( !computedMid.getBaseCurrency().isSameAs( base )
                    || !computedMid.getVariableCurrency().isSameAs( var ) )
                return false;

            return true;
        }
        catch( Exception e )
        {
          log.error("FXMarketDataSetPTestC.doSanityCheck.ERROR"
              +" : Error while sanity check. ",e);

          return false;
        }

    }
    
    public void testCurrentBaseDate()
    {
        try
        {
            FXMarketDataSet mds = new FXMarketDataSetC();
            // The absolute flag is forced to true whatever its default, so the first comparison
            // starts from a known state.
            mds.setAbsoluteBaseDate(true); //set to true even if already
            
            // get rolltime bc and ensure that not null
            assertNotNull(mds.getRollTimeBusinessCenter());
            // The roll-time business center's current rolled date is what getCurrentBaseDate
            // should return whenever no absolute base date applies.
            IdcDate rollTimeDate = mds.getRollTimeBusinessCenter().getCurrentRolledDate();
            // set to absolute date equals true return wtih current date matching
            // with the business center current date
            IdcDate mdsCurrentBusinessDate = mds.getCurrentBaseDate();
            // With the absolute flag on but no base date set, the rolled date is still returned.
            assertEquals(rollTimeDate, mdsCurrentBusinessDate);
            // set absolute date to false but ensure current base date returns
            // the roll time date as the base date is null
            mds.setAbsoluteBaseDate(false);
            mdsCurrentBusinessDate = mds.getCurrentBaseDate();
            assertEquals(rollTimeDate, mdsCurrentBusinessDate);
            
            // A date ten days past the rolled date is set. With absolute off the rolled date must
            // still win, so the stored base date is ignored.
            IdcDate newDate = rollTimeDate.addDays(10);
            // non null base date but absolute is false so current business date
            // is returned by current base date 
            mds.setBaseDate(newDate);
            mdsCurrentBusinessDate = mds.getCurrentBaseDate();
            assertEquals(rollTimeDate, mdsCurrentBusinessDate);
            
            // set the flag to true and ensure that getCurrentBaseDate now
            // returns the non null date
            mds.setAbsoluteBaseDate(true);
            mdsCurrentBusinessDate = mds.getCurrentBaseDate();
            // Only when the flag is on and a base date is present does getCurrentBaseDate return
            // the stored date, here the rolled date plus 10 days.
            assertEquals(newDate, mdsCurrentBusinessDate);
        }
        catch( Exception e )
        {
          fail("testCurrentBaseDate",e);
        }
    }
    
    public void testMarketDataLookupWithAlias()
    {
        Currency eur = CurrencyFactory.getCurrency("EUR");
        Currency usd = CurrencyFactory.getCurrency("USD");
        Currency jpy = CurrencyFactory.getCurrency("JPY");
        Currency krw = CurrencyFactory.getCurrency("KRW");
        Currency rub = CurrencyFactory.getCurrency("RUB");

        // The aliases change shared cached currencies before the try block, and the finally block
        // refreshes all five currencies to undo this for later tests.
        krw.setAlias( jpy.getShortName() );
        rub.setAlias( "TestAlias" );

        try
        {
            FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
            fxMds.setShortName("TEST"+System.currentTimeMillis());
            fxMds.setRealtime( true );

            addFXMarketDataElement( fxMds, eur, usd, 1.2345, 1.2367 );

            addFXMarketDataElement( fxMds, usd, jpy, 111.11, 112.12 );

            FXMarketDataElement spotMde = fxMds
                .findSpotConversionMarketDataElement( eur, usd, true );
            assertNotNull( spotMde );
            assertTrue( doSanityCheck( spotMde, eur.getIndex(), usd.getIndex() ) );

            spotMde = fxMds
                .findSpotConversionMarketDataElement( eur, usd, true );
            assertNotNull( spotMde );
            assertTrue( doSanityCheck( spotMde, eur.getIndex(), usd.getIndex() ) );

            spotMde = fxMds
                .findSpotConversionMarketDataElement( usd, eur, false );
            assertNull( spotMde );

            spotMde = fxMds
                .findSpotConversionMarketDataElement( usd, eur, true );
            assertNotNull( spotMde );
            assertTrue( doSanityCheck( spotMde, eur.getIndex(), usd.getIndex() ) );

            // usd krw with krw having alias to yen.
            FXMarketDataElement usdKrwMde =
                fxMds.findSpotConversionMarketDataElement( usd, krw, true );
            // KRW has JPY as alias, so USD/KRW resolves through the USD/JPY element. The sanity
            // check expects the returned element to report KRW as variable.
            assertNotNull( usdKrwMde );
            assertTrue( doSanityCheck( usdKrwMde, usd.getIndex(), krw.getIndex() ) );

            // will not be found since the rub alias does not match any quoted currency
            FXMarketDataElement usdRubMde =
                fxMds.findSpotConversionMarketDataElement( usd, rub, true );
            // An alias naming no quoted currency gives null, not an exception.
            assertNull( usdRubMde );

            // RUB and KRW now alias each other. A RUB lookup must still give null, so the alias is
            // not followed through KRW to JPY.
            rub.setAlias(  krw.getShortName() );

            krw.setAlias( rub.getShortName() );

            FXMarketDataElement usdRubMde1 =
                fxMds.findSpotConversionMarketDataElement( usd, rub, true );
            assertNull(  usdRubMde1 );
        }
        catch ( Exception e )
        {
            fail( "testMarketDataLookupWithAlias" , e );
        }
        finally
        {
            IdcUtilC.refreshObject( eur );
            IdcUtilC.refreshObject( usd );
            IdcUtilC.refreshObject( jpy );
            IdcUtilC.refreshObject( krw );
            IdcUtilC.refreshObject( rub );
        }
    }

    public void testMarketDataElementComparator()
    {
        try
        {
            // The raw Comparator is used both directly and through Collections.sort, so compare
            // results and sort order are checked the same way.
            Comparator c = new FXMarketDataElementComparator();

            FXMarketDataElement mde1 = FXMarketDataFactory.newFXMarketDataElement();
            FXMarketDataElement mde2 = FXMarketDataFactory.newFXMarketDataElement();

            List<FXMarketDataElement> mdes = new ArrayList<FXMarketDataElement>( 2 );
            mdes.add( mde1 );
            mdes.add( mde2 );

            IdcDateTime dt1 = DateTimeFactory.newDateTime();
            // dt2 lies 3 seconds before dt1 and dt3 lies 5 seconds after it, giving one earlier
            // and one later time than mde1.
            IdcDateTime dt2 = dt1.subtractSeconds( 3 );
            IdcDateTime dt3 = dt1.addSeconds( 5 );
            
            Tenor tenor1 = new Tenor("1W");
            Tenor tenor2 = new Tenor("2W");
            
            mde1.setEffectiveDateTime( dt1 );
            mde2.setEffectiveDateTime( dt2 );

            // A later effective time compares as -1, so after sorting the newest element comes
            // first.
            assertTrue( c.compare( mde1, mde2 ) == -1 );

            Collections.sort( mdes, c );
            assertTrue( mdes.get( 0 ).equals( mde1 ) );

            mde2.setEffectiveDateTime( dt3 );
            // When mde2 becomes the later element the result flips to 1 and mde2 sorts first.
            assertTrue( c.compare( mde1, mde2 ) == 1 );
            Collections.sort( mdes, c );
            assertTrue( mdes.get( 0 ).equals( mde2 ) );

            mde2.setEffectiveDateTime( dt1 );
            mde1.setTenor( tenor1 );
            // With equal times, an element with a tenor compares as 1 against one without, so the
            // element without a tenor sorts first.
            assertTrue( c.compare( mde1, mde2 ) == 1 );
            Collections.sort( mdes, c );
            assertTrue( mdes.get( 0 ).equals( mde2 ) );

            mde2.setTenor( tenor2 );
            // With equal times and tenors 1W against 2W, the result is still 1, so the 2W element
            // sorts ahead of the 1W element.
            assertTrue( c.compare( mde1, mde2 ) == 1 );
            Collections.sort( mdes, c );
            assertTrue( mdes.get( 0 ).equals( mde2 ) );

        }
        catch (Exception e)
        {
            fail("testMarketDataElementComparator", e );
        }
    }

    /**
     * Returns the convention's basis for the pair. A new one is made when none exists or when the
     * existing basis has the other currency as base, and it is added to the convention in memory
     * only, with inverse disallowed.
     */
    private FXRateBasis createAndAddFXRateBasisIfNotPresent( FXRateConvention conv, Currency base, Currency var,
        int spotPrecision, int forwardPrecision, int spotPointsPrecision, int inverseSpotPrecision,
        int inverseForwardPrecision, int inverseSpotPointsPrecision, int pipsFactor, int inversePipsFactor )
    {
        FXRateBasis rb = conv.getFXRateBasis(base, var);

        // getFXRateBasis can answer with the basis for the reversed pair, so the base check makes
        // sure a basis with the requested base is present.
        if (rb == null || !rb.getBaseCurrency().isSameAs( base ) )
        {
            rb = FXFactory.newFXRateBasis();
            rb.setBaseCurrency(base);
            rb.setVariableCurrency(var);
            rb.setName(CurrencyFactory.getCurrencyPairName(base, var) );
            rb.setSpotPrecision(spotPrecision);
            rb.setForwardPointsPrecision(forwardPrecision);
            rb.setSpotPointsPrecision(spotPointsPrecision);
            rb.setAllowInverse( false );
            rb.setPipsFactor( pipsFactor );
            rb.setInverseSpotPrecision( inverseSpotPrecision );
            rb.setInverseForwardPointsPrecision( inverseForwardPrecision );
            rb.setInverseSpotPointsPrecision( inverseSpotPointsPrecision );

            rb.setFXRateConvention( conv );
            conv.addFXRateBasis(rb);
        }

        return rb;
    }

    /**
     * add eur/gbp and gbp/jpy rates and set gbp as the cross ccy of the eur/jpy
     * rate basis. With eur classified as index, verify that eur/jpy is computed
     * both with and without the cross ccy of the market data set. Then classify
     * eur as currency, and then clear its classification, and verify that no
     * eur/jpy rate is found.
     */
    public void testConventionCrossCurrencyComputationForIndexTypeInstrument()
    {
        FXRateBasis eurJpyRb = null;

        Currency eur = CurrencyFactory.getCurrency("EUR");
        Currency usd = CurrencyFactory.getCurrency("USD");
        Currency jpy = CurrencyFactory.getCurrency("JPY");
        Currency gbp = CurrencyFactory.getCurrency("GBP");

        try
        {
            FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();

            // The set's own cross currency starts as USD and is cleared later, to show that the
            // EUR/JPY basis's cross currency is enough on its own.
            fxMds.setCrossCurrency( usd );
            fxMds.setAutoInterpolate( true );
            fxMds.setShortName("TEST"+System.currentTimeMillis());
            fxMds.setRealtime( true );

            // add eur/gbp and gbp/jpy rates to the fx mds
            addFXMarketDataElement( fxMds, eur, gbp, 1.2345, 1.2367 );
            // Only EUR/GBP and GBP/JPY are quoted, so any EUR/JPY answer must be derived from them
            // through GBP.
            addFXMarketDataElement( fxMds, gbp, jpy, 111.11, 112.12 );

            FXRateConvention stdQuoteConv = (FXRateConvention) namedEntityReader
              .execute(FXRateConvention.class, "STDQOTCNV");

            // The basis is fetched by pair name and changed in the cache only. The finally block
            // refreshes it when it was found.
            eurJpyRb = stdQuoteConv.getFXRateBasis(  "EUR/JPY" );

            // update the eurjpy rate basis with cross ccy as gbp
            eurJpyRb.setCrossCurrency( gbp );

            // Classifying EUR as INDEX is what allows the cross calculation. The later steps
            // switch the classification to CURRENCY and then to none to show the lookup then
            // fails.
            InstrumentClassification indexClsf = (InstrumentClassification)
              namedEntityReader.execute( InstrumentClassification.class, "INDEX" );

            // now set the eur instrument type as index
            eur.setInstrumentClassification( indexClsf );

            // now eurjpy should be retrieved from the
            // underlying eur/gbp and gbp/jpy rates
            FXMarketDataElement eurJpyMde =
                fxMds.findSpotConversionMarketDataElement( eur, jpy, true );

            // The derived EUR/JPY element must be non-null and quote EUR against JPY in all its
            // rates.
            assertNotNull( eurJpyMde );
            assertTrue( doSanityCheck( eurJpyMde, eur.getIndex(), jpy.getIndex() ));

            // clear the cross ccy field of the mds itself
            fxMds.setCrossCurrency( null );

            // Without the set's cross currency the basis's GBP cross still yields a EUR/JPY
            // element.
            eurJpyMde = fxMds.findSpotConversionMarketDataElement( eur, jpy, true );

            assertNotNull( eurJpyMde );
            assertTrue( doSanityCheck( eurJpyMde, eur.getIndex(), jpy.getIndex() ));

            InstrumentClassification ccyClsf = (InstrumentClassification)
              namedEntityReader.execute( InstrumentClassification.class, "CURRENCY" );

            eur.setInstrumentClassification( ccyClsf );

            // with currency classification no market data element is found
            eurJpyMde = fxMds.findSpotConversionMarketDataElement( eur, jpy, true );
            // With EUR classified as CURRENCY the same data gives no EUR/JPY element.
            assertNull( eurJpyMde );

            // without classification the market data element is still not found
            eur.setInstrumentClassification( null );
            eurJpyMde = fxMds.findSpotConversionMarketDataElement( eur, jpy, true );
            // With no classification at all the lookup also returns null.
            assertNull( eurJpyMde );
        }
        catch (Exception e)
        {
            fail("testConventionCrossCurrencyComputationForIndexTypeInstrument", e);
        }
        finally
        {
          IdcUtilC.refreshObject( eur );
          if( eurJpyRb != null )
              IdcUtilC.refreshObject( eurJpyRb );
        }
    }

    /**
     * Test when spot element does not exist and quotes are mixed both direct
     * and inverse and interpolation is needed.
     */
    public void testMixedDirectAndInverseElementsForInterpolationWithNoSpotElement()
    {
      try
      {
        Currency usd = CurrencyFactory.getCurrency("USD");
        Currency gbp = CurrencyFactory.getCurrency("GBP");
        CurrencyPair directCcyPair = CurrencyFactory.getCurrencyPair( gbp, usd );
        CurrencyPair inverseCcyPair = CurrencyFactory.getCurrencyPair( usd, gbp );

        // Makes sure a USD-based USD/GBP basis exists so inverse-quoted elements carry their own
        // basis rather than GBP/USD's.
        createAndAddFXRateBasisIfNotPresent( stdConv, usd, gbp, 4, 2,
            2, 4, 2, 2, 10000, 10000 );

        // create some quote rates
        double spotBidRate = 1.8888;
        double spotOfferRate = 1.9999;
        // Inverse spot rates cross sides: inverse bid = 1/1.9999 ≈ 0.50003 and inverse offer =
        // 1/1.8888 ≈ 0.52944, so the inverse bid stays below the inverse offer.
        double inverseBidSpotRate = 1 / spotOfferRate;
        double inverseOfferSpotRate = 1 / spotBidRate;
        double fwdBidPoints = 0.0005;
        double fwdOfferPoints = 0.0006;
        double inverseFwdBidPoints = 0.0006;
        double inverseFwdOfferPoints = 0.00007;

        // A set that is not real-time, so createMarketDataElement's addMarketDataElement puts
        // elements straight into it.
        FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
        fxMds.setShortName( "Test" );

        // create 1W market data element with direct rate basis
        FXMarketDataElement direct1WMde = createMarketDataElement( fxMds, gbp, usd, new Tenor("1W") );

        // The helper's 1.2345 and 1.2346 rates are overridden with spot rates 1.8888 and 1.9999
        // and forward points 0.0005 and 0.0006 on the 1W GBP/USD element.
        FXRate directBid = direct1WMde.getFXPrice().getBidFXRate();
        directBid.setSpotRate( spotBidRate );
        directBid.setForwardPoints( fwdBidPoints );
        FXRate directOffer = direct1WMde.getFXPrice().getOfferFXRate();
        directOffer.setSpotRate( spotOfferRate );
        directOffer.setForwardPoints( fwdOfferPoints );

        // create 3W market data element with inverse rate basis.
        // no spot element.
        FXMarketDataElement inverse3WMde = createMarketDataElement( fxMds , usd, gbp, new Tenor("3W") );

        // The 3W element is quoted USD/GBP with the crossed inverse spots and its own forward
        // points. No spot element exists, so 2W must be found from one direct and one inverse
        // quote.
        FXRate inverseBid = inverse3WMde.getFXPrice().getBidFXRate();
        inverseBid.setSpotRate( inverseBidSpotRate );
        inverseBid.setForwardPoints( inverseFwdBidPoints );
        FXRate inverseOffer = inverse3WMde.getFXPrice().getOfferFXRate();
        inverseOffer.setSpotRate( inverseOfferSpotRate );
        inverseOffer.setForwardPoints( inverseFwdOfferPoints );

        // compute averages
        FXPrice convertedInverseToDirect = inverse3WMde.getFXPrice().getInverted();
        // Each quote is inverted into the other direction so that both can be averaged in a single
        // direction for each side of the 2W check.
        FXPrice convertedDirectToInverse = direct1WMde.getFXPrice().getInverted();

        // Each expected 2W value is the plain mean of the 1W and 3W values after both are
        // expressed in the requested direction. This treats 2W as roughly midway between them.
        double avgBidSpotRateDirect = ( convertedInverseToDirect.getBidFXRate().getSpotRate()
          + direct1WMde.getFXPrice().getBidFXRate().getSpotRate() ) / 2.0;
        double avgOfferSpotRateDirect = ( convertedInverseToDirect.getOfferFXRate().getSpotRate()
          + direct1WMde.getFXPrice().getOfferFXRate().getSpotRate() ) / 2.0;
        double avgBidFwdPointsDirect = ( convertedInverseToDirect.getBidFXRate().getScaledForwardPoints()
          + direct1WMde.getFXPrice().getBidFXRate().getScaledForwardPoints() ) / 2.0;
        double avgOfferFwdPointsDirect = ( convertedInverseToDirect.getOfferFXRate().getScaledForwardPoints()
          + direct1WMde.getFXPrice().getOfferFXRate().getScaledForwardPoints() ) / 2.0;
        double avgBidRateDirect = ( convertedInverseToDirect.getBidFXRate().getRate()
          + direct1WMde.getFXPrice().getBidFXRate().getRate() ) / 2.0;
        double avgOfferRateDirect = ( convertedInverseToDirect.getOfferFXRate().getRate()
          + direct1WMde.getFXPrice().getOfferFXRate().getRate() ) / 2.0;

        double avgBidSpotRateInverse = ( convertedDirectToInverse.getBidFXRate().getSpotRate()
          + inverse3WMde.getFXPrice().getBidFXRate().getSpotRate() ) / 2.0;
        double avgOfferSpotRateInverse = ( convertedDirectToInverse.getOfferFXRate().getSpotRate()
          + inverse3WMde.getFXPrice().getOfferFXRate().getSpotRate() ) / 2.0;
        double avgBidFwdPointsInverse = ( convertedDirectToInverse.getBidFXRate().getScaledForwardPoints()
          + inverse3WMde.getFXPrice().getBidFXRate().getScaledForwardPoints() ) / 2.0;
        double avgOfferFwdPointsInverse = ( convertedDirectToInverse.getOfferFXRate().getScaledForwardPoints()
          + inverse3WMde.getFXPrice().getOfferFXRate().getScaledForwardPoints() ) / 2.0;
        double avgBidRateInverse = ( convertedDirectToInverse.getBidFXRate().getRate()
          + inverse3WMde.getFXPrice().getBidFXRate().getRate() ) / 2.0;
        double avgOfferRateInverse = ( convertedDirectToInverse.getOfferFXRate().getRate()
          + inverse3WMde.getFXPrice().getOfferFXRate().getRate() ) / 2.0;

        // price a 2W market data element for GBP/USD
        Tenor tenor2W = new Tenor("2W");
        // The mask asks for GBP/USD at the 2W tenor, and setCalculate(true) lets the set compute
        // an element that is not stored.
        FXMask fxMask = FXMarketDataFactory.newFXMask( directCcyPair, true, tenor2W );
        fxMask.setCalculate( true );
        FXMarketDataElement mde1 = (FXMarketDataElement)fxMds.getMarketDataElement( fxMask );
        assertNotNull(mde1);
        FXRate bid1 = mde1.getFXPrice().getBidFXRate();
        log( "bid1="+bid1.getToString() );
        assertTrue( bid1.getCurrencyPair().getBaseCurrency().isSameAs( gbp ) );
        // The tolerance is 0.2 on spot rate and rate and 0.01 on scaled forward points, wide
        // enough that date weighting and rounding need not match a plain mean exactly.
        assertTrue( Math.abs(bid1.getSpotRate() - avgBidSpotRateDirect) < 0.2 );
        assertTrue( Math.abs(bid1.getRate() - avgBidRateDirect) < 0.2 );
        assertTrue( Math.abs(bid1.getScaledForwardPoints() - avgBidFwdPointsDirect) < 0.01 );

        FXRate offer1 = mde1.getFXPrice().getOfferFXRate();
        log( "offer1="+offer1.getToString() );
        assertTrue( offer1.getCurrencyPair().getBaseCurrency().isSameAs( gbp ) );
        assertTrue( Math.abs(offer1.getSpotRate() - avgOfferSpotRateDirect) < 0.2 );
        assertTrue( Math.abs(offer1.getRate() - avgOfferRateDirect) < 0.2 );
        assertTrue( Math.abs(offer1.getScaledForwardPoints() - avgOfferFwdPointsDirect) < 0.01 );

        // price a 2W market data element for USD/GBP
        FXMask fxMask1 = FXMarketDataFactory.newFXMask( inverseCcyPair, true, tenor2W );
        // The same 2W request in the USD/GBP direction must return a USD-based result close to the
        // inverse-direction averages.
        fxMask1.setCalculate( true );
        FXMarketDataElement mde2 = (FXMarketDataElement)fxMds.getMarketDataElement( fxMask1 );
        assertNotNull(mde2);
        FXRate bid2 = mde2.getFXPrice().getBidFXRate();
        log( "bid2="+bid2.getToString() );
        assertTrue( bid2.getCurrencyPair().getBaseCurrency().isSameAs( usd ) );
        assertTrue( Math.abs(bid2.getSpotRate() - avgBidSpotRateInverse) < 0.2 );
        assertTrue( Math.abs(bid2.getRate() - avgBidRateInverse) < 0.2 );
        assertTrue( Math.abs(bid2.getScaledForwardPoints() - avgBidFwdPointsInverse) < 0.01 );

        FXRate offer2 = mde2.getFXPrice().getOfferFXRate();
        log( "offer2="+offer2.getToString() );
        assertTrue( offer2.getCurrencyPair().getBaseCurrency().isSameAs( usd ) );
        assertTrue( Math.abs(offer2.getSpotRate() - avgOfferSpotRateInverse) < 0.2 );
        assertTrue( Math.abs(offer2.getRate() - avgOfferRateInverse) < 0.2 );
        assertTrue( Math.abs(offer2.getScaledForwardPoints() - avgOfferFwdPointsInverse) < 0.01 );

      }
      catch( Exception e )
      {
        fail( "testMixedDirectAndInverseElementsForInterpolationWithNoSpotElement", e );
      }
      finally
      {
        // Refreshing the convention drops any USD/GBP basis the helper added in memory.
        IdcUtilC.refreshObject( stdConv );
      }
    }

    /**
     * Test when spot element exists direct, quotes are mixed both direct
     * and inverse and interpolation is needed.
     */
    public void testMixedDirectAndInverseElementsForInterpolationWithDirectSpotElement()
    {
      try
      {
        Currency usd = CurrencyFactory.getCurrency("USD");
        Currency gbp = CurrencyFactory.getCurrency("GBP");
        CurrencyPair directCcyPair = CurrencyFactory.getCurrencyPair( gbp, usd );
        CurrencyPair inverseCcyPair = CurrencyFactory.getCurrencyPair( usd, gbp );

        createAndAddFXRateBasisIfNotPresent( stdConv, usd, gbp, 4, 2,
            2, 4, 2, 2, 10000, 10000 );

        // create some quote rates
        double spotBidRate = 1.8888;
        double spotOfferRate = 1.9999;
        double inverseBidSpotRate = 1 / spotOfferRate;
        double inverseOfferSpotRate = 1 / spotBidRate;
        double fwdBidPoints = 0.0005;
        double fwdOfferPoints = 0.0006;
        double inverseFwdBidPoints = 0.0006;
        double inverseFwdOfferPoints = 0.00007;

        FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
        fxMds.setShortName( "Test" );

        // create spot market data element with direct rate basis
        FXMarketDataElement spotMde = createMarketDataElement( fxMds, gbp, usd, Tenor.SPOT_TENOR );
        // The direct spot element carries only spot rates equal to the 1W element's, so the
        // expected 2W averages are the same as in the test without a spot element.
        FXRate spotBid = spotMde.getFXPrice().getBidFXRate();
        spotBid.setSpotRate( spotBidRate );
        FXRate spotOffer = spotMde.getFXPrice().getOfferFXRate();
        spotOffer.setSpotRate( spotOfferRate );

        // create 1W market data element with direct rate basis
        FXMarketDataElement direct1WMde = createMarketDataElement( fxMds, gbp, usd, new Tenor("1W") );

        FXRate directBid = direct1WMde.getFXPrice().getBidFXRate();
        directBid.setSpotRate( spotBidRate );
        directBid.setForwardPoints( fwdBidPoints );
        FXRate directOffer = direct1WMde.getFXPrice().getOfferFXRate();
        directOffer.setSpotRate( spotOfferRate );
        directOffer.setForwardPoints( fwdOfferPoints );

        // create 3W market data element with inverse rate basis.
        FXMarketDataElement inverse3WMde = createMarketDataElement( fxMds , usd, gbp, new Tenor("3W") );

        FXRate inverseBid = inverse3WMde.getFXPrice().getBidFXRate();
        inverseBid.setSpotRate( inverseBidSpotRate );
        inverseBid.setForwardPoints( inverseFwdBidPoints );
        FXRate inverseOffer = inverse3WMde.getFXPrice().getOfferFXRate();
        inverseOffer.setSpotRate( inverseOfferSpotRate );
        inverseOffer.setForwardPoints( inverseFwdOfferPoints );

        // compute averages
        FXPrice convertedInverseToDirect = inverse3WMde.getFXPrice().getInverted();
        FXPrice convertedDirectToInverse = direct1WMde.getFXPrice().getInverted();

        double avgBidSpotRateDirect = ( convertedInverseToDirect.getBidFXRate().getSpotRate()
          + direct1WMde.getFXPrice().getBidFXRate().getSpotRate() ) / 2.0;
        double avgOfferSpotRateDirect = ( convertedInverseToDirect.getOfferFXRate().getSpotRate()
          + direct1WMde.getFXPrice().getOfferFXRate().getSpotRate() ) / 2.0;
        double avgBidFwdPointsDirect = ( convertedInverseToDirect.getBidFXRate().getScaledForwardPoints()
          + direct1WMde.getFXPrice().getBidFXRate().getScaledForwardPoints() ) / 2.0;
        double avgOfferFwdPointsDirect = ( convertedInverseToDirect.getOfferFXRate().getScaledForwardPoints()
          + direct1WMde.getFXPrice().getOfferFXRate().getScaledForwardPoints() ) / 2.0;
        double avgBidRateDirect = ( convertedInverseToDirect.getBidFXRate().getRate()
          + direct1WMde.getFXPrice().getBidFXRate().getRate() ) / 2.0;
        double avgOfferRateDirect = ( convertedInverseToDirect.getOfferFXRate().getRate()
          + direct1WMde.getFXPrice().getOfferFXRate().getRate() ) / 2.0;

        double avgBidSpotRateInverse = ( convertedDirectToInverse.getBidFXRate().getSpotRate()
          + inverse3WMde.getFXPrice().getBidFXRate().getSpotRate() ) / 2.0;
        double avgOfferSpotRateInverse = ( convertedDirectToInverse.getOfferFXRate().getSpotRate()
          + inverse3WMde.getFXPrice().getOfferFXRate().getSpotRate() ) / 2.0;
        double avgBidFwdPointsInverse = ( convertedDirectToInverse.getBidFXRate().getScaledForwardPoints()
          + inverse3WMde.getFXPrice().getBidFXRate().getScaledForwardPoints() ) / 2.0;
        double avgOfferFwdPointsInverse = ( convertedDirectToInverse.getOfferFXRate().getScaledForwardPoints()
          + inverse3WMde.getFXPrice().getOfferFXRate().getScaledForwardPoints() ) / 2.0;
        double avgBidRateInverse = ( convertedDirectToInverse.getBidFXRate().getRate()
          + inverse3WMde.getFXPrice().getBidFXRate().getRate() ) / 2.0;
        double avgOfferRateInverse = ( convertedDirectToInverse.getOfferFXRate().getRate()
          + inverse3WMde.getFXPrice().getOfferFXRate().getRate() ) / 2.0;

        // price a 2W market data element for GBP/USD
        Tenor tenor2W = new Tenor("2W");
        FXMask fxMask = FXMarketDataFactory.newFXMask( directCcyPair, true, tenor2W );
        fxMask.setCalculate( true );
        FXMarketDataElement mde1 = (FXMarketDataElement)fxMds.getMarketDataElement( fxMask );
        assertNotNull(mde1);
        FXRate bid1 = mde1.getFXPrice().getBidFXRate();
        log( "bid1="+bid1.getToString() );
        assertTrue( bid1.getCurrencyPair().getBaseCurrency().isSameAs( gbp ) );
        assertTrue( Math.abs(bid1.getSpotRate() - avgBidSpotRateDirect) < 0.2 );
        assertTrue( Math.abs(bid1.getRate() - avgBidRateDirect) < 0.2 );
        assertTrue( Math.abs(bid1.getScaledForwardPoints() - avgBidFwdPointsDirect) < 0.01 );

        FXRate offer1 = mde1.getFXPrice().getOfferFXRate();
        log( "offer1="+offer1.getToString() );
        assertTrue( offer1.getCurrencyPair().getBaseCurrency().isSameAs( gbp ) );
        assertTrue( Math.abs(offer1.getSpotRate() - avgOfferSpotRateDirect) < 0.2 );
        assertTrue( Math.abs(offer1.getRate() - avgOfferRateDirect) < 0.2 );
        assertTrue( Math.abs(offer1.getScaledForwardPoints() - avgOfferFwdPointsDirect) < 0.01 );

        // price a 2W market data element for USD/GBP
        FXMask fxMask1 = FXMarketDataFactory.newFXMask( inverseCcyPair, true, tenor2W );
        fxMask1.setCalculate( true );
        FXMarketDataElement mde2 = (FXMarketDataElement)fxMds.getMarketDataElement( fxMask1 );
        assertNotNull(mde2);
        FXRate bid2 = mde2.getFXPrice().getBidFXRate();
        log( "bid2="+bid2.getToString() );
        assertTrue( bid2.getCurrencyPair().getBaseCurrency().isSameAs( usd ) );
        assertTrue( Math.abs(bid2.getSpotRate() - avgBidSpotRateInverse) < 0.2 );
        assertTrue( Math.abs(bid2.getRate() - avgBidRateInverse) < 0.2 );
        assertTrue( Math.abs(bid2.getScaledForwardPoints() - avgBidFwdPointsInverse) < 0.01 );

        FXRate offer2 = mde2.getFXPrice().getOfferFXRate();
        log( "offer2="+offer2.getToString() );
        assertTrue( offer2.getCurrencyPair().getBaseCurrency().isSameAs( usd ) );
        assertTrue( Math.abs(offer2.getSpotRate() - avgOfferSpotRateInverse) < 0.2 );
        assertTrue( Math.abs(offer2.getRate() - avgOfferRateInverse) < 0.2 );
        assertTrue( Math.abs(offer2.getScaledForwardPoints() - avgOfferFwdPointsInverse) < 0.01 );

      }
      catch( Exception e )
      {
        fail( "testMixedDirectAndInverseElementsForInterpolationWithDirectSpotElement", e );
      }
      finally
      {
        IdcUtilC.refreshObject( stdConv );
      }
    }

    /**
     * Test when spot element exists inverse quotes are mixed both direct
     * and inverse and interpolation is needed.
     */
    public void testMixedDirectAndInverseElementsForInterpolationWithInverseSpotElement()
    {
      try
      {
        Currency usd = CurrencyFactory.getCurrency("USD");
        Currency gbp = CurrencyFactory.getCurrency("GBP");
        CurrencyPair directCcyPair = CurrencyFactory.getCurrencyPair( gbp, usd );
        CurrencyPair inverseCcyPair = CurrencyFactory.getCurrencyPair( usd, gbp );

        createAndAddFXRateBasisIfNotPresent( stdConv, usd, gbp, 4, 2,
            2, 4, 2, 2, 10000, 10000 );

        // create some quote rates
        double spotBidRate = 1.8888;
        double spotOfferRate = 1.9999;
        double inverseBidSpotRate = 1 / spotOfferRate;
        double inverseOfferSpotRate = 1 / spotBidRate;
        double fwdBidPoints = 0.0005;
        double fwdOfferPoints = 0.0006;
        double inverseFwdBidPoints = 0.0006;
        double inverseFwdOfferPoints = 0.00007;

        FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
        fxMds.setShortName( "Test" );

        // create spot market data element with inverse rate basis
        FXMarketDataElement spotMde = createMarketDataElement( fxMds, usd, gbp, Tenor.SPOT_TENOR );
        // Here the spot element is quoted USD/GBP with the crossed inverse spots, so the only
        // direct quote is the 1W element.
        FXRate spotBid = spotMde.getFXPrice().getBidFXRate();
        spotBid.setSpotRate( inverseBidSpotRate );
        FXRate spotOffer = spotMde.getFXPrice().getOfferFXRate();
        spotOffer.setSpotRate( inverseOfferSpotRate );

        // create 1W market data element with direct rate basis
        FXMarketDataElement direct1WMde = createMarketDataElement( fxMds, gbp, usd, new Tenor("1W") );

        FXRate directBid = direct1WMde.getFXPrice().getBidFXRate();
        directBid.setSpotRate( spotBidRate );
        directBid.setForwardPoints( fwdBidPoints );
        FXRate directOffer = direct1WMde.getFXPrice().getOfferFXRate();
        directOffer.setSpotRate( spotOfferRate );
        directOffer.setForwardPoints( fwdOfferPoints );

        // create 3W market data element with inverse rate basis.
        FXMarketDataElement inverse3WMde = createMarketDataElement( fxMds , usd, gbp, new Tenor("3W") );

        FXRate inverseBid = inverse3WMde.getFXPrice().getBidFXRate();
        inverseBid.setSpotRate( inverseBidSpotRate );
        inverseBid.setForwardPoints( inverseFwdBidPoints );
        FXRate inverseOffer = inverse3WMde.getFXPrice().getOfferFXRate();
        inverseOffer.setSpotRate( inverseOfferSpotRate );
        inverseOffer.setForwardPoints( inverseFwdOfferPoints );

        // compute averages
        FXPrice convertedInverseToDirect = inverse3WMde.getFXPrice().getInverted();
        FXPrice convertedDirectToInverse = direct1WMde.getFXPrice().getInverted();

        double avgBidSpotRateDirect = ( convertedInverseToDirect.getBidFXRate().getSpotRate()
          + direct1WMde.getFXPrice().getBidFXRate().getSpotRate() ) / 2.0;
        double avgOfferSpotRateDirect = ( convertedInverseToDirect.getOfferFXRate().getSpotRate()
          + direct1WMde.getFXPrice().getOfferFXRate().getSpotRate() ) / 2.0;
        double avgBidFwdPointsDirect = ( convertedInverseToDirect.getBidFXRate().getScaledForwardPoints()
          + direct1WMde.getFXPrice().getBidFXRate().getScaledForwardPoints() ) / 2.0;
        double avgOfferFwdPointsDirect = ( convertedInverseToDirect.getOfferFXRate().getScaledForwardPoints()
          + direct1WMde.getFXPrice().getOfferFXRate().getScaledForwardPoints() ) / 2.0;
        double avgBidRateDirect = ( convertedInverseToDirect.getBidFXRate().getRate()
          + direct1WMde.getFXPrice().getBidFXRate().getRate() ) / 2.0;
        double avgOfferRateDirect = ( convertedInverseToDirect.getOfferFXRate().getRate()
          + direct1WMde.getFXPrice().getOfferFXRate().getRate() ) / 2.0;

        double avgBidSpotRateInverse = ( convertedDirectToInverse.getBidFXRate().getSpotRate()
          + inverse3WMde.getFXPrice().getBidFXRate().getSpotRate() ) / 2.0;
        double avgOfferSpotRateInverse = ( convertedDirectToInverse.getOfferFXRate().getSpotRate()
          + inverse3WMde.getFXPrice().getOfferFXRate().getSpotRate() ) / 2.0;
        double avgBidFwdPointsInverse = ( convertedDirectToInverse.getBidFXRate().getScaledForwardPoints()
          + inverse3WMde.getFXPrice().getBidFXRate().getScaledForwardPoints() ) / 2.0;
        double avgOfferFwdPointsInverse = ( convertedDirectToInverse.getOfferFXRate().getScaledForwardPoints()
          + inverse3WMde.getFXPrice().getOfferFXRate().getScaledForwardPoints() ) / 2.0;
        double avgBidRateInverse = ( convertedDirectToInverse.getBidFXRate().getRate()
          + inverse3WMde.getFXPrice().getBidFXRate().getRate() ) / 2.0;
        double avgOfferRateInverse = ( convertedDirectToInverse.getOfferFXRate().getRate()
          + inverse3WMde.getFXPrice().getOfferFXRate().getRate() ) / 2.0;

        // price a 2W market data element for GBP/USD
        Tenor tenor2W = new Tenor("2W");
        FXMask fxMask = FXMarketDataFactory.newFXMask( directCcyPair, true, tenor2W );
        fxMask.setCalculate( true );
        FXMarketDataElement mde1 = (FXMarketDataElement)fxMds.getMarketDataElement( fxMask );
        assertNotNull(mde1);
        FXRate bid1 = mde1.getFXPrice().getBidFXRate();
        log( "bid1="+bid1.getToString() );
        assertTrue( bid1.getCurrencyPair().getBaseCurrency().isSameAs( gbp ) );
        assertTrue( Math.abs(bid1.getSpotRate() - avgBidSpotRateDirect) < 0.2 );
        assertTrue( Math.abs(bid1.getRate() - avgBidRateDirect) < 0.2 );
        assertTrue( Math.abs(bid1.getScaledForwardPoints() - avgBidFwdPointsDirect) < 0.01 );

        FXRate offer1 = mde1.getFXPrice().getOfferFXRate();
        log( "offer1="+offer1.getToString() );
        assertTrue( offer1.getCurrencyPair().getBaseCurrency().isSameAs( gbp ) );
        assertTrue( Math.abs(offer1.getSpotRate() - avgOfferSpotRateDirect) < 0.2 );
        assertTrue( Math.abs(offer1.getRate() - avgOfferRateDirect) < 0.2 );
        assertTrue( Math.abs(offer1.getScaledForwardPoints() - avgOfferFwdPointsDirect) < 0.01 );

        // price a 2W market data element for USD/GBP
        FXMask fxMask1 = FXMarketDataFactory.newFXMask( inverseCcyPair, true, tenor2W );
        fxMask1.setCalculate( true );
        FXMarketDataElement mde2 = (FXMarketDataElement)fxMds.getMarketDataElement( fxMask1 );
        assertNotNull(mde2);
        FXRate bid2 = mde2.getFXPrice().getBidFXRate();
        log( "bid2="+bid2.getToString() );
        assertTrue( bid2.getCurrencyPair().getBaseCurrency().isSameAs( usd ) );
        assertTrue( Math.abs(bid2.getSpotRate() - avgBidSpotRateInverse) < 0.2 );
        assertTrue( Math.abs(bid2.getRate() - avgBidRateInverse) < 0.2 );
        assertTrue( Math.abs(bid2.getScaledForwardPoints() - avgBidFwdPointsInverse) < 0.01 );

        FXRate offer2 = mde2.getFXPrice().getOfferFXRate();
        log( "offer2="+offer2.getToString() );
        assertTrue( offer2.getCurrencyPair().getBaseCurrency().isSameAs( usd ) );
        assertTrue( Math.abs(offer2.getSpotRate() - avgOfferSpotRateInverse) < 0.2 );
        assertTrue( Math.abs(offer2.getRate() - avgOfferRateInverse) < 0.2 );
        assertTrue( Math.abs(offer2.getScaledForwardPoints() - avgOfferFwdPointsInverse) < 0.01 );

      }
      catch( Exception e )
      {
        fail( "testMixedDirectAndInverseElementsForInterpolationWithInverseSpotElement", e );
      }
      finally
      {
        IdcUtilC.refreshObject( stdConv );
      }
    }

    /**
     * Test when spot element exists direct, quotes are mixed both direct
     * and inverse and interpolation is needed. This time quote spot rates
     * are not the same.
     */
    public void testMixedDirectAndInverseElementsForInterpolationWithDirectSpotElementAndDifferentSpotRate()
    {
      try
      {
        Currency usd = CurrencyFactory.getCurrency("USD");
        Currency gbp = CurrencyFactory.getCurrency("GBP");
        CurrencyPair directCcyPair = CurrencyFactory.getCurrencyPair( gbp, usd );
        CurrencyPair inverseCcyPair = CurrencyFactory.getCurrencyPair( usd, gbp );

        createAndAddFXRateBasisIfNotPresent( stdConv, usd, gbp, 4, 2,
            2, 4, 2, 2, 10000, 10000 );

        // create some quote rates
        double spotBidRate = 1.8888;
        double spotOfferRate = 1.9999;
        double inverseBidSpotRate = 1 / spotOfferRate;
        double inverseOfferSpotRate = 1 / spotBidRate;
        double fwdBidPoints = 0.0005;
        double fwdOfferPoints = 0.0006;
        double inverseFwdBidPoints = 0.0006;
        double inverseFwdOfferPoints = 0.00007;

        FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
        fxMds.setShortName( "Test" );

        // use different spot rates for the spot element
        double spotElementBidSpotRate = 1.6666;
        double spotElementOfferSpotRate = 1.7777;
        double inverseSpotElementBidSpotRate = 1 / spotElementOfferSpotRate;
        double inverseSpotElementOfferSpotRate = 1 / spotElementBidSpotRate;

        // create spot market data element with direct rate basis
        FXMarketDataElement spotMde = createMarketDataElement( fxMds, gbp, usd, Tenor.SPOT_TENOR );
        FXRate spotBid = spotMde.getFXPrice().getBidFXRate();
        // The spot element uses 1.6666 and 1.7777, different from the 1W element's 1.8888 and
        // 1.9999. The expected averages still come only from the 1W and 3W elements.
        spotBid.setSpotRate( spotElementBidSpotRate );
        FXRate spotOffer = spotMde.getFXPrice().getOfferFXRate();
        spotOffer.setSpotRate( spotElementOfferSpotRate );

        // create 1W market data element with direct rate basis
        FXMarketDataElement direct1WMde = createMarketDataElement( fxMds, gbp, usd, new Tenor("1W") );

        FXRate directBid = direct1WMde.getFXPrice().getBidFXRate();
        directBid.setSpotRate( spotBidRate );
        directBid.setForwardPoints( fwdBidPoints );
        FXRate directOffer = direct1WMde.getFXPrice().getOfferFXRate();
        directOffer.setSpotRate( spotOfferRate );
        directOffer.setForwardPoints( fwdOfferPoints );

        // create 3W market data element with inverse rate basis.
        FXMarketDataElement inverse3WMde = createMarketDataElement( fxMds , usd, gbp, new Tenor("3W") );

        FXRate inverseBid = inverse3WMde.getFXPrice().getBidFXRate();
        // The 3W inverse bid spot is raised by 1.0, from about 0.50003 to about 1.50003. The
        // inverted prices and the averages below are computed from this raised value, so the
        // expectations follow it.
        inverseBid.setSpotRate( inverseBidSpotRate + 1.0 );
        inverseBid.setForwardPoints( inverseFwdBidPoints );
        FXRate inverseOffer = inverse3WMde.getFXPrice().getOfferFXRate();
        inverseOffer.setSpotRate( inverseOfferSpotRate );
        inverseOffer.setForwardPoints( inverseFwdOfferPoints );

        // compute averages
        FXPrice convertedInverseToDirect = inverse3WMde.getFXPrice().getInverted();
        FXPrice convertedDirectToInverse = direct1WMde.getFXPrice().getInverted();

        double avgBidSpotRateDirect = ( convertedInverseToDirect.getBidFXRate().getSpotRate()
          + direct1WMde.getFXPrice().getBidFXRate().getSpotRate() ) / 2.0;
        double avgOfferSpotRateDirect = ( convertedInverseToDirect.getOfferFXRate().getSpotRate()
          + direct1WMde.getFXPrice().getOfferFXRate().getSpotRate() ) / 2.0;
        double avgBidFwdPointsDirect = ( convertedInverseToDirect.getBidFXRate().getScaledForwardPoints()
          + direct1WMde.getFXPrice().getBidFXRate().getScaledForwardPoints() ) / 2.0;
        double avgOfferFwdPointsDirect = ( convertedInverseToDirect.getOfferFXRate().getScaledForwardPoints()
          + direct1WMde.getFXPrice().getOfferFXRate().getScaledForwardPoints() ) / 2.0;
        double avgBidRateDirect = ( convertedInverseToDirect.getBidFXRate().getRate()
          + direct1WMde.getFXPrice().getBidFXRate().getRate() ) / 2.0;
        double avgOfferRateDirect = ( convertedInverseToDirect.getOfferFXRate().getRate()
          + direct1WMde.getFXPrice().getOfferFXRate().getRate() ) / 2.0;

        double avgBidSpotRateInverse = ( convertedDirectToInverse.getBidFXRate().getSpotRate()
          + inverse3WMde.getFXPrice().getBidFXRate().getSpotRate() ) / 2.0;
        double avgOfferSpotRateInverse = ( convertedDirectToInverse.getOfferFXRate().getSpotRate()
          + inverse3WMde.getFXPrice().getOfferFXRate().getSpotRate() ) / 2.0;
        double avgBidFwdPointsInverse = ( convertedDirectToInverse.getBidFXRate().getScaledForwardPoints()
          + inverse3WMde.getFXPrice().getBidFXRate().getScaledForwardPoints() ) / 2.0;
        double avgOfferFwdPointsInverse = ( convertedDirectToInverse.getOfferFXRate().getScaledForwardPoints()
          + inverse3WMde.getFXPrice().getOfferFXRate().getScaledForwardPoints() ) / 2.0;
        double avgBidRateInverse = ( convertedDirectToInverse.getBidFXRate().getRate()
          + inverse3WMde.getFXPrice().getBidFXRate().getRate() ) / 2.0;
        double avgOfferRateInverse = ( convertedDirectToInverse.getOfferFXRate().getRate()
          + inverse3WMde.getFXPrice().getOfferFXRate().getRate() ) / 2.0;

        // price a 2W market data element for GBP/USD
        Tenor tenor2W = new Tenor("2W");
        FXMask fxMask = FXMarketDataFactory.newFXMask( directCcyPair, true, tenor2W );
        fxMask.setCalculate( true );
        FXMarketDataElement mde1 = (FXMarketDataElement)fxMds.getMarketDataElement( fxMask );
        assertNotNull(mde1);
        FXRate bid1 = mde1.getFXPrice().getBidFXRate();
        log( "bid1="+bid1.getToString() );
        assertTrue( bid1.getCurrencyPair().getBaseCurrency().isSameAs( gbp ) );
        assertTrue( Math.abs(bid1.getSpotRate() - avgBidSpotRateDirect) < 0.2 );
        assertTrue( Math.abs(bid1.getRate() - avgBidRateDirect) < 0.2 );
        assertTrue( Math.abs(bid1.getScaledForwardPoints() - avgBidFwdPointsDirect) < 0.01 );

        FXRate offer1 = mde1.getFXPrice().getOfferFXRate();
        log( "offer1="+offer1.getToString() );
        assertTrue( offer1.getCurrencyPair().getBaseCurrency().isSameAs( gbp ) );
        assertTrue( Math.abs(offer1.getSpotRate() - avgOfferSpotRateDirect) < 0.2 );
        assertTrue( Math.abs(offer1.getRate() - avgOfferRateDirect) < 0.2 );
        assertTrue( Math.abs(offer1.getScaledForwardPoints() - avgOfferFwdPointsDirect) < 0.01 );

        // price a 2W market data element for USD/GBP
        FXMask fxMask1 = FXMarketDataFactory.newFXMask( inverseCcyPair, true, tenor2W );
        fxMask1.setCalculate( true );
        FXMarketDataElement mde2 = (FXMarketDataElement)fxMds.getMarketDataElement( fxMask1 );
        assertNotNull(mde2);
        FXRate bid2 = mde2.getFXPrice().getBidFXRate();
        log( "bid2="+bid2.getToString() );
        assertTrue( bid2.getCurrencyPair().getBaseCurrency().isSameAs( usd ) );
        assertTrue( Math.abs(bid2.getSpotRate() - avgBidSpotRateInverse) < 0.2 );
        assertTrue( Math.abs(bid2.getRate() - avgBidRateInverse) < 0.2 );
        assertTrue( Math.abs(bid2.getScaledForwardPoints() - avgBidFwdPointsInverse) < 0.01 );

        FXRate offer2 = mde2.getFXPrice().getOfferFXRate();
        log( "offer2="+offer2.getToString() );
        assertTrue( offer2.getCurrencyPair().getBaseCurrency().isSameAs( usd ) );
        assertTrue( Math.abs(offer2.getSpotRate() - avgOfferSpotRateInverse) < 0.2 );
        assertTrue( Math.abs(offer2.getRate() - avgOfferRateInverse) < 0.2 );
        assertTrue( Math.abs(offer2.getScaledForwardPoints() - avgOfferFwdPointsInverse) < 0.01 );

      }
      catch( Exception e )
      {
        fail( "testMixedDirectAndInverseElementsForInterpolationWithDirectSpotElementAndDifferentSpotRate", e );
      }
      finally
      {
        IdcUtilC.refreshObject( stdConv );
      }
    }

    /**
     * Test when spot element exists inverse quotes are mixed both direct
     * and inverse and interpolation is needed.
     */
    public void testMixedDirectAndInverseElementsForInterpolationWithInverseSpotElementAndDifferentSpotRate()
    {
      try
      {
        Currency usd = CurrencyFactory.getCurrency("USD");
        Currency gbp = CurrencyFactory.getCurrency("GBP");
        CurrencyPair directCcyPair = CurrencyFactory.getCurrencyPair( gbp, usd );
        CurrencyPair inverseCcyPair = CurrencyFactory.getCurrencyPair( usd, gbp );

        createAndAddFXRateBasisIfNotPresent( stdConv, usd, gbp, 4, 2,
            2, 4, 2, 2, 10000, 10000 );

        // create some quote rates
        double spotBidRate = 1.8888;
        double spotOfferRate = 1.9999;
        double inverseBidSpotRate = 1 / spotOfferRate;
        double inverseOfferSpotRate = 1 / spotBidRate;
        double fwdBidPoints = 0.0005;
        double fwdOfferPoints = 0.0006;
        double inverseFwdBidPoints = 0.0006;
        double inverseFwdOfferPoints = 0.00007;

        FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();
        fxMds.setShortName( "Test" );

        // create spot market data element with inverse rate basis
        FXMarketDataElement spotMde = createMarketDataElement( fxMds, usd, gbp, Tenor.SPOT_TENOR );
        FXRate spotBid = spotMde.getFXPrice().getBidFXRate();
        // The spot element is quoted USD/GBP with the crossed inverse spot rates, and the 1W and
        // 3W elements use the same rates as the other mixed-direction tests.
        spotBid.setSpotRate( inverseBidSpotRate );
        FXRate spotOffer = spotMde.getFXPrice().getOfferFXRate();
        spotOffer.setSpotRate( inverseOfferSpotRate );

        // create 1W market data element with direct rate basis
        FXMarketDataElement direct1WMde = createMarketDataElement( fxMds, gbp, usd, new Tenor("1W") );

        FXRate directBid = direct1WMde.getFXPrice().getBidFXRate();
        directBid.setSpotRate( spotBidRate );
        directBid.setForwardPoints( fwdBidPoints );
        FXRate directOffer = direct1WMde.getFXPrice().getOfferFXRate();
        directOffer.setSpotRate( spotOfferRate );
        directOffer.setForwardPoints( fwdOfferPoints );

        // create 3W market data element with inverse rate basis.
        FXMarketDataElement inverse3WMde = createMarketDataElement( fxMds , usd, gbp, new Tenor("3W") );

        FXRate inverseBid = inverse3WMde.getFXPrice().getBidFXRate();
        inverseBid.setSpotRate( inverseBidSpotRate );
        inverseBid.setForwardPoints( inverseFwdBidPoints );
        FXRate inverseOffer = inverse3WMde.getFXPrice().getOfferFXRate();
        inverseOffer.setSpotRate( inverseOfferSpotRate );
        inverseOffer.setForwardPoints( inverseFwdOfferPoints );

        // compute averages
        FXPrice convertedInverseToDirect = inverse3WMde.getFXPrice().getInverted();
        FXPrice convertedDirectToInverse = direct1WMde.getFXPrice().getInverted();

        double avgBidSpotRateDirect = ( convertedInverseToDirect.getBidFXRate().getSpotRate()
          + direct1WMde.getFXPrice().getBidFXRate().getSpotRate() ) / 2.0;
        double avgOfferSpotRateDirect = ( convertedInverseToDirect.getOfferFXRate().getSpotRate()
          + direct1WMde.getFXPrice().getOfferFXRate().getSpotRate() ) / 2.0;
        double avgBidFwdPointsDirect = ( convertedInverseToDirect.getBidFXRate().getScaledForwardPoints()
          + direct1WMde.getFXPrice().getBidFXRate().getScaledForwardPoints() ) / 2.0;
        double avgOfferFwdPointsDirect = ( convertedInverseToDirect.getOfferFXRate().getScaledForwardPoints()
          + direct1WMde.getFXPrice().getOfferFXRate().getScaledForwardPoints() ) / 2.0;
        double avgBidRateDirect = ( convertedInverseToDirect.getBidFXRate().getRate()
          + direct1WMde.getFXPrice().getBidFXRate().getRate() ) / 2.0;
        double avgOfferRateDirect = ( convertedInverseToDirect.getOfferFXRate().getRate()
          + direct1WMde.getFXPrice().getOfferFXRate().getRate() ) / 2.0;

        double avgBidSpotRateInverse = ( convertedDirectToInverse.getBidFXRate().getSpotRate()
          + inverse3WMde.getFXPrice().getBidFXRate().getSpotRate() ) / 2.0;
        double avgOfferSpotRateInverse = ( convertedDirectToInverse.getOfferFXRate().getSpotRate()
          + inverse3WMde.getFXPrice().getOfferFXRate().getSpotRate() ) / 2.0;
        double avgBidFwdPointsInverse = ( convertedDirectToInverse.getBidFXRate().getScaledForwardPoints()
          + inverse3WMde.getFXPrice().getBidFXRate().getScaledForwardPoints() ) / 2.0;
        double avgOfferFwdPointsInverse = ( convertedDirectToInverse.getOfferFXRate().getScaledForwardPoints()
          + inverse3WMde.getFXPrice().getOfferFXRate().getScaledForwardPoints() ) / 2.0;
        double avgBidRateInverse = ( convertedDirectToInverse.getBidFXRate().getRate()
          + inverse3WMde.getFXPrice().getBidFXRate().getRate() ) / 2.0;
        double avgOfferRateInverse = ( convertedDirectToInverse.getOfferFXRate().getRate()
          + inverse3WMde.getFXPrice().getOfferFXRate().getRate() ) / 2.0;

        // price a 2W market data element for GBP/USD
        Tenor tenor2W = new Tenor("2W");
        FXMask fxMask = FXMarketDataFactory.newFXMask( directCcyPair, true, tenor2W );
        fxMask.setCalculate( true );
        FXMarketDataElement mde1 = (FXMarketDataElement)fxMds.getMarketDataElement( fxMask );
        assertNotNull(mde1);
        FXRate bid1 = mde1.getFXPrice().getBidFXRate();
        log( "bid1="+bid1.getToString() );
        assertTrue( bid1.getCurrencyPair().getBaseCurrency().isSameAs( gbp ) );
        assertTrue( Math.abs(bid1.getSpotRate() - avgBidSpotRateDirect) < 0.2 );
        assertTrue( Math.abs(bid1.getRate() - avgBidRateDirect) < 0.2 );
        assertTrue( Math.abs(bid1.getScaledForwardPoints() - avgBidFwdPointsDirect) < 0.01 );

        FXRate offer1 = mde1.getFXPrice().getOfferFXRate();
        log( "offer1="+offer1.getToString() );
        assertTrue( offer1.getCurrencyPair().getBaseCurrency().isSameAs( gbp ) );
        assertTrue( Math.abs(offer1.getSpotRate() - avgOfferSpotRateDirect) < 0.2 );
        assertTrue( Math.abs(offer1.getRate() - avgOfferRateDirect) < 0.2 );
        assertTrue( Math.abs(offer1.getScaledForwardPoints() - avgOfferFwdPointsDirect) < 0.01 );

        // price a 2W market data element for USD/GBP
        FXMask fxMask1 = FXMarketDataFactory.newFXMask( inverseCcyPair, true, tenor2W );
        fxMask1.setCalculate( true );
        FXMarketDataElement mde2 = (FXMarketDataElement)fxMds.getMarketDataElement( fxMask1 );
        assertNotNull(mde2);
        FXRate bid2 = mde2.getFXPrice().getBidFXRate();
        log( "bid2="+bid2.getToString() );
        assertTrue( bid2.getCurrencyPair().getBaseCurrency().isSameAs( usd ) );
        assertTrue( Math.abs(bid2.getSpotRate() - avgBidSpotRateInverse) < 0.2 );
        assertTrue( Math.abs(bid2.getRate() - avgBidRateInverse) < 0.2 );
        assertTrue( Math.abs(bid2.getScaledForwardPoints() - avgBidFwdPointsInverse) < 0.01 );

        FXRate offer2 = mde2.getFXPrice().getOfferFXRate();
        log( "offer2="+offer2.getToString() );
        assertTrue( offer2.getCurrencyPair().getBaseCurrency().isSameAs( usd ) );
        assertTrue( Math.abs(offer2.getSpotRate() - avgOfferSpotRateInverse) < 0.2 );
        assertTrue( Math.abs(offer2.getRate() - avgOfferRateInverse) < 0.2 );
        assertTrue( Math.abs(offer2.getScaledForwardPoints() - avgOfferFwdPointsInverse) < 0.01 );

      }
      catch( Exception e )
      {
        fail( "testMixedDirectAndInverseElementsForInterpolationWithInverseSpotElementAndDifferentSpotRate", e );
      }
      finally
      {
        IdcUtilC.refreshObject( stdConv );
      }
    }

}
