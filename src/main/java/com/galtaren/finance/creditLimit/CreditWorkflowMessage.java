/*
 * Declares the contract for a workflow message that carries one credit-taking request. It holds
 * the rules applied, the organization, legal entity and trading party involved, the business and
 * trade dates, and market data. It also holds the utilization and audit events produced, limit
 * collections per trade date, timestamps per stage, and an error code with its description. The
 * int event constants index the timestamp slots read and written by getEventTime and setEventTime,
 * and the String constants label the stages in the same order, so index 0 pairs with
 * BEGIN_TAKE_CREDIT and 6 with END_TAKE_CREDIT.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.Collection;
import java.util.Map;

public interface CreditWorkflowMessage extends WorkflowMessage {

    /**
     * Stage indexes run contiguously from 0 to 6, so an implementation needs seven timestamp
     * slots; adding a stage needs a new index, a new label and one more slot.
     */
    public int BEGIN_TAKE_CREDIT_EVENT     = 0;
    public int RETRIEVED_RULESET_EVENT     = 1;
    public int END_EXECUTE_RULESET_EVENT   = 2;
    public int BUILT_EVENTS_EVENT          = 3;
    public int BEGIN_PERFORM_EVENT         = 4;
    public int END_PERFORM_EVENT           = 5;
    public int END_TAKE_CREDIT_EVENT       = 6;

    public String BEGIN_TAKE_CREDIT = "BeginTake";
    public String RETRIEVED_RULESET = "RetrievedRuleSet";
    public String END_EXECUTE_RULESET = "ExecRuleSet";
    public String BUILT_EVENTS = "BuiltUtilEvents";
    public String BEGIN_PERFORM = "BeginPerform";
    public String END_PERFORM = "EndPerform";
    public String END_TAKE_CREDIT = "EndTake";


    public CreditLimitRule getCreditLimitRule();
    public void setCreditLimitRule(CreditLimitRule rule);

    public Collection<CreditLimitRule> getCreditLimitRules();
    public void setCreditLimitRules(Collection<CreditLimitRule>  c);

    public Organization getOrganization();
    public void setOrganization(Organization org);

    public LegalEntity getLegalEntity();
    public void setLegalEntity(LegalEntity le);

    public TradingParty getTradingParty();
    public void setTradingParty(TradingParty tp);

    public Organization getTradingPartyOrganization();
    public void setTradingPartyOrganization(Organization org);

    /**
     * Utilization events can be added one at a time or in bulk; the notification events further
     * down have their own separate accessors.
     */
    public void addCreditUtilizationEvent(CreditUtilizationEvent event);
    public void addCreditUtilizationEvents(Collection<CreditUtilizationEvent> events);

    public Collection<AuditEvent> getCreditAuditEvents();

    public Collection<CreditUtilizationEvent> getCreditUtilizationEvents();
    public void setCreditUtilizationEvents(Collection<CreditUtilizationEvent> events);

    public Collection<CreditUtilizationEvent> getCreditUtilizationEventsForNotification();
    public void setCreditUtilizationEventsForNotification(Collection<CreditUtilizationEvent> events);

    public IdcDate getBusinessDate();
    public void setBusinessDate(IdcDate date);

    public MarketDataSet getMarketDataSet();
    public void setMarketDataSet(MarketDataSet mds);

    public boolean isEnableAuditEvent();
    public void setEnableAuditEvent(boolean flag);

    public Character getAmountType();
    public void setAmountType(Character type);

    /**
     * Limits can be held two ways: one collection here, and a map keyed by trade date in the four
     * methods below, which are read and written independently.
     */
    public DealingLimitCollection getCreditLimitCollection();
    public void setCreditLimitCollection(DealingLimitCollection col);

    public DealingLimitCollection getCreditLimitCollection(IdcDate tradeDate);
    public void addCreditLimitCollection(DealingLimitCollection col, IdcDate tradeDate);
    public Map<IdcDate,DealingLimitCollection> getCreditLimitCollectionMap();
    public void setCreditLimitCollectionMap(Map<IdcDate,DealingLimitCollection> map);


    public CounterpartyCreditLimitRule getCounterpartyCreditLimitRule();
    public void setCounterpartyCreditLimitRule(CounterpartyCreditLimitRule rule);


    /**
     * eventIndex is expected to be one of the int event constants above.
     */
    public long getEventTime(int eventIndex);
    public void setEventTime(int eventIndex, long eventTime);

    public String getErrorCode();
    public void setErrorCode(String code);

    public String getErrorDescription();
    public void setErrorDescription(String description);

    public String getTransactionId();
    public void setTransactionId(String tid);

    public IdcDate getTradeDate();
    public void setTradeDate(IdcDate date);

    public boolean isCreditExempt();
    public void setCreditExempt(boolean flag);
}
