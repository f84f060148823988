package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacadeC;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;

/**
 * In this default implementation of the Facade interface, the methods in this class call methods in the underlying
 * Quote by name.<br>
 * 
 * 
 * @see com.galtaren.finance.dealing.Quote
 */
public class QuoteFacadeC extends EntityFacadeC implements QuoteFacade
{
    /**
     * When using splits, this is the name of the split getting price information.
     */
    protected String splitName = null;

    /**
     * Name used to fetch the facade of a split quote in getSplit.
     */
    public static final String QUOTE_FACADE_NAME = "QUOTE_FACADE";

    /**
     * This method returns the QuotePriceFacade corresponding to the cover price.
     *
     * @return QuotePriceFacade
     **/
    public QuotePriceFacade getCoverPrice()
    {
        return getQuotePriceFacade("BaseRate");
    }

    /**
     * This method returns the QuotePriceFacade corresponding to the Final Price.
     *
     * @return QuotePriceFacade
     **/
    public QuotePriceFacade getFinalPrice()
    {
        return getQuotePriceFacade("FinalRate");
    }

    /**
     * This method returns the QuotePriceFacade corresponding to the Sales Margin.
     * 
     * @return QuotePriceFacade
     */
    public QuotePriceFacade getSalesMargin()
    {
        return getQuotePriceFacade("SalesMargin");
    }

    /**
     * This method returns the QuotePriceFacade corresponding to the price by the trader.
     *
     * @return QuotePriceFacade
     */
    public QuotePriceFacade getTraderPrice()
    {
        return getQuotePriceFacade("TraderPrice");
    }

    /**
     * This method returns the QuotePriceFacade corresponding to the Trader Market Price.
     *
     * @return QuotePriceFacade
     **/
    public QuotePriceFacade getTraderMarketPrice()
    {
        return getQuotePriceFacade("MarketPrice");
    }

    /**
     * This method returns the QuotePriceFacade corresponding to the Trader Spread.
     *
     * @return QuotePriceFacade
     **/
    public QuotePriceFacade getTraderSpread()
    {
        return getQuotePriceFacade("TraderSpread");
    }

    /**
     * This method returns the QuotePriceFacade corresponding to the Branch Spread.
     *
     * @return QuotePriceFacade
     **/
    public QuotePriceFacade getBranchSpread()
    {
        return getQuotePriceFacade("BranchSpread");
    }

    /**
     * This method returns the QuotePriceFacade corresponding to the Sales Spread.
     *
     * @return QuotePriceFacade
     **/
    public QuotePriceFacade getSalesSpread()
    {
        return getQuotePriceFacade("SalesSpread");
    }

    /**
     * This method returns the QuotePriceFacade corresponding to the spread.
     *
     * @param spreadName
     *            unique name of the spread to return.
     * @return QuotePriceFacade
     */
    public QuotePriceFacade getSpread(String spreadName)
    {
        return getQuotePriceFacade(spreadName);
    }

    /**
     * Returns the facade of the split quote if one exists; otherwise remembers the split name and returns this
     * facade.
     * 
     * @param splitName
     *            unique name of the split to return
     * @return QuoteFacade for the split name.
     */
    public QuoteFacade getSplit(String splitName)
    {
        // This class always gets null from getSplitQuote; only a subclass that overrides it
        // returns a separate facade.
        Quote splitQuote = getSplitQuote(splitName);
        if (splitQuote != null)
        {
            return (QuoteFacade) splitQuote.getFacade(QUOTE_FACADE_NAME);
        }
        // Remembers the split on this instance, so every later price facade from it carries this
        // split name.
        this.splitName = splitName;
        return this;
    }

    /**
     * Returns the quote entity associated with this facade.
     * 
     * @return Quote Entity
     */
    protected Quote getQuote()
    {
        return (Quote) getEntity();
    }

    /**
     * This method returns the asked for quotePriceFacade compliant with the underlying entity.
     * 
     * @param priceName
     *            The name of the price for which a QuotePriceFacade is returned.
     * @return QuotePriceFacade
     */
    protected QuotePriceFacade getQuotePriceFacade(String priceName)
    {
        // Takes the facade from the trade of the first quote price; a quote with no prices throws
        // ArrayIndexOutOfBoundsException.
        QuotePriceFacade quotePrcFacade = (QuotePriceFacade) ((DealingPrice) getQuote().getQuotePrices().toArray()[0])
                .getTrade().getFacade("QUOTE_PRICE_FACADE");

        if (quotePrcFacade != null)
        {
            // The returned facade is reconfigured on every call, so any earlier holder of the same
            // facade instance also sees the new quote, spread name and split name.
            quotePrcFacade.setEntity(getQuote());
            quotePrcFacade.setSpreadName(priceName);
            quotePrcFacade.setSplitName(splitName);
        }
        // Returns null if the trade has no QUOTE_PRICE_FACADE.
        return quotePrcFacade;
    }

    /**
     * Returns the quote for the given split; this implementation has none and returns null.
     *
     * @param splitName
     *            name of the split
     * @return the split quote, or null
     */
    protected Quote getSplitQuote(String splitName)
    {
        // Subclasses that support splits override this; returning null makes getSplit keep this
        // facade.
        return null;
    }
}
