package com.galtaren.finance.marketData.fx;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterC;
import com.galtaren.exception.IdcException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationFactory;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationMBean;
import com.galtaren.finance.marketData.fx.calculator.ExternalMarketDataExtractionCalculator;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.is.common.ISConstantsC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.sql.Time;
import java.util.Collection;
import java.util.Iterator;
import java.util.TimeZone;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class is responsible for updating the end of day market data set.
 */
public class FXEODMarketDataSetUpdateHandlerC implements MessageHandler {

   private static Log log  = LogFactory.getLog( FXEODMarketDataSetUpdateHandlerC.class );   

   private MarketDataConfigurationMBean marketDataConfig                  = MarketDataConfigurationFactory.getMarketDataConfigurationMBean();

   private static final Object eodMdsLock = new Object();

   /**
    * {@inheritDoc}
    */
   @Override
   public Message handle ( Message message ) throws IdcException {
      // The first date processed is the day before the current trade date; handle then walks back
      // one day per iteration.
      IdcDate baseDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate().previousDate();

      try {
         // When the update is disabled the message is returned untouched and nothing is read or
         // written.
         if (!marketDataConfig.isEndOfDayMarketDataSetUpdateEnabled()) {
             return message;
         }

         final long t0 = System.currentTimeMillis();

         String eodMdsName = marketDataConfig.getEndOfDayMarketDataSet();
         String url        = marketDataConfig.getExternalMarketDataUrl();

         // Only the first date uses the raw configured URL; later dates get a date parameter
         // appended by getExternalMarketDataURL.
         if (url == null || url.equals("")) {
             log.error("FXEODMarketDataSetUpdateHandlerC.handle.ERROR : No external market data url is defined - " + url);
             return message;
         }

         log.warn(new StringBuilder(200).append("FXEODMarketDataSetUpdateHandlerC.handle.INFO : Begin Updating eod market data set=").append(eodMdsName).append(" for date=").append(baseDate).toString());

         // A class-wide lock, so concurrent handler instances never update the end of day sets at
         // the same time.
         synchronized ( eodMdsLock ) {
             // update the last 7 days, newest first
             for ( int i = 0 ; i < 7 ; i++ ) {
                 //get eodMDS /create new
                 FXMarketDataSet eodMds = createEODMarketDataSet( eodMdsName, url, baseDate, message );

                 // A set that ends up with no elements after extraction is deleted rather than
                 // kept empty. If createEODMarketDataSet returned null this line throws and the
                 // catch below ends the whole loop.
                 if ( eodMds.getMarketDataElements().isEmpty() ) {
                     log.warn("FXEODMarketDataSetUpdateHandlerC.handle.WARN : Deleting the market data elements since it is not populated." + " mds=" + eodMds + ",baseDate=" + baseDate );
                     this.deleteEODMarketDataSet( eodMds );
                 }

                 // Stepping back first and then building the URL keeps the date parameter matched
                 // to the set processed in the next iteration; for example, with trade date the
                 // 10th the loop covers the 9th down to the 3rd.
                 baseDate = baseDate.previousDate();
                 url      = getExternalMarketDataURL( baseDate );
             }
         }

         final long t1 = System.currentTimeMillis() - t0;

         log.warn("FXEODMarketDataSetUpdateHandlerC.handle.INFO : Finished updating eod market data set=" + eodMdsName + " took ms=" + t1);
      }
      catch ( Exception e ) {
         // Any failure stops the remaining days; the message is still returned so the caller sees
         // no exception.
         log.error("FXEODMarketDataSetUpdateHandlerC.handle.ERROR : Error while inserting the new EOD market data set for date=" + baseDate, e);
      }

      return message;
   } /* handle */

