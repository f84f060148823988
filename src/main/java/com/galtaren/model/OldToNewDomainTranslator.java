/*
 * Converts a legacy credit limit workflow state into the new-model CreditLimitWorkflowState by
 * copying its legal entity, its trading party and its event references into a fresh list. The
 * static virtualServerName is read from the server MBean when the class is initialized.
 */
package com.galtaren.model;

import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.model.dealing.credit.CreditLimitWorkflowState;
import com.galtaren.system.configuration.ConfigurationFactory;

import java.util.ArrayList;
import java.util.List;

public class OldToNewDomainTranslator {

    protected static String virtualServerName = com.galtaren.system.configuration.ConfigurationFactory.getServerMBean().getVirtualServerName();

    public static CreditLimitWorkflowState translateToCreditWorkflowState(com.galtaren.finance.creditLimit.CreditLimitWorkflowState clws) {

        CreditLimitWorkflowState newClws = new CreditLimitWorkflowState();

        newClws.setLegalEntity(clws.getLegalEntity());
        newClws.setTradingParty(clws.getTradingParty());

        List<CreditUtilizationEvent> newCues = new ArrayList<CreditUtilizationEvent>();
        // Events are shared, not cloned; unlike the reverse translator, a null event list here
        // throws NullPointerException.
        for (CreditUtilizationEvent cue: clws.getCreditUtilizationEvents()) {
            newCues.add(cue);
        }
        newClws.setCreditUtilizationEvents(newCues);

        return newClws;
    }
}
