package com.galtaren.finance.trade.calculator;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.message.WorkflowMessage;

/**
 * TradeDownloadMessageBuilder is responsible for converting a trade to a download message.
 */
public interface TradeDownloadMessageBuilder extends Calculator {

	/**
	 * Converts the trade to a download message.
	 * 
	 * @param wfMessage The message that holds the trade.
	 * @param style The stylesheet to use.
	 * @return The converted message as a string.
	 * @throws Exception The exception thrown by the implementation.
	 */
	public String buildDownloadMessage(WorkflowMessage wfMessage, String style) throws Exception;
}
