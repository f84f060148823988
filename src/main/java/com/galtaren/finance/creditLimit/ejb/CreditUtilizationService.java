package com.galtaren.finance.creditLimit.ejb;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.session.ejb.IdcSession;
import com.galtaren.time.IdcDate;

import java.rmi.RemoteException;

/**
 * Remote session service that builds and reevaluates credit utilizations for trading parties.
 */
public interface CreditUtilizationService extends IdcSession {
    
    /**
     * Name under which the service is bound for lookup.
     */
    String JNDI_NAME = "CreditUtilizationService";
    
    
    /**
     * Creates or updates the credit utilizations for the given rule set and trading party.
     * 
     * @param ruleSet the rule set which is being utilized against
     * @param tp the trading party
     * @param from the lower bound of the dealing activity
     * @param to the upper bound of the dealing activity
     */
    public boolean createOrUpdateCreditUtilizations(CreditLimitRuleSet ruleSet, TradingParty tp, IdcDate from, IdcDate to) throws RemoteException;
    
    /**
     * Reevaluates the credit utilization events of the given trading party
     * starting from the given date.
     * 
     * @param tp
     * @param startDate
     */
    public boolean reevaluateCreditUtilizationEvents(final TradingParty tp, final IdcDate startDate) throws RemoteException;
}
