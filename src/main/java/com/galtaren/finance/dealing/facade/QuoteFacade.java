package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacade;

/**
 * This facade describes a Quote. A facade must be implemented so that it can be used by a generic service such as
 * DealingServer.
 */
public interface QuoteFacade extends EntityFacade
{
    /**
     * This method returns the cover price.
     *
     * @return QuotePriceFacade corresponding to the cover price.
     */
    QuotePriceFacade getCoverPrice();

    /**
     * This method returns the final price.
     *
     * @return QuotePriceFacade corresponding to the final price.
     */
    QuotePriceFacade getFinalPrice();

    /**
     * This method returns the price by the trader.
     *
     * @return QuotePriceFacade corresponding to the Trader Price.
     * */
    QuotePriceFacade getTraderPrice();

    /**
     * This method returns the dealing price used by the trader as the market price.
     *
     * @return QuotePriceFacade corresponding to the Trader Market Price.
     * */
    QuotePriceFacade getTraderMarketPrice();

    /**
     * This method returns the trader spread.
     *
     * @return QuotePriceFacade corresponding to the Trader Spread.
     * */
    QuotePriceFacade getTraderSpread();

    /**
     * This method returns the branch spread.
     *
     * @return QuotePriceFacade corresponding to the Branch Spread.
     * */
    QuotePriceFacade getBranchSpread();

    /**
     * This method returns the sales spread.
     *
     * @return QuotePriceFacade corresponding to the Sales Spread.
     */
    QuotePriceFacade getSalesSpread();

    /**
     * This method returns the spread by name.
     *
     * @param spreadName
     *            unique name of the spread to return.
     *
     * @return QuotePriceFacade
     */
    QuotePriceFacade getSpread(String spreadName);

    /**
     * A facade can have multiple instances of quotePriceFacades that are dependent on each other. In such a case, the
     * method needs to return the desired instance.
     *
     * @param splitName
     *            unique name of the split to return
     *
     * @return QuoteFacade for the split name
     */
    QuoteFacade getSplit(String splitName);
}
