/*
 * Builds one TradeServiceC, one TradeDownloadServiceC and one TradeNettingServiceC once, inside a
 * single shared instance, and hands them out through static getters. The trade and download
 * getters always return those shared objects. The netting getter first checks a configuration
 * flag. When the flag is set, it keeps one netting service per session context, created on first
 * use. It falls back to the shared netting service when the flag is off, there is no session
 * context, or the lookup throws.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.ejb.TradeDownloadServiceC;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;

public class TradeServiceFactory {


    private TradeServiceC trdService;
    private TradeDownloadServiceC trdDownloadService;
    private TradeNettingServiceC nettingService;
    /**
     * Created when the class is initialized, so all three services exist before any static getter
     * can run.
     */
    private static TradeServiceFactory instance = new TradeServiceFactory();

    public static final String sessionContextTradeNettingServiceKey="TradeNettingService";

    public static TradeNettingServiceC getTradeNettingService(){
        boolean newFlag=TradeConfigurationFactory.getTradeConfigurationMBean().isNettingTradesIncludeTid();
         if(newFlag){
            try {
                IdcSessionContext sc = IdcSessionManager.getInstance().getSessionContext();
                if (sc != null) {
                    // Locking the session context makes the get-then-set step atomic, so two
                    // threads on one session share a single netting service instead of each
                    // storing its own.
                    synchronized(sc){
                        TradeNettingServiceC tns = (TradeNettingServiceC) sc.getAttribute(sessionContextTradeNettingServiceKey);
                        if (tns == null) {
                            //create a per session netting service
                            tns = new TradeNettingServiceC();
                            sc.setAttribute(sessionContextTradeNettingServiceKey,tns);
                        }

                        return tns;
                    }
                }

            } catch (Exception e) {
                LogFactory.getLog(TradeServiceFactory.class).error("Exception getting per IdcSessionContext TradeNettingService",e);
            }
            // Only reached with the flag on: either the session context was null or the lookup
            // threw.
            LogFactory.getLog(TradeServiceFactory.class).warn("Failed to use new per IdcSessionContext TradeNettingService, failing over to old global TradeNettingServiceC");
        }

        //This is the code for the OLD way....

       return instance.nettingService;

    }

    /**
     * Private and called only by the static initializer above.
     */
    private TradeServiceFactory() {
        trdService = new TradeServiceC();
        trdDownloadService = new TradeDownloadServiceC();
        nettingService = new TradeNettingServiceC();
    }

    public static TradeServiceC getTradeService() {
        return instance.trdService;
    }

    public static TradeDownloadServiceC getTradeDownloadService() {
        return instance.trdDownloadService;
    }



}
