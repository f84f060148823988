package com.galtaren.finance.marketData.startup;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.MarketDataSetC;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationFactory;
import com.galtaren.finance.marketData.fx.FXEODMarketDataSetUpdateHandlerC;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetResetHandlerC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetUpdateHandlerC;
import com.galtaren.finance.marketData.fx.calculator.OandaMarketDataExtractionCalculatorC;
import com.galtaren.is.common.ISConstantsC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.runtime.StartupTask;

import java.util.Collection;
import java.util.Hashtable;

public class MarketDataStartupC implements StartupTask
{

    /**
     * Logger.
     */
    private Log log = LogFactory.getLog(getClass());


    /**
     * Registers the market data calculator and end of day handlers and initializes market data sets.
     *
     * @param aName the process name.
     *
     * @param args  the arguments passed in the command line.
     *
     * @return String the success status message of the process.
     */
    public String startup(String aName, Hashtable args)
    {
        try
        {
            //register the external market data extraction calculator for FX market data sets
            CalculatorFactory.putCalculator("ExternalMarketDataExtractionCalculator", FXMarketDataSet.class, OandaMarketDataExtractionCalculatorC.class);

            if (log.isDebugEnabled())
            {
                log.debug("MarketDataStartupC.startup.DEBUG : Adding handler for updating market data set at the end of business day.");
            }

            // The first two handlers are registered as local end-of-day handlers, while the reset
            // handler uses addEndOfDayHandler; keep this split when adding handlers.
            EndOfDayServiceFactory.getEndOfDayService().addLocalEndOfDayHandler(new FXMarketDataSetUpdateHandlerC());
            EndOfDayServiceFactory.getEndOfDayService().addLocalEndOfDayHandler(new FXEODMarketDataSetUpdateHandlerC());
            EndOfDayServiceFactory.getEndOfDayService().addEndOfDayHandler(new FXMarketDataSetResetHandlerC());

            //Initialize market data for all realtime market data sets
            initializeMarketDataSets();

            // Both flags must be true: the configuration must enable the startup check and the
            // local end-of-day server must have end-of-business-day enabled, otherwise no reload
            // is triggered.
            if ( MarketDataConfigurationFactory.getMarketDataConfigurationMBean().isEndOfDayMarketDataSetStartupCheckEnabled()
                 && EndOfDayServiceFactory.getEndOfDayService().getLocalEndOfDayServer().isEndOfBusinessDayEnabled() )
            {
                WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
                wfm.setEvent(ISConstantsC.MSG_EVT_RELOAD);
                // A fresh handler is created and given a reload event directly, so the end-of-day
                // market data update runs once at startup instead of waiting for the scheduled
                // end-of-day event.
                new FXEODMarketDataSetUpdateHandlerC().handle(wfm);
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed, so startup still returns the completion message
            // even if registration or initialization failed part way.
            log.error("MarketDataStartupC.startup.ERROR : Error.", e);
        }

        return "Market data startup completed.";
    }

    /***
     * Method is used to initialize market data sets from database
     * at the startup of the application server.
     *
     */
    public void initializeMarketDataSets() {

        Collection<String> mdsList = null;
        try {

            //Get all preloaded market data sets mds list from configuration
            mdsList = PersistenceFactory.getPersistenceMBean().getPreloadedMarketDataSets();

            // A null list from configuration means no market data sets are preloaded and nothing
            // is initialized.
            if ( mdsList != null ) {

                //For each MDS in the list get MDS
                for (String mdsName : mdsList) {
                    //Look up the active mds in the reference data cache
                    MarketDataSet mds = (MarketDataSet) ReferenceDataCacheC.getInstance().getEntityByShortName(mdsName, MarketDataSetC.class, null, 'A');

                    //If mds is null, then just process to the next mds in the list
                    if ( mds == null ) {
                        // Names not found as active ('A') entities in the reference data cache are
                        // skipped silently.
                        continue;
                    }

                    //If mds is realtime then initialize market data of current instance
                    if ( mds.isRealtime() ) {
                        // Calling getSessionInstance is the step that initializes the session
                        // instance; the result is only used for logging.
                        MarketDataSet sessionInstance = mds.getSessionInstance();
                        log.warn( new StringBuilder(200).append("MarketDataStartupC.initializeMarketDataSets.INFO : Session instance is initialized for mds=")
                                                        .append(mds).append(",sessionInstance=").append(sessionInstance).toString() ) ;
                    }
                }

            }
        }
        catch (Exception e) {
            // One exception aborts the remaining names in the list; the whole list is logged to
            // show which sets may be uninitialized.
            log.error("MarketDataStartupC.initializeMarketDataSets.ERROR : Exception occured while initializing market data sets. list=" + mdsList, e) ;
        }
    }
}
