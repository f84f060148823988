package com.galtaren.finance.dealing;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.user.User;
import com.galtaren.util.Factory;

/**
 * Factory for creating components in the dealing subsystem.
 */
public class DealingFactory extends Factory
{
    /**
     * Every static creation method delegates through this instance, so replacing it with a
     * subclass changes which concrete classes the whole dealing subsystem receives. It is created
     * once at class load and is not final; a replacement only affects calls made after it.
     */
    protected static DealingFactory current = new DealingFactory();

    
    /**
     * @return a new Request entity
     */    
    public static Request newRequest()
    {
        // Goes through the instance hook so a subclass installed as current can return its own
        // Request implementation without callers changing.
        return current._newRequest();
    }

    /**
     * Creates a Request custom field with no key or value; the caller fills it in before use.
     */
    public static CustomField newRequestCustomField()
    {
        // Delegates to the overridable hook, like every other static creator here.
        return current._newRequestCustomField();
    }

    /**
     * Keyed variant: the key and value are passed straight to the custom field constructor with no
     * checks here, so null handling is up to that constructor.
     */
    public static CustomField newRequestCustomField(String aKey, Object aValue)
    {
        return current._newRequestCustomField(aKey, aValue);
    }
    
    /**
     * @return a new Quote entity
     */    
    public static Quote newQuote()
    {
        return current._newQuote();
    }
    
    /**
     * @return a new DealingPrice entity
     */    
    public static DealingPrice newDealingPrice()
    {
        return current._newDealingPrice();
    }
    

    /**
     * Only the keyed form of the Quote custom field is public; the no-argument hook below can be
     * reached only through a subclass.
     */
    public static CustomField newQuoteCustomField(String aKey, Object aValue)
    {
        // Delegates to the overridable hook for Quote custom fields.
        return current._newQuoteCustomField(aKey, aValue);
    }

    /**
     * @return a new Request entity
     */    
    protected Request _newRequest()
    {
        // Default Request implementation; subclasses override this rather than the static method,
        // since static methods cannot be overridden.
        return new RequestC();
    }

    /**
     * @return a new Request custom field
     */    
    protected CustomField _newRequestCustomField()
    {
        return new RequestCustomFieldC();
    }

    /**
     * @return a new Request custom field
     */    
    protected CustomField _newRequestCustomField(String aKey, Object aValue)
    {
        return new RequestCustomFieldC(aKey, aValue);
    }

    /**
     * @return a new Quote entity
     */    
    protected Quote _newQuote()
    {
        return new QuoteC();
    }

    /**
     * @return a new DealingPrice entity
     */    
    protected DealingPrice _newDealingPrice()
    {
        return new DealingPriceC();
    }

    /**
     * @return a new Quote custom field
     */    
    protected CustomField _newQuoteCustomField()
    {
        // Protected hook with no public static counterpart, reachable only from subclasses.
        return new QuoteCustomFieldC();
    }

    /**
     * @return a new Quote custom field
     */    
    protected CustomField _newQuoteCustomField(String aKey, Object aValue)
    {
        return new QuoteCustomFieldC(aKey, aValue);
    }

    /**
     * @return a new DealingAuditEvent entity
     */    
    public static DealingAuditEvent newDealingAuditEvent()
    {
        return current._newDealingAuditEvent();
    }

    /**
     * @return a new DealingAuditEvent entity
     */    
    protected DealingAuditEvent _newDealingAuditEvent()
    {
        return new DealingAuditEventC();
    }

    /**
     * @param aTrade 
     * @param anAuditAction 
     * @return a new DealingAuditEvent entity
     */    
    public static DealingAuditEvent newDealingAuditEvent(Trade aTrade, String anAuditAction)
    {
        return current._newDealingAuditEvent(aTrade, anAuditAction);
    }

    /**
     * @param aTrade 
     * @param anAuditAction 
     * @return a new DealingAuditEvent entity
     */    
    protected DealingAuditEvent _newDealingAuditEvent(Trade aTrade, String anAuditAction)
    {
        // Trade-only audit event: no user or request is passed, so that constructor decides which
        // fields stay empty.
        return new DealingAuditEventC(aTrade, anAuditAction);
    }
    
