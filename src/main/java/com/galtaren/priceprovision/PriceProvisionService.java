/*
 * Declares three groups of operations: provisioning a quote for a customer, provider, currency
 * pair and value date; subscribing and unsubscribing a handler for such a combination; and three
 * trade operations that each return a workflow message. In PriceProvisionServiceProviderC,
 * provisionQuote works on the credit limits that subscribe stores for the same combination, so
 * subscribe has to come first.
 */
package com.galtaren.priceprovision;

import com.galtaren.broker.model.Stream;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

public interface PriceProvisionService {
    void provisionQuote(Quote quote, LegalEntity customerLe,
                        CurrencyPair ccyPair, IdcDate valueDate, LegalEntity providerLe, FXRateConvention fxRateConvention, boolean isMuliMlTier);


    void subscribe(PriceProvisionCallback handler, IdcDate valueDate, LegalEntity customerLe, LegalEntity providerLe, CurrencyPair ccyPair, FXRateConvention fxRateConvention);

    Quote unSubscribe(Stream dealingStream, IdcDate valueDate, Organization user, LegalEntity customerLe, CurrencyPair ccyPair);

    WorkflowMessage AcceptTrade(Trade acceptedTrade);

    WorkflowMessage undoTrade(Trade acceptTrade);

    WorkflowMessage updateTrade(Trade acceptTrade);


}
