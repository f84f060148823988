/*
 * Implements the credit workflow message as a mutable holder. Party and market-data fields are
 * wrapped in entity references created on first set, while rules, events and limit maps live in
 * transient fields that the collection getters build lazily on first read. Callers fill the
 * message stage by stage, stamp each stage into eventTimes by its index, and read back the
 * utilization and audit events it gathers. Setting an error code, directly or through addError,
 * rebuilds the error description from the code, organization and counterparty, so the description
 * depends on what was set before the code.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.ObjectReference;
import com.galtaren.message.WorkflowMessageC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CreditWorkflowMessageC extends WorkflowMessageC implements CreditWorkflowMessage {

    private EntityReference organization;
    private EntityReference legalEntity;
    private EntityReference tradingParty;
    private EntityReference marketDataSet;
    private EntityReference tradingPartyOrganization;
    private IdcDate businessDate;
    private boolean enableAuditEvent = false;
    private Character amountType;
    private String errorCode;
    private String errorDescription;
    private String transactionId;
    private IdcDate tradeDate;
    private boolean exempt = false;

    /**
     * Transient fields are skipped by Java serialization, so after deserialization the lazy
     * collection getters rebuild empty collections, while creditLimitRule, the limit map and
     * counterpartyCreditLimitRule read as null.
     */
    private transient Collection<CreditUtilizationEvent> utilEvents;
    private transient Collection<CreditUtilizationEvent> utilEventsForNotification;
    private transient Collection<AuditEvent> auditEvents;
    private transient CreditLimitRule creditLimitRule;
    private transient Collection<CreditLimitRule> creditLimitRules;
    private transient Map<IdcDate,DealingLimitCollection> creditLimitCollectionMap;
    private DealingLimitCollection creditLimitCollection;

    private transient CounterpartyCreditLimitRule counterpartyCreditLimitRule;

    /**
     * One slot per stage constant, indexes 0 to 6; slots never set read as 0.
     */
    private long[] eventTimes = new long[7];


    /**
     * Labels in stage-index order, so TAKE_CREDIT_EVENTS[i] names the stage stored at
     * eventTimes[i].
     */
    public static String[] TAKE_CREDIT_EVENTS = {
        CreditWorkflowMessage.BEGIN_TAKE_CREDIT,
        CreditWorkflowMessage.RETRIEVED_RULESET,
        CreditWorkflowMessage.END_EXECUTE_RULESET,
        CreditWorkflowMessage.BUILT_EVENTS,
        CreditWorkflowMessage.BEGIN_PERFORM,
        CreditWorkflowMessage.END_PERFORM,
        CreditWorkflowMessage.END_TAKE_CREDIT
    };


    public CreditWorkflowMessageC() {
    }


    public CreditLimitRule getCreditLimitRule() {
        return creditLimitRule;
    }

    public void setCreditLimitRule(CreditLimitRule clr) {
        creditLimitRule = clr;
    }


    public Collection<CreditLimitRule> getCreditLimitRules() {
        if (creditLimitRules == null) {
            creditLimitRules = new ArrayList<CreditLimitRule>(2);
        }
        return creditLimitRules;
    }

    /**
     * When no list exists yet, the caller's collection is adopted as is, so later changes through
     * either reference are shared; otherwise its contents are copied into the existing list.
     * Passing null empties an existing list and leaves an absent one absent.
     */
    public void setCreditLimitRules(Collection<CreditLimitRule> c) {
        if (c != null) {
            if (creditLimitRules == null) {
                creditLimitRules = c;
            } else {
                getCreditLimitRules().clear();
                getCreditLimitRules().addAll(c);
            }
        } else if (creditLimitRules != null) {
            getCreditLimitRules().clear();
        }
    }


    public Organization getOrganization() {
        if(organization == null) {
            return null;
        } else {
            return (Organization)organization.getObject();
        }
    }

    /**
     * The reference is created on the first call even when org is null, and is reused afterwards,
     * so only its target changes.
     */
    public void setOrganization(Organization org) {
        if (organization == null) {
            organization = MessageFactory.newEntityReference();
        }
        organization.setObject(org);
    }

    public ObjectReference getOrganizationReference() {
        return organization;
    }

    /**
     * Replaces the wrapper itself; getOrganization then reads whatever object the new reference
     * holds, and a null reference makes it answer null.
     */
    public void setOrganizationReference(EntityReference ref) {
        organization = ref;
    }


    public LegalEntity getLegalEntity() {
        if(legalEntity != null)
            return (LegalEntity)legalEntity.getObject();
        return null;
    }

    public void setLegalEntity(LegalEntity le) {
        if(legalEntity == null){
            legalEntity = MessageFactory.newEntityReference();
        }
        legalEntity.setObject(le);
    }

    public ObjectReference getLegalEntityReference() {
        return legalEntity;
    }

    public void setLegalEntityReference(EntityReference ref) {
        legalEntity = ref;
    }


    public TradingParty getTradingParty() {
        if (tradingParty == null) {
            return null;
        } else {
            return (TradingParty)tradingParty.getObject();
        }
    }

    public void setTradingParty(TradingParty tp) {
        if (tradingParty == null) {
            tradingParty = MessageFactory.newEntityReference();
        }
        tradingParty.setObject(tp);
    }

    public ObjectReference getTradingPartyReference() {
        return tradingParty;
    }

    public void setTradingPartyReference(EntityReference ref) {
        tradingParty = ref;
    }


    /**
     * An explicitly set organization wins only if its reference holds a non-null object; otherwise
     * the trading party's legal entity organization is used, and null when neither exists. For
     * example, after setTradingPartyOrganization(null) with a trading party set, the trading
     * party's organization is returned.
     */
    public Organization getTradingPartyOrganization() {
        if ((tradingPartyOrganization != null)
         && (tradingPartyOrganization.getObject() != null)) {
            return (Organization)tradingPartyOrganization.getObject();
        } else if (getTradingParty() != null) {
            return getTradingParty().getLegalEntityOrganization();
        } else {
            return null;
        }
    }

    public void setTradingPartyOrganization(Organization org) {
        if (tradingPartyOrganization == null) {
            tradingPartyOrganization = MessageFactory.newEntityReference();
        }
        tradingPartyOrganization.setObject(org);
    }


    /**
     * A HashSet, so an event equal to one already present is not added twice.
     */
    public Collection<CreditUtilizationEvent> getCreditUtilizationEvents() {
        if(utilEvents == null) {
            utilEvents = new HashSet<CreditUtilizationEvent>(4);
        }
        return utilEvents;
    }

    public void setCreditUtilizationEvents(Collection<CreditUtilizationEvent> events) {
        getCreditUtilizationEvents().clear();
        if (events != null) {
            getCreditUtilizationEvents().addAll(events);
        }
    }

    public void addCreditUtilizationEvent(CreditUtilizationEvent event) {
        getCreditUtilizationEvents().add(event);
    }

    /**
     * If no set exists yet, the caller's collection becomes the store itself, so its own duplicate
     * rules apply and later additions land in it; otherwise the events are merged into the
     * existing set.
     */
    public void addCreditUtilizationEvents(Collection<CreditUtilizationEvent> events) {
        if (events != null) {
            if (utilEvents == null) {
                utilEvents = events;
            } else {
                getCreditUtilizationEvents().addAll(events);
            }
        }
    }


    public Collection<CreditUtilizationEvent> getCreditUtilizationEventsForNotification() {
        if (utilEventsForNotification == null) {
            utilEventsForNotification = new HashSet<CreditUtilizationEvent>(4);
        }
        return utilEventsForNotification;
    }

    public void setCreditUtilizationEventsForNotification(Collection<CreditUtilizationEvent>  events) {
        getCreditUtilizationEventsForNotification().clear();
        if (events != null) {
            getCreditUtilizationEventsForNotification().addAll(events);
        }
    }



    public IdcDate getBusinessDate() {
        return businessDate;
    }

    public void setBusinessDate(IdcDate date) {
        businessDate = date;
    }


    public MarketDataSet getMarketDataSet() {
        if(marketDataSet == null) {
            return null;
        }else {
            return (MarketDataSet)marketDataSet.getObject();
        }
    }

    public void setMarketDataSet(MarketDataSet mds) {
        if (marketDataSet == null) {
            marketDataSet = MessageFactory.newEntityReference();
        }
        marketDataSet.setObject(mds);
    }



    /**
     * An ArrayList, so audit events keep their insertion order and any duplicates.
     */
    public Collection<AuditEvent> getCreditAuditEvents() {
        if (auditEvents == null) {
            auditEvents = new ArrayList<AuditEvent>(4);
        }
        return auditEvents;
    }


    public void setCreditAuditEvents(Collection<AuditEvent> events) {
        getCreditAuditEvents().clear();
        if (events != null) {
            getCreditAuditEvents().addAll(events);
        }
    }


    public boolean isEnableAuditEvent() {
        return enableAuditEvent;
    }

    public void setEnableAuditEvent(boolean flag) {
        enableAuditEvent = flag;
    }


    public Character getAmountType() {
        return amountType;
    }


    public void setAmountType(Character type) {
        amountType = type;
    }


    /**
     * Perform this transaction by delegating to {@link #perform()}.
     */

    public void performTransaction() {
        perform();
    }


    /**
     * Does nothing here; performTransaction reaches real behaviour only through a subclass
     * override of this method.
     */
    public void perform() {
        // implemented by subclasses
    }


    public DealingLimitCollection getCreditLimitCollection() {
        return creditLimitCollection;
    }


    public void setCreditLimitCollection(DealingLimitCollection col) {
        creditLimitCollection = col;
    }


    public DealingLimitCollection getCreditLimitCollection(IdcDate tradeDate) {
        return (creditLimitCollectionMap != null) ? creditLimitCollectionMap.get(tradeDate) : null;
    }


    /**
     * The map is created on the first add, and a second collection for the same trade date
     * replaces the first. Until the first add, getCreditLimitCollectionMap answers null and the
     * date lookup above answers null.
     */
    public void addCreditLimitCollection(DealingLimitCollection dlc, IdcDate tradeDate) {
        if (creditLimitCollectionMap == null) {
            creditLimitCollectionMap = new HashMap<IdcDate,DealingLimitCollection>(2);
        }
        creditLimitCollectionMap.put(tradeDate, dlc);
    }


    public Map<IdcDate,DealingLimitCollection> getCreditLimitCollectionMap() {
        return  creditLimitCollectionMap;
    }


    /**
     * Replaces the map wholesale, including with null, which makes every date lookup answer null
     * until the next add.
     */
    public void setCreditLimitCollectionMap(Map<IdcDate,DealingLimitCollection> c) {
       creditLimitCollectionMap = c;
    }



    public CounterpartyCreditLimitRule getCounterpartyCreditLimitRule() {
        return counterpartyCreditLimitRule;
    }


    public void setCounterpartyCreditLimitRule(CounterpartyCreditLimitRule rule) {
        this.counterpartyCreditLimitRule = rule;
    }

    /**
     * An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    public long getEventTime(int eventIndex) {
        return eventTimes[eventIndex];
    }


    public void setEventTime(int eventIndex, long eventTime) {
        eventTimes[eventIndex] = eventTime;
    }


    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Recomputing the description here overwrites any text given to setErrorDescription earlier,
     * so a custom description must be set after the code.
     */
    public void setErrorCode(String code) {
        this.errorCode = code;
        errorDescription = initErrorDescription();
    }

    /**
     * Built lazily from the code when nothing has been set, so it reflects the organization and
     * parties present at the first read.
     */
    public String getErrorDescription() {
        if (errorDescription == null) {
            errorDescription = initErrorDescription();
        }
        return errorDescription;
    }

    public void setErrorDescription(String description) {
        this.errorDescription = description;
    }

    /**
     * Also recording the code locally means the last error added decides getErrorCode and the
     * description.
     */
    public void addError(String errorCode) {
        super.addError(errorCode);
        setErrorCode(errorCode);
    }

    public void addError(String errorCode, Object arg1) {
        super.addError(errorCode, arg1);
        setErrorCode(errorCode);
    }


    public String getTransactionId() {
        return transactionId;
    }


    public void setTransactionId(String tid) {
        transactionId = tid;
    }


    public IdcDate getTradeDate() {
        return tradeDate;
    }


    public void setTradeDate(IdcDate date) {
        tradeDate = date;
    }


    public boolean isCreditExempt() {
        return exempt;
    }

    public void setCreditExempt(boolean flag) {
        exempt = flag;
    }


    /**
     * Answer a String describing this Object.
     */

    public String toString() {
        // append is inherited from the base message; the getters go through virtual dispatch, so
        // subclasses that override them show their own values.
        StringBuilder text = new StringBuilder(300).append(super.toString());
        append(text,"\n\tamt type = ", getAmountType());
        append(text,"\n\tbus date = ", getBusinessDate());
        append(text,"\n\tle       = ", getLegalEntity());
        append(text,"\n\torg      = ", getOrganization());
        append(text,"\n\ttp       = ", getTradingParty());
        append(text,"\n\ttp org   = ", getTradingPartyOrganization());
        return text.toString();
    }



    /**
     * Builds the code, then a space and the organization short name, then an arrow and the
     * counterparty short name, preferring the trading party over the trading party organization.
     * For example, code E1, organization ORG1 and trading party TP1 give "E1 ORG1 -> TP1"; with no
     * organization the result is just "E1", even if a counterparty is set. A null code yields
     * null.
     */
    private String initErrorDescription() {
        if (errorCode != null) {
            StringBuilder sb = new StringBuilder(200).append(errorCode);
            if (getOrganization() != null) {
                sb.append(" ").append(getOrganization().getShortName());
                String cpty = (getTradingParty() != null) ? getTradingParty().getShortName() :
                        (getTradingPartyOrganization() != null) ? getTradingPartyOrganization().getShortName() : null;
                if (cpty != null) {
                    sb.append(" -> ").append(cpty);
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }

}