    /**
     * @param aUser 
     * @param aRequest 
     * @param anAuditAction 
     * @param aFailedCheckCode 
     * @return a new DealingAuditEvent entity
     */
    public static DealingAuditEvent newDealingAuditEvent(User aUser, Request aRequest, String anAuditAction, String aFailedCheckCode)
    {
        // Fully specified form; the shorter overload below passes null for the failed check code.
        return current._newDealingAuditEvent(aUser, aRequest, anAuditAction, aFailedCheckCode);
    }

    /**
     * @param aUser 
     * @param aRequest 
     * @param anAuditAction 
     * @return a new DealingAuditEvent entity
     */
    public static DealingAuditEvent newDealingAuditEvent(User aUser, Request aRequest, String anAuditAction)
    {
        // Passes null for the failed check code, so events with no check failure all take the same
        // constructor path.
        return current._newDealingAuditEvent(aUser, aRequest, anAuditAction, null);
    }

    /**
     * @param aUser 
     * @param aRequest 
     * @param anAuditAction 
     * @param aFailedCheckCode 
     * @return a new DealingAuditEvent entity
     */    
    protected DealingAuditEvent _newDealingAuditEvent(User aUser, Request aRequest, String anAuditAction, String aFailedCheckCode)
    {
        // Request-based audit event; the failed check code may be null when called through the
        // three-argument overload.
        return new DealingAuditEventC(aUser, aRequest, anAuditAction, aFailedCheckCode);
    }
    
    /**
     * @param aUser 
     * @param aTrade 
     * @param anAuditAction 
     * @param aFailedCheckCode 
     * @return a new DealingAuditEvent entity
     */
    public static DealingAuditEvent newDealingAuditEvent(User aUser, Trade aTrade, String anAuditAction, String aFailedCheckCode)
    {
        return current._newDealingAuditEvent(aUser, aTrade, anAuditAction, aFailedCheckCode);
    }

    /**
     * @param aUser 
     * @param aTrade 
     * @param anAuditAction 
     * @return a new DealingAuditEvent entity
     */
    public static DealingAuditEvent newDealingAuditEvent(User aUser, Trade aTrade, String anAuditAction)
    {
        // Same as the Request version but for a trade, with a null failed check code.
        return current._newDealingAuditEvent(aUser, aTrade, anAuditAction, null);
    }

    /**
     * @param aUser 
     * @param aTrade 
     * @param anAuditAction 
     * @param aFailedCheckCode 
     * @return a new DealingAuditEvent entity
     */    
    protected DealingAuditEvent _newDealingAuditEvent(User aUser, Trade aTrade, String anAuditAction, String aFailedCheckCode)
    {
        // Trade-based audit event; the failed check code may be null, as above.
        return new DealingAuditEventC(aUser, aTrade, anAuditAction, aFailedCheckCode);
    }
    
    /**
     * @param aUser 
     * @param aRequest 
     * @param aLimitOrderCptyId 
     * @param anAuditAction 
     * @param aFailedCheckCode 
     * @return a new DealingAuditEvent entity
     */
    public static DealingAuditEvent newDealingAuditEvent(User aUser, Request aRequest, Counterparty aLimitOrderCptyId, String anAuditAction, String aFailedCheckCode)
    {
        // Takes a limit order counterparty alongside the request; a null failed check code goes
        // through the four-argument overload.
        return current._newDealingAuditEvent(aUser, aRequest, aLimitOrderCptyId, anAuditAction, aFailedCheckCode);
    }

    /**
     * @param aUser 
     * @param aRequest 
     * @param aLimitOrderCptyId 
     * @param anAuditAction 
     * @return a new DealingAuditEvent entity
     */
    public static DealingAuditEvent newDealingAuditEvent(User aUser, Request aRequest, Counterparty aLimitOrderCptyId, String anAuditAction)
    {
        // Fills in null for the failed check code, like the other short overloads.
        return current._newDealingAuditEvent(aUser, aRequest, aLimitOrderCptyId, anAuditAction, null);
    }

