package com.galtaren.finance.dealing.creditLimit;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationEventBuilderC;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Request;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Builds CreditUtilizationEvents for a request from its request prices.
 */
public class RequestCreditUtilizationEventBuilderC extends CreditUtilizationEventBuilderC
{

    public RequestCreditUtilizationEventBuilderC()
    {
        super();
    }

    /**
     * Create CreditUtilizationEvent for Request.
     * 
     * @param creditProviderOrg
     *            credit provider organization
     * @param creditCpty
     *            credit counterparty
     * @param creditRule
     *            CreditLimitRule
     * @param creditEntity
     *            creditEntity
     * @param isCreditProvider
     *            credit Provider.
     * @param currentTradeDate
     *            trade date
     * @param amountType
     *            amount type
     * @return Collection of CreditUtilizationEvents
     */
    public Collection<CreditUtilizationEvent> createCreditUtilizationEvents(
                                                                            Organization creditProviderOrg,
                                                                            TradingParty creditCpty,
                                                                            CreditLimitRule creditRule,
                                                                            char amountType,
                                                                            Entity creditEntity,
                                                                            boolean isCreditProvider, IdcDate currentTradeDate)
    {

        // The list only grows as events are added; 2 is just the starting capacity.
        Collection<CreditUtilizationEvent> utilEvents = new ArrayList<CreditUtilizationEvent>(2);
        // Precondition: creditEntity must be a Request, otherwise the cast throws
        // ClassCastException.
        Request request = (Request) creditEntity;
        // Although named quotePrices, these are the request's own request prices.
        Collection quotePrices = request.getRequestPrices();
        Iterator priceIt = quotePrices.iterator();

        // An empty price collection yields an empty list, never null.
        while (priceIt.hasNext())
        {
            DealingPrice quotePrice = (DealingPrice)priceIt.next();
            // The isCreditProvider flag is passed on in the same position that the quote builder
            // uses for its maker flag.
            utilEvents.addAll(this.buildCreditUtilizationEvents(creditProviderOrg, creditCpty, creditRule,
                    amountType, quotePrice, isCreditProvider, currentTradeDate));
        }

        return utilEvents;
    }

    /**
     * Not supported for requests.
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
     *            credit provider is maker
     * @param currentTradeDate
     *            trade date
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
        // Callers must use createCreditUtilizationEvents; this single-event path always returns
        // null.
        return null;
    }
}
