/*
 * Builds an FpML non-public execution report string for the trade held in a workflow message. TEST
 * events and warm-up objects get a fixed test report. For other messages, getTradeState maps the
 * trade's state and the event name to CANCEL, AMENDMENT or TRADE. A cancel produces a retracted
 * report and the other types a regular report, both built by FPMLUtilsC. The result is marshalled
 * against the main FpML schema by a helper that each builder instance creates once.
 */
package com.galtaren.finance.trade.calculator;

import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.calculator.fpml.CachedJaxbHelper;
import com.galtaren.finance.trade.calculator.fpml.FPMLConstants;
import com.galtaren.finance.trade.calculator.fpml.FPMLUtilsC;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;

import javax.xml.bind.JAXBElement;

/**
 * TradeDownloadFPMLMessageBuilderC is responsible for converting a trade to an FpML message.
 */
public class TradeDownloadFPMLMessageBuilderC extends TradeDownloadMessageBuilderC {

    /** Used for marshalling JAXB objects for FPML. */
    private CachedJaxbHelper cachedJaxbHelper;

    /**
     * Constructor.
     * 
     */
    public TradeDownloadFPMLMessageBuilderC() {

        // One helper per builder instance, reused by every call to buildDownloadMessage.
        cachedJaxbHelper = new CachedJaxbHelper();
    }

    /**
     * @see com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilder#
     *      buildDownloadMessage(com.galtaren.message.WorkflowMessage, java.lang.String)
     */
    public String buildDownloadMessage(WorkflowMessage wfMessage, String style) throws Exception {

        JAXBElement<?> jaxbElement;
        String download = "";
        // A null message produces an empty string, and nothing is built or marshalled.
        if (wfMessage != null) {
            long t0 = System.currentTimeMillis();
            // Warm-up objects take the test path, so they are never cast to Trade.
            if ("TEST".equals(wfMessage.getEventName()) || IdcUtilC.isWarmUpObject(wfMessage.getObject())) {
                jaxbElement = FPMLUtilsC.getTestNonPublicExecutionReport();
            } else {
                Trade trade = (Trade) wfMessage.getObject();
                Organization downloadingToOrg = (Organization) wfMessage.getProperty("organization");

                
                FPMLConstants.EventType eventType = getTradeState(trade,wfMessage);
                // Only cancels use the retracted report; amendments and new trades share the
                // regular builder and differ only in the event type.
                if (eventType == FPMLConstants.EventType.CANCEL) {
                	jaxbElement = FPMLUtilsC.getNonPublicExecutionReportRetracted(trade, downloadingToOrg.getShortName(), 
                			eventType, "V1.0", wfMessage.getMessageID());	
                } else {
                jaxbElement = FPMLUtilsC.getNonPublicExecutionReport(trade, downloadingToOrg.getShortName(),
                        eventType, "V1.0", wfMessage.getMessageID());
                }
            }
            // t1 separates the time spent building the JAXB object from the time spent
            // marshalling; both are logged at warn level.
            long t1 = System.currentTimeMillis();
            log.warn("TradeDownloadFPMLMessageBuilderC.Creating JAXB object took " + (t1 - t0));
            download = cachedJaxbHelper.marshal(jaxbElement, "/schema/fpml-main.xsd");
            log.warn("TradeDownloadFPMLMessageBuilderC.Marshalling took " + (System.currentTimeMillis() - t1));
        }
        return download;
    }
    

    /**
     * Cancellation takes precedence: an AMEND event on a trade whose state facade reports
     * cancelled yields CANCEL. Any other event name yields TRADE.
     */
    private FPMLConstants.EventType getTradeState(Trade trade, WorkflowMessage wfMsg) {
    	TradeStateFacade tradeState = (TradeStateFacade) trade.getFacade("TradeStateFacade");
    	String event = wfMsg.getEventName();
		if (tradeState.isCancelled() || event.equals("CANCEL")) {
			return FPMLConstants.EventType.CANCEL;
		}
		if (event.equals("AMEND")) {
			return FPMLConstants.EventType.AMENDMENT;
		}
		
		
    	return FPMLConstants.EventType.TRADE;	
    	
    }

}