   /**
    * Finds or creates the set for baseDate, refreshes it from the external source and adds any
    * missing INDEX cross rates. Returns null, or a partly updated set, when an error is caught.
    */
   private FXMarketDataSet createEODMarketDataSet( final String eodMdsName, final String url, final IdcDate baseDate, final Message msg ) {
       FXMarketDataSet eodFXMds = null;

       try {
           eodFXMds = getEODMarketDataSetForDate( eodMdsName, baseDate );

           if( eodFXMds != null ) {
               if( log.isInfoEnabled() )
                   log.info(new StringBuilder(200).append("FXEODMarketDataSetUpdateHandlerC.createEODMarketDataSet.INFO : EOD mds is already existing for date=").append(baseDate).toString());

               // On a reload event an existing set is returned without re-fetching external data;
               // newly created sets are always populated.
               if( ISConstantsC.MSG_EVT_RELOAD.equals( msg.getEvent() ) )
                   return eodFXMds;
           }
           else {
               if( log.isDebugEnabled() )
                   log.debug(new StringBuilder(200).append("FXEODMarketDataSetUpdateHandlerC.createEODMarketDataSet.DEBUG : Creating new eod market data set for date=").append(baseDate).toString());

               BusinessCenter eodBusinessCenter = getBusinessCenter( marketDataConfig.getEndOfDayMarketDataSetBusinessCetner() );

               eodFXMds = persistNewEODMarketDataSet( marketDataConfig.getEndOfDayMarketDataSet(), eodBusinessCenter,
                                                      getFXRateConvention( marketDataConfig.getEndOfDayMarketDataSetRateConvention() ),
                                                      baseDate );
           }

           //read back from persistence
           eodFXMds = (FXMarketDataSet)PersistenceFactory.newSession().readObject( eodFXMds );

           updateEODMarketDataSetWithExternalMarketData( eodFXMds, url );
           updateEODMarketDataSetEnsureINDEX2CROSSRatesExist( eodFXMds );

           if( log.isDebugEnabled() )
               log.debug(new StringBuilder(200).append("FXEODMarketDataSetUpdateHandlerC.createEODMarketDataSet.DEBUG : Finished updating eod market data set for date=").append(baseDate).toString());
       }
       catch( Exception e ) {
           log.error("FXEODMarketDataSetUpdateHandlerC.createEODMarketDataSet.ERROR : Error while inserting the new EOD market data set for date=" + baseDate, e );
       }

       return eodFXMds;
   }

   /**
    * Appends the date in format 5 of IdcDate to the configured URL; an empty or null URL is
    * returned unchanged.
    */
   private String getExternalMarketDataURL( final IdcDate baseDate ) {
       String url = marketDataConfig.getExternalMarketDataUrl();

       if ( null != url && !url.equals("") )
           url += "&date=" + baseDate.getFormattedDate( 5 );

       return url;
   }

   /**
    * Updates the end of day MDS with MDE element read from the external URL.
    * @param fxMds is the fx market data set that needs to be updated.
    * @param url is the external URL.
    */
   private void updateEODMarketDataSetWithExternalMarketData( final FXMarketDataSet fxMds, final String url ) {

       if( log.isInfoEnabled() )
           log.info("FXEODMarketDataSetUpdateHandlerC.updateEODMarketDataSetWithExternalMarketData.INFO : fxMds="+fxMds+",url="+url);

       ExternalMarketDataExtractionCalculator calc = marketDataConfig.getExternalMarketDataExtractionCalculator();

       // With no configured calculator the set is left unpopulated, which later causes handle to
       // delete it.
       if( calc != null ) {
           calc.extractMarketData( url, fxMds );
       }
       else {
           log.warn("FXEODMarketDataSetUpdateHandlerC.updateEODMarketDataSetWithExternalMarketData.INFO : No calculator found. fxMds="+fxMds);
       }
   }


//-------------------------------------------------------------------------- -
// INDEX or CROSS rates processing
//-------------------------------------------------------------------------- -
   public boolean isIndex( Currency c ) {
       // A currency counts as INDEX only when its instrument classification's short name is
       // exactly "INDEX".
       return c.getInstrumentClassification() != null && "INDEX".equals( c.getInstrumentClassification().getShortName() );
   }


