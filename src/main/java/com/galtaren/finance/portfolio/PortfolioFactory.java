package com.galtaren.finance.portfolio;

import com.galtaren.finance.trade.TradePortfolio;
import com.galtaren.finance.trade.TradePortfolioC;
import com.galtaren.persistence.CustomField;
import com.galtaren.util.Factory;

/**
 *  PortfolioFactory is a factory for constructing Portfolio related
 *  objects. The implementation classes for those products must be programmatically
 *  specified here. Use the newX() methods to instantiate any derivative of
 *  PortfolioC class.
 *
 */
public class PortfolioFactory extends Factory {
    /**
     * The current factory instance
     */
    protected static PortfolioFactory current = new PortfolioFactory();

    /**
     * Create a new Portfolio instance.
     */
    protected Portfolio _newPortfolio() {
        return new PortfolioC();
    }

    /**
     * Return a new Portfolio instance by delegating to the current factory instance.
     */
    public static Portfolio newPortfolio() {
        return current._newPortfolio();
    }

    /**
     * Return a new Portfolio Classification instance by delegating to the current factory instance.
     */
    public static PortfolioClassification newPortfolioClassification() {
        return current._newPortfolioClassification();
    }

    /**
     * Create a new TradePortfolio instance.
     */
    protected TradePortfolio _newTradePortfolio() {
        // Portfolios for trades are created by this portfolio factory rather than by a factory in
        // the trade package.
        return new TradePortfolioC();
    }

    /**
     * Return a new TradePortfolio instance by delegating to the current factory instance.
     */
    public static TradePortfolio newTradePortfolio() {
        return current._newTradePortfolio();
    }

    /**
     * Create a new PortfolioClassification instance.
     */
    protected PortfolioClassification _newPortfolioClassification() {
        return new PortfolioClassificationC();
    }

    /*
   * Return a new CustomField instance of the PortfolioCustomFieldC implementation.
   */
    protected CustomField _newPortfolioCustomField() {
        return new PortfolioCustomFieldC();
    }

    /**
     * Return a new PortfolioCustomFieldC instance.
     *
     * @return PortfolioCustomFieldC
     */
    public static CustomField newPortfolioCustomField() {
        return current._newPortfolioCustomField();
    }

    /**
     *  Create a new instance of the PortfolioCustomFieldC implementation.
     */
    protected CustomField _newPortfolioCustomField(String aKey, Object aValue) {
        return new PortfolioCustomFieldC(aKey, aValue);
    }

    /**
     *  Create a new instance of a PortfolioCustomFieldC with a key & value pair.
     *
     *  @return PortfolioCustomFieldC
     */
    public static CustomField newPortfolioCustomField(String aKey, Object aValue) {
        return current._newPortfolioCustomField(aKey, aValue);
    }
}
