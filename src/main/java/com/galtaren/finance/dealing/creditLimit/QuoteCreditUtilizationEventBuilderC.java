package com.galtaren.finance.dealing.creditLimit;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationEventBuilderC;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Builds CreditUtilizationEvents for a quote from the request prices of its request.
 */
public class QuoteCreditUtilizationEventBuilderC extends CreditUtilizationEventBuilderC
{

    /**
     * Create CreditUtilizationEvents for Quote.
     * 
     * @param creditProviderOrg
     *            credit provider organization
     * @param creditCpty
     *            credit counterparty
     * @param creditRule
     *            CreditLimitRule
     * @param creditEntity
     *            creditEntity
     * @param isMaker
     *            credit Provider is maker
     * @param currentTradeDate
     *            currentTradeDate
     * @param amountType
     *            amountType
     * @return Collection of CreditUtilizationEvents
     */
    public Collection<CreditUtilizationEvent> createCreditUtilizationEvents(
                                                                            Organization creditProviderOrg,
                                                                            TradingParty creditCpty,
                                                                            CreditLimitRule creditRule,
                                                                            char amountType,
                                                                            Entity creditEntity,
                                                                            boolean isMaker, IdcDate currentTradeDate)
    {

        // The list only grows as events are added; 2 is just the starting capacity, so a request
        // with more prices still works.
        Collection<CreditUtilizationEvent> utilEvents = new ArrayList<CreditUtilizationEvent>(2);
        // Precondition: creditEntity must be a Quote, otherwise the cast throws
        // ClassCastException.
        Quote quote = (Quote) creditEntity;
        // Events come from the prices of the quote's request, not from the quote's own prices.
        Collection requestPrices = quote.getRequest().getRequestPrices();
        Iterator priceIt = requestPrices.iterator();

        // An empty price collection yields an empty list, never null.
        while (priceIt.hasNext())
        {
            DealingPrice requestPrice = (DealingPrice)priceIt.next();
            // Each request price may add several events; their order follows the collection's
            // iteration order.
            utilEvents.addAll(this.buildCreditUtilizationEvents(creditProviderOrg, creditCpty,
                                                                 creditRule, amountType, requestPrice,
                                                                 isMaker, currentTradeDate));
        }
        return utilEvents;
    }

    /**
     * Not supported for quotes.
     *
     * @param creditProviderOrg
     *            credit provider organization
     * @param creditCpty
     *            counter party
     * @param creditRule
     *            Rule of credit utilisation.
     * @param amountType
     *            amount type
     * @param aLeg
     *            Leg object
     * @param calculateLimitCurrencyAmount
     *            whether the limit currency amount is to be calculated
     * @param isCreditProviderMaker
     *            Credit provider is maker
     * @param currentTradeDate
     *            current trade date
     * 
     * @return always null
     */
    @Override
    public CreditUtilizationEvent createCreditUtilizationEvent(
                                                               Organization creditProviderOrg,
                                                               TradingParty creditCpty,
                                                               CreditLimitRule creditRule,
                                                               char amountType,
                                                               Entity aLeg,
                                                               boolean calculateLimitCurrencyAmount,
                                                               boolean isCreditProviderMaker, IdcDate currentTradeDate)
    {
        // Callers of this builder must use createCreditUtilizationEvents; this single-event path
        // always returns null.
        return null;
    }
}