   /** Using the underlying currencies in the INDEX, create a cross rate between crossCcy to the other INDEX ccy.
    */
   protected void updateEODMarketDataSetEnsureINDEX2CROSSRatesExist( FXMarketDataSet fxMDS ) {

       // Constant switch; when true, the EUR/USD element is also used to derive a EUR/JPY rate.
       final boolean testUsingEURJPY = false;
       // Acquired lazily, so the database is touched only if at least one cross rate is missing.
       UnitOfWork    uow             = null;

       final Currency crossCcy       = fxMDS.getCrossCurrency();
       final Collection srcMDEs      = fxMDS.getMarketDataElements();

       if ( log.isDebugEnabled() )
           log.debug(".updateEODMarketDataSetEnsureINDEX2CROSSRatesExist() MDEs size=" + srcMDEs.size() + ", mds.baseDate: " + fxMDS.getBaseDate() );

       for ( Iterator srcMDEsIter = srcMDEs.iterator(); srcMDEsIter.hasNext(); ) {
           FXMarketDataElement srcMDE = (FXMarketDataElement)srcMDEsIter.next();

           final CurrencyPair ccyPair = srcMDE.getCurrencyPair();
           final Currency bccy        = ccyPair.getBaseCurrency();
           final Currency vccy        = ccyPair.getVariableCurrency();
           final Tenor    mdeTenor    = srcMDE.getTenor();
           final FXPrice  fxPrice     = srcMDE.getFXPrice();

           //skip incomplete elements and tenors other than SPOT
           if ( fxPrice == null || ccyPair == null || bccy == null || vccy == null || mdeTenor == null || !mdeTenor.isSpot() ) {
               continue;
           }

           //only handle pairs where exactly one ccy is an INDEX
           if ( !(isIndex( bccy ) ^ isIndex( vccy )) && !(testUsingEURJPY && "EUR/USD".equals( ccyPair.getDisplayName() )) ) {
               continue;
           }

           CurrencyPair desiredCcyPair = null;

           //test mode: derive EUR/JPY from EUR/USD
           if ( testUsingEURJPY && ("EUR/USD".equals(ccyPair.getDisplayName())) ) {
               desiredCcyPair = CurrencyFactory.getCurrencyPair("EUR", "JPY");
           }
           //INDEX ccy is the base ccy
           else if ( isIndex( bccy ) ) {
               // The new pair always puts the INDEX currency first and the set's cross currency
               // second, for either orientation of the source pair.
               desiredCcyPair = CurrencyFactory.getCurrencyPair( bccy, crossCcy );
           }
           //INDEX ccy is the variable ccy
           else {
               desiredCcyPair = CurrencyFactory.getCurrencyPair( vccy, crossCcy );
           }

           if ( log.isDebugEnabled() )
               log.debug(".updateEODMarketDataSetEnsureINDEX2CROSSRatesExist() desired: "+desiredCcyPair );

           // An existing spot element for the desired pair means nothing needs to be added.
           FXMarketDataElement found = MDSUtil.getFXRateMDESafely( desiredCcyPair, Tenor.SPOT_TENOR, fxMDS, false, log );

           if ( log.isDebugEnabled() )
               log.debug(".updateEODMarketDataSetEnsureINDEX2CROSSRatesExist() found..: "+(found == null ? "-1" : Double.valueOf( found.getFXPrice().getBidFXRate().getSpotRate() )) );

           //if not found, generate a spot cross rate for INDEX2CROSS
           if ( found == null ) {
               // Computes the rate by conversion through the set's elements; a null result here
               // means no cross rate can be derived and the element is skipped.
               FXMarketDataElement desiredMDE = fxMDS.findSpotConversionMarketDataElement( desiredCcyPair.getBaseCurrency(),
                                                                                           desiredCcyPair.getVariableCurrency(),
                                                                                           false);


               if ( log.isDebugEnabled() )
                   log.debug(".updateEODMarketDataSetEnsureINDEX2CROSSRatesExist() computed..: "+(desiredMDE == null ? "-1" : Double.valueOf( desiredMDE.getFXPrice().getBidFXRate().getSpotRate() )) );

               if ( desiredMDE == null ) {
                   continue;
               }

               //rename the computed price to the desired currency pair
               desiredMDE.getFXPrice().setBaseCurrency( desiredCcyPair.getBaseCurrency()  );
               desiredMDE.getFXPrice().setVariableCurrency( desiredCcyPair.getVariableCurrency()  );

               //lazy initialization.. on first real addition of MDE, acquire a UOW to persist all interim changes.
               if ( uow == null ) {
                   try {
                       uow = PersistenceFactory.newSession().acquireUnitOfWork();
                       // Classes must be writable in this unit of work, otherwise the added
                       // elements would not be persisted.
                       uow.removeReadOnlyClass( FXMarketDataSetC.class );
                       uow.removeReadOnlyClass( FXMarketDataElementC.class );

                       // After registration fxMDS refers to the working copy, so later additions
                       // go through the unit of work. If acquiring it failed, elements are added
                       // only in memory and nothing is committed.
                       fxMDS = (FXMarketDataSet)uow.registerObject( fxMDS );
                   }
                   catch ( PersistenceException p ) {
                       log.error(".updateEODMarketDataSetEnsureINDEX2CROSSRatesExist() problem acquiring unit of work, INDEX/CROSS rates cannot be persisted to EODMDS", p );
                   }
               }

               if ( uow != null ) {
                   desiredMDE = (FXMarketDataElement)uow.registerObject( desiredMDE );
               }

               fxMDS.addMarketDataElement( desiredMDE );
           }
       } // for  loop marketDataElements

       //only commit if something was added
       if ( uow != null )
           uow.commit();

   } // updateEODMarketDataSetEnsureINDEX2CROSSRatesExist