    /**
     * @param aUser 
     * @param aRequest 
     * @param aLimitOrderCptyId 
     * @param anAuditAction 
     * @param aFailedCheckCode 
     * @return a new DealingAuditEvent entity
     */    
    protected DealingAuditEvent _newDealingAuditEvent(User aUser, Request aRequest, Counterparty aLimitOrderCptyId, String anAuditAction, String aFailedCheckCode)
    {
        return new DealingAuditEventC(aUser, aRequest, aLimitOrderCptyId, anAuditAction, aFailedCheckCode);
    }
    
    /**
     * @param aUser 
     * @param aRequest 
     * @param aLimitOrderCptyId 
     * @param aTrade 
     * @param aQuote 
     * @param aLegalEntity 
     * @param anAuditAction 
     * @param aFailedCheckCode 
     * @return a new DealingAuditEvent entity
     */    
    public static DealingAuditEvent newDealingAuditEvent(User aUser, Request aRequest, Counterparty aLimitOrderCptyId, Trade aTrade, Quote aQuote, Counterparty aLegalEntity, String anAuditAction, String aFailedCheckCode)
    {
        // Widest form, with request, trade, quote and both counterparties; callers pass null for
        // the parts they lack, since no overload fills them in.
        return current._newDealingAuditEvent(aUser, aRequest, aLimitOrderCptyId, aTrade, aQuote, aLegalEntity, anAuditAction, aFailedCheckCode);
    }

    /**
     * @param aUser 
     * @param aRequest 
     * @param aLimitOrderCptyId 
     * @param aTrade 
     * @param aQuote 
     * @param aLegalEntity 
     * @param anAuditAction 
     * @param aFailedCheckCode 
     * @return a new DealingAuditEvent entity
     */    
    protected DealingAuditEvent _newDealingAuditEvent(User aUser, Request aRequest, Counterparty aLimitOrderCptyId, Trade aTrade, Quote aQuote, Counterparty aLegalEntity, String anAuditAction, String aFailedCheckCode)
    {
        return new DealingAuditEventC(aUser, aRequest, aLimitOrderCptyId, aTrade, aQuote, aLegalEntity, anAuditAction, aFailedCheckCode);
    }
    
    /**
     * @param aUser 
     * @param aRequest 
     * @param aTrade 
     * @param aContributorId 
     * @param aCounterparty 
     * @param anAuditAction 
     * @param anErrorCode 
     * @return a new DealingAuditEvent entity
     */    
    public static DealingAuditEvent newDealingAuditEvent(User aUser, Request aRequest, Trade aTrade, Counterparty aContributorId, Counterparty aCounterparty, String anAuditAction, String anErrorCode)
    {
        // This overload takes an error code where the others take a failed check code, and gets
        // separate contributor and counterparty arguments. Its arity differs from the
        // Request/Counterparty/String overloads, so calls still resolve unambiguously.
        return current._newDealingAuditEvent(aUser, aRequest, aTrade, aContributorId, aCounterparty, anAuditAction, anErrorCode);
    }

    /**
     * @param aUser 
     * @param aRequest 
     * @param aTrade 
     * @param aContributorId 
     * @param aCounterparty 
     * @param anAuditAction 
     * @param anErrorCode 
     * @return a new DealingAuditEvent entity
     */    
    protected DealingAuditEvent _newDealingAuditEvent(User aUser, Request aRequest, Trade aTrade, Counterparty aContributorId, Counterparty aCounterparty, String anAuditAction, String anErrorCode)
    {
        // Passed straight to the matching seven-argument constructor, with no defaults applied
        // here.
        return new DealingAuditEventC(aUser, aRequest, aTrade, aContributorId, aCounterparty, anAuditAction, anErrorCode);
    }
    
