package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EventTimeFacadeC;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.user.Organization;

/**
 * The default implementation of the Interface class defines methods specific to dealing quote.
 */
@SuppressWarnings("serial")
public class QuoteEventTimeFacadeC extends EventTimeFacadeC implements QuoteEventTimeFacade
{
    /**
     * transactionId stores transaction id of quote. ccyPair - stores currency pair of quote.
     */
    String transactionId = null;
    /**
     * Cached after the first successful lookup in getEntityName and cleared by resetTransients.
     */
    String ccyPair = null;

    /**
     * This method will reset the transactionId and ccyPair.
     */
    @Override
    public void resetTransients()
    {
        super.resetTransients();
        // Clears the cached values so a reused facade does not show the previous quote's
        // transaction or currency pair.
        transactionId = null;
        ccyPair = null;
    }

    /**
     * This method returns the name of the associated quote entity.
     *
     * @return the string builder object which stores name of associated Quote entity
     */
    @Override
    protected StringBuilder getEntityName()
    {
        StringBuilder buffer = super.getEntityName();
        if (null != transactionId)
        {
            buffer.append(", TransactionId [");
            buffer.append(transactionId);
            buffer.append("] ");
        }
        // The cast fails unless the entity is a Quote.
        Quote q = (Quote) getEntity();
        Organization org = q.getOrganization();
        if (null != org)
        {
            buffer.append(", Organization [");
            buffer.append(org.getShortName());
            buffer.append("] ");
        }

        // Only looked up while not yet cached; a failed lookup leaves it null, so it is tried
        // again on the next call.
        if (null == ccyPair)
        {
            // Any exception during the lookup is swallowed, so building the name never fails
            // because of the currency pair.
            try
            {
                // Only an FX leg BID price supplies the currency pair; any other price type leaves
                // ccyPair null.
                DealingPrice dp = q.getQuotePrice("BID");
                if (null != dp && dp instanceof FXLegDealingPrice)
                {
                    FXDealingPriceElement dpe = (FXDealingPriceElement) dp
                            .getPriceElement();
                    FXPrice p = (FXPrice) dpe.getPrice();
                    FXRate r = p.getBidFXRate();
                    ccyPair = r.getCurrencyPair().toString();
                }
            }
            catch (Exception e)
            {
            }
        }

        if (null != ccyPair)
        {
            buffer.append(", CCYPair [").append(ccyPair).append(']');
        }

        return buffer;
    }

    /**
     * This method sets the transaction ID associated with the quote entity.
     *
     * @param aTransactionId
     *            Transaction ID for quote entity
     */
    public void setTransactionId(String aTransactionId)
    {
        this.transactionId = aTransactionId;
    }
}
