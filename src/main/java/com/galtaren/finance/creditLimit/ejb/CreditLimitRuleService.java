/*
 * Remote interface for credit utilization upkeep between a legal entity, an organization and a
 * trading party: it resets, creates over a settlement date range, removes, and reevaluates
 * utilizations, and publishes utilization updates. It builds on CreditLimitService, and each
 * method may throw RemoteException. CreditLimitRuleServiceC has matching methods that hand these
 * calls to CreditUtilizationManagerC or the credit workflow manager.
 */
package com.galtaren.finance.creditLimit.ejb;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.rmi.RemoteException;
import java.util.Map;

public interface CreditLimitRuleService  extends CreditLimitService {

    public CreditWorkflowMessage resetCreditUtilizations(LegalEntity le, Organization org, TradingParty tradingParty)
        throws RemoteException;

    public CreditLimitRuleSet getCreditLimitRuleSet() throws RemoteException;

    /**
     * Both settlement dates bound the range and are passed unchanged to
     * CreditUtilizationManagerC.createCreditUtilizations.
     */
    public CreditWorkflowMessage createCreditUtilizations(LegalEntity le, Organization tpOrg,
        TradingParty tradingParty, IdcDate startSettlementDate, IdcDate endSettlementDate)
        throws RemoteException;

    public CreditWorkflowMessage removeCreditUtilizations(LegalEntity le, Organization tpOrg,
        TradingParty tradingParty, IdcDate settlementDate) throws RemoteException;

    public CreditWorkflowMessage removeCreditUtilizationEvents(LegalEntity le, Organization tpOrg,
        TradingParty tradingParty, IdcDate settlementDate) throws RemoteException;

    /**
     * Events are selected by business date, while the two remove methods take a settlement date.
     */
    public CreditWorkflowMessage reevaluateCreditUtilizationEvents(LegalEntity le, Organization tpOrg,
        TradingParty tradingParty, IdcDate businessDate) throws RemoteException;

    /**
     * CreditLimitRuleServiceC forwards the untyped jmsProperties map to the workflow manager,
     * adding a trailing null argument.
     */
    public CreditWorkflowMessage sendCreditUtilizationUpdate(TradingParty creditCpty,
        Organization creditProviderOrg, Organization creditCptyOrg, Map jmsProperties)
        throws RemoteException;
}
