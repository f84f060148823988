package com.galtaren.SEF.validation;

import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

public class SEFValidator {

	protected static Log log = LogFactory.getLog(SEFValidator.class);
	
	/**
	 * Checks the maker user's contact only for SEF, non-manual trades on the "VERIFY" event. Gaps
	 * are only logged.
	 */
	public static void validateSEFLPUser(Trade trade, String event, boolean isManualTrade) {
		if(trade.isSEF() && !isManualTrade && "VERIFY".equals(event)) {
			ContactChecker contactChecker = new ContactChecker(trade, trade.getMakerUser(), "user", log);
			contactChecker.validate(trade.getMakerUser().getContact());
		}
	}
}
