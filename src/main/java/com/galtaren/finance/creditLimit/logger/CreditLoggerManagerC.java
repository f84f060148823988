package com.galtaren.finance.creditLimit.logger;

import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class to manage Credit Loggers
 *
 */
public class CreditLoggerManagerC {

    /**
     * This instance is created eagerly when the class loads and is shared by every caller for the
     * life of the class loader.
     */
    private static CreditLoggerManagerC creditLoggerMgr = new CreditLoggerManagerC();

    // Default Logger
    private CreditWorkflowLogger creditWorkflowLogger = null;

    // Map of loggers keyed by event name plus request classification short name
    private Map<String, CreditWorkflowLogger> loggerMap = new ConcurrentHashMap<String, CreditWorkflowLogger>();

    /**
     * Private Constructor for singleton class
     */
    private CreditLoggerManagerC() {
    }

    public static CreditLoggerManagerC getInstance() {
        return creditLoggerMgr;
    }

    /**
     * Get default Credit Workflow Logger, creating it on first use
     */
    public CreditWorkflowLogger getCreditWorkflowLogger() {
        // The lazy creation is unsynchronized. Concurrent first calls may each create a logger,
        // and the last assignment wins.
        if (creditWorkflowLogger == null)
            creditWorkflowLogger = new CreditWorkflowLoggerC();
        return creditWorkflowLogger;
    }

    /**
     * Set default Credit Workflow Logger
     */
    public void setCreditWorkflowLogger(CreditWorkflowLogger logger) {
        // A null argument leaves the current default in place, so the default cannot be cleared
        // through this method.
        if (logger != null)
            this.creditWorkflowLogger = logger;
    }

    /**
     * Get Credit Workflow Logger for the specified key, fall back to default logger
     */
    public CreditWorkflowLogger getCreditWorkflowManager(String key) {
        CreditWorkflowLogger logger = loggerMap.get(key);
        // An unknown key falls back to the shared default logger rather than returning null.
        return (logger != null) ? logger : getCreditWorkflowLogger();
    }

    /**
     * Sets the specified log on the Credit Workflow Logger for the given key
     */
    public void setCreditWorkflowLogger(String key, Log log) {
        if (key != null) {
            // An existing logger for the key is reused and only its log is replaced. Passing a
            // null log leaves that logger's current log unchanged, because setLogger ignores null.
            CreditWorkflowLogger logger = loggerMap.get(key);
            if (logger == null)
                logger = new CreditWorkflowLoggerC();
            logger.setLogger(log);
            // Get and put are separate steps, so concurrent calls for a new key can each create a
            // logger, and the later put wins.
            loggerMap.put(key, logger);
        }
    }

    /**
     * Retrieve the Credit Workflow Logger for relevant entity, fall back to default logger
     *
     * @param cwm The credit workflow message
     * @return CreditWorkflowLogger configured for the relevant entity
     */
    public CreditWorkflowLogger getCreditWorkflowLogger(CreditWorkflowMessage cwm) {
        if (cwm != null) {
            Object entity = cwm.getObject();
            Request request = null;
            // Only a Request, Trade or Quote can lead to a keyed logger. Any other object, or a
            // missing request or classification, uses the default logger.
            if (entity instanceof Request) {
                request = (Request) entity;
            } else if (entity instanceof Trade) {
                request = ((Trade) entity).getRequest();
            } else if (entity instanceof Quote) {
                request = ((Quote) entity).getRequest();
            }

            if (request != null && request.getRequestClassification() != null) {
                // The key is the event name concatenated with the request classification short
                // name and no separator. It must be built the same way as the keys registered
                // through setCreditWorkflowLogger(String, Log).
                return getCreditWorkflowManager(cwm.getEventName() + request.getRequestClassification().getShortName());
            }
        }
        return getCreditWorkflowLogger();
    }
}