    /**
     * @param aUser 
     * @param aRequest 
     * @param aTrade 
     * @param aContributorId 
     * @param anAuditAction 
     * @param anErrorCode 
     * @return a new DealingAuditEvent entity
     */    
    public static DealingAuditEvent newDealingAuditEvent(User aUser, Request aRequest, Trade aTrade, Counterparty aContributorId, String anAuditAction, String anErrorCode)
    {
        // Six-argument form without a separate counterparty; it differs from the five-argument
        // limit order overload by also taking a trade.
        return current._newDealingAuditEvent(aUser, aRequest, aTrade, aContributorId, anAuditAction, anErrorCode);
    }

    /**
     * @param aUser 
     * @param aRequest 
     * @param aTrade 
     * @param aContributorId 
     * @param anAuditAction 
     * @param anErrorCode 
     * @return a new DealingAuditEvent entity
     */    
    protected DealingAuditEvent _newDealingAuditEvent(User aUser, Request aRequest, Trade aTrade, Counterparty aContributorId, String anAuditAction, String anErrorCode)
    {
        return new DealingAuditEventC(aUser, aRequest, aTrade, aContributorId, anAuditAction, anErrorCode);
    }
    
    /**
     * External system ids for quotes and requests use separate concrete classes, so the right
     * factory method must be picked for the owning entity.
     */
    protected ExternalSystemId _newQuoteExternalSystemId()
    {
        return new QuoteExternalSystemIdC();
    }
    
    public static ExternalSystemId newQuoteExternalSystemId()
    {
        return current._newQuoteExternalSystemId();
    }
    
    protected ExternalSystemId _newRequestExternalSystemId()
    {
        return new RequestExternalSystemIdC();
    }
    
    public static ExternalSystemId newRequestExternalSystemId()
    {
        return current._newRequestExternalSystemId();
    }

    protected QuoteFolder _newQuoteFolder()
    {
    	// Default quote folder; subclasses may override this hook.
    	return new QuoteFolderC();
    }
    
    public static QuoteFolder newQuoteFolder()
    {
    	return current._newQuoteFolder();
    }

    protected QuotePortfolio _newQuotePortfolio()
    {
    	return new QuotePortfolioC();
    }
    
    public static QuotePortfolio newQuotePortfolio()
    {
    	return current._newQuotePortfolio();
    }

    /**
     * Deal, DealRequest and Order custom fields each have their own concrete class; using the
     * wrong factory gives a field of the wrong type for its owner.
     */
    public static CustomField newDealCustomField()
    {
       return current._newDealCustomField();
    }
 
    protected CustomField _newDealCustomField()
    {
       return new DealCustomFieldC();
    }

    public static CustomField newDealCustomField(String aKey, Object aValue)
    {
        return current._newDealCustomField(aKey, aValue);
    }

    protected CustomField _newDealCustomField(String aKey, Object aValue)
    {
       return new DealCustomFieldC(aKey, aValue);
    }

    public static CustomField newDealRequestCustomField()
    {
       return current._newDealRequestCustomField();
    }
 
    protected CustomField _newDealRequestCustomField()
    {
       return new DealRequestCustomFieldC();
    }

    public static CustomField newDealRequestCustomField(String aKey, Object aValue)
    {
        return current._newDealRequestCustomField(aKey, aValue);
    }

    protected CustomField _newDealRequestCustomField(String aKey, Object aValue)
    {
       return new DealRequestCustomFieldC(aKey, aValue);
    }

    public static CustomField newOrderCustomField()
    {
       return current._newOrderCustomField();
    }
 
    protected CustomField _newOrderCustomField()
    {
       return new OrderCustomFieldC();
    }

    public static CustomField newOrderCustomField(String aKey, Object aValue)
    {
        return current._newOrderCustomField(aKey, aValue);
    }

    protected CustomField _newOrderCustomField(String aKey, Object aValue)
    {
       return new OrderCustomFieldC(aKey, aValue);
    }

    /**
     * TradeChannelSupport is created through the same overridable hook pattern as the entities.
     */
    public static TradeChannelSupport newTradeChannelSupport()
    {
       return current._newTradeChannelSupport();
    }
 
    protected TradeChannelSupport _newTradeChannelSupport()
    {
       return new TradeChannelSupportC();
    }

}