   /**
    * Creates an instance of market data set using the name as given.
    * Other attributes are default.
    * The new mds is registered in the given unit of work.
    * @param name is the eod market data set name
    * @param rollTimeBusinessCenter is the business center that defines the roll time
    * @param rateConvention the fx rate convention
    * @param baseDate the base date
    * @param uow is the unit of work reference.
    * @return instance of market data set for the given name and base date.
    */
   public static FXMarketDataSet newEODMarketDataSet(final String name, final BusinessCenter rollTimeBusinessCenter, final FXRateConvention rateConvention,
                                                     final IdcDate baseDate, final UnitOfWork uow ) {

       // The effective time is the business center's roll time on baseDate in that center's time
       // zone.
       final Time rollTime             = rollTimeBusinessCenter.getRollTime();
       final TimeZone tz               = rollTimeBusinessCenter.getTimeZone();
       final IdcDateTime currentRollTime = DateTimeFactory.newDateTime(baseDate, rollTime, tz);

       FXMarketDataSet fxMds = FXMarketDataFactory.newFXMarketDataSet();

       //ensure in UOW
       fxMds = (FXMarketDataSet)uow.registerObject( fxMds );

       fxMds.setName( name );
       fxMds.setLongName( name );
       fxMds.setRealtime( false );
       fxMds.setActive( true );
       fxMds.setFXRateConvention( rateConvention );
       fxMds.setBusinessCenter( rollTimeBusinessCenter );
       fxMds.setEffectiveDateTime( currentRollTime );
       fxMds.setBaseDate( baseDate );
       // The cross currency is always USD; INDEX cross rates are later built against it.
       fxMds.setCrossCurrency( CurrencyFactory.getCurrency("USD") );

       return fxMds;
   }

   /**
    * Creates and persists a new EOD Market data set with the given baseDate.
    * @param name name for the market data set.
    * @param rollTimeBusinessCenter for the roll time business center.
    * @param rateConvention for the rate convention.
    * @param baseDate the base date
    * @return the new market data set
    * @throws com.galtaren.persistence.PersistenceException
    */
   public static FXMarketDataSet persistNewEODMarketDataSet(final String name, final BusinessCenter rollTimeBusinessCenter, final FXRateConvention rateConvention,
                                                            final IdcDate baseDate) throws PersistenceException {
       FXMarketDataSet fxMDS = null;
       //init a new UOW
       final UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
       // Business center and rate convention are marked read only so committing the new set never
       // writes them back.
       uow.addReadOnlyClass( BusinessCenterC.class );
       uow.addReadOnlyClass( FXRateConventionC.class );
       uow.removeReadOnlyClass( FXMarketDataSetC.class );

       //create and persist eodMDS for new date
       fxMDS = newEODMarketDataSet( name, rollTimeBusinessCenter, rateConvention, baseDate, uow );
       //commit change into database
       uow.commit();

       return fxMDS;
  }

