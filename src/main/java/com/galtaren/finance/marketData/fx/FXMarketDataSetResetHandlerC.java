/*
 * On each message, reads every FXMarketDataSetC through a ReadAllQuery on a new persistence
 * session and resets the transients of each one. A failure on one set is logged and does not stop
 * the rest. A failed query is also logged, and handle still finishes normally. In every case it
 * logs the elapsed time and returns the same message.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationFactory;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;

import java.util.Vector;

import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * MDSResetHandler resets transients for all FX market data sets.
 */
public class FXMarketDataSetResetHandlerC implements MessageHandler {
    private Log log = LogFactory.getLog(getClass());
    private MarketDataConfigurationMBean marketDataConfig = MarketDataConfigurationFactory.getMarketDataConfigurationMBean();


    @Override
    public Message handle(Message message) throws IdcException {

        long t0=System.currentTimeMillis();
        try {
            Session tlSession = PersistenceFactory.newSession();

            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(FXMarketDataSetC.class);
            raq.setCacheUsage(4);

            // executeQuery returns Object, so the result is cast to a Vector of read objects.
            Vector objects = (Vector) tlSession.executeQuery(raq);
            for (Object object : objects) {
                resetFXMarketDataSet(object);
            }
        } catch (Exception e) {
            log.error("MDSRH.handle : Exception while resetting transients. ", e);
        }
        // Logged even after an exception, so the time covers failed runs too.
        log.info(new StringBuilder(200).append(
                "MDSRH.handle : finished resetting market data sets. timeTaken=")
                .append(System.currentTimeMillis() - t0).toString());
        return message;
    }

    /**
     * resets a single market data set's transients.
     *
     * @param object read by the query
     */
    private void resetFXMarketDataSet(Object object) {
        try {
            // Skips any result that is not an FXMarketDataSetC, including null.
            if (object instanceof FXMarketDataSetC) {
                ((FXMarketDataSetC) object).resetTransients();
            }
        } catch (Exception e) {
            log.error("MDSRH.resetFXMarketDataSet : Exception while restting mds=" + object, e);
        }
    }
}
