/*
 * Adds the reporting party type, computed from the trade, on top of the inherited SEF details. The
 * trade's SEF flag guards both steps, so when it is off nothing at all is set on the wrapper.
 */
package com.galtaren.xml.handler;

import com.galtaren.SEF.SEFUtilC;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.dealing.CounterpartyABCD;

public class ReportingPartyHandler extends CounterpartyABCDEntityLookupHandler {

    @Override
    protected void setSEFDetails(Object target, Counterparty counterparty, CounterpartyABCD counterpartyABCD) {
        if(!((Trade)target).isShowSEFForDownloadingOrgSTP())
            return;
        super.setSEFDetails(target,counterparty,counterpartyABCD);
        counterpartyABCD.setReportingPartyType(SEFUtilC.getReportingPartyType((Trade)target));
    }
}