   /**
    * Get the end of day market data set for the given date.
    * @param eodMdsName the eod market data set name
    * @param date the base date
    * @return the market data set, or null if none found or on error
    */
   public static FXMarketDataSet getEODMarketDataSetForDate( final String eodMdsName, final IdcDate date ) {
       FXMarketDataSet eodMarketDataSet = null;

       try {
           ExpressionBuilder eb = new ExpressionBuilder();

           // The set is identified by short name plus base date; readObject returns at most one
           // match.
           Expression expr = eb.get("shortName").equal(eodMdsName).and(eb.get("baseDate").equal( date.asSqlDate() ));
           eodMarketDataSet = (FXMarketDataSet)PersistenceFactory.newSession().readObject(FXMarketDataSetC.class, expr);
       }
       catch (Exception e) {
           log.error("FXEODMarketDataSetUpdateHandlerC.getEODMarketDataSetForDate.ERROR : Error while getting EOD mds for date=" + date, e );
       }

       return eodMarketDataSet;
   }

   /**
    * Returns the business center reference for the given name.
    * @param name is the business center name.
    * @return business center reference for the given name.
    */
   private BusinessCenter getBusinessCenter( final String name ) {
       BusinessCenter businessCenter = null;

       try {
           ExpressionBuilder eb = new ExpressionBuilder();
           Expression expr      = eb.get("shortName").equal(name);

           businessCenter = (BusinessCenter)PersistenceFactory.newSession().readObject(BusinessCenter.class, expr);
       }
       catch (Exception e) {
           log.error("FXEODMarketDataSetUpdateHandlerC.getBusinessCenter.ERROR : Error while getting business center=" + name, e );
       }

       return businessCenter;
   }

   /**
    * Returns the FXRate convention reference for the given name.
    * @param name for the fx rate convention name.
    * @return fx rate convention reference for the given name.
    */
   private FXRateConvention getFXRateConvention( final String name ) {
       FXRateConvention rateConvention = null;

       try {
           Expression expr = new ExpressionBuilder().get("shortName").equal(name);
           rateConvention  = (FXRateConvention)PersistenceFactory.newSession().readObject(FXRateConvention.class, expr);
       }
       catch (Exception e) {
           log.error("FXEODMarketDataSetUpdateHandlerC.getFXRateConvention.ERROR : Error while getting rate convention=" + name, e );
       }

       return rateConvention;
   }
   
   /**
    * Deletes the EOD Market data set in a new unit of work.
    * @param fxMds the market data set to delete
    */
   private void deleteEODMarketDataSet( final FXMarketDataSet fxMds) {
       try {
           final UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
           uow.addReadOnlyClass( BusinessCenterC.class );
           uow.addReadOnlyClass( FXRateConventionC.class );
           uow.removeReadOnlyClass( FXMarketDataSetC.class );
           uow.removeReadOnlyClass( FXMarketDataElementC.class );

           final FXMarketDataSet registeredFXMds = (FXMarketDataSet)uow.registerObject( fxMds );
           // Elements are cleared before the set is deleted so they are removed in the same
           // commit.
           registeredFXMds.getMarketDataElements().clear();
           uow.deleteObject( registeredFXMds );
           uow.commit();
       }
       catch( Exception  e ) {
           log.error("FXEODMarketDataSetUpdateHandlerC.deleteEODMarketDataSet.ERROR : Exception while deleting the market data set. EODMDS="+fxMds, e );
       }
   }
} // class
