/*
 * Builds info-level summary lines for trades carried in workflow messages, through one shared
 * instance. createTradeInfoLogMessage gathers the trade's id, user, counterparty, entry time,
 * event, GUID, classification and channel into one string. It returns null when info logging is
 * off. logInfoTradeEntityUpdateSent writes a given summary with the organization's short name
 * added, again only at info level.
 */
package com.galtaren.finance.trade;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.user.Organization;

/**
 * Class to perform logging for the TradeService
 *
 */

public class TradeServiceLoggerC{

    protected Log log = LogFactory.getLog(TradeServiceLoggerC.class);
    private static TradeServiceLoggerC _tradeServiceLogger = new TradeServiceLoggerC();

    private TradeServiceLoggerC() {
    }

    public static TradeServiceLoggerC getInstance() {
        return _tradeServiceLogger;
    }

    /**
     * The message's object is cast to Trade, and its counterparty A and trade classification are
     * dereferenced, so all of them must be present; the tag is placed first in the text.
     */
    public String createTradeInfoLogMessage(WorkflowMessage message, String tag) {

        if (log.isInfoEnabled()) {
            Trade trd= (Trade)message.getObject();

            // 200 characters is only the starting capacity; the builder grows if the fields are
            // longer.
            StringBuilder logMessage = new StringBuilder(200);
            logMessage.append(tag);
            logMessage.append(" Trade Id=").append(trd.getTransactionID());
            logMessage.append(",User=").append(trd.getEntryUser());
            logMessage.append(",Counterparty=").append(trd.getCounterpartyA().getShortName());
            logMessage.append(",entryTime=").append(trd.getEntryDateTime());
            logMessage.append(",Event=").append(message.getEventName());
            logMessage.append(",GUID=").append(trd.getGUID());
            logMessage.append(",Tradetype=").append(trd.getTradeClassification().getShortName());
            logMessage.append(",Channel=").append(trd.getChannel());

            return logMessage.toString();

        }
        return null;
    }

    public void logInfoTradeEntityUpdateSent(Organization org, String tradeInfo) {

        if (log.isInfoEnabled()) {
            log.info(tradeInfo+",Org="+org.getShortName());
        }
    }
}
