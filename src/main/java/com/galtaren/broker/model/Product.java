package com.galtaren.broker.model;

import com.galtaren.broker.aggregate.FilterConfigFactory;
import com.galtaren.broker.aggregate.QuoteAggregatorFactory;
import com.galtaren.broker.price.PriceBook;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.persistence.Entity;

import java.util.Collection;

/**
 * Interface for objects that represent products in ESP.
 */
public interface Product extends Entity {

    /**
     * Returns the configuration under which this product runs
     *
     * @return Configuration
     */
    Configuration getConfiguration();

    /**
     * Sets the configuration under which this product runs
     *
     * @param configuration The configuration to set
     */
    void setConfiguration(Configuration configuration);

    /**
     * Returns the pair under this product
     *
     * @return CurrencyPair
     */
    CurrencyPair getCurrencyPair();

    /**
     * Sets the pair under this product
     *
     * @param currencyPair The currencyPair to set
     */
    void setCurrencyPair(CurrencyPair currencyPair);

    /**
     * Returns the rate basis.
     *
     * @return FXRateBasis
     */
    FXRateBasis getRateBasis();

    /**
     * Filters the given quotes.
     *
     * @param quotes        the collection of quotes to be filtered.
     * @param fltConfFactry The quote filter configuration factory to use.
     * @return Collection the collection of quotes after being filtered.
     */
    Collection<Quote> filterQuotes(Collection<Quote> quotes, FilterConfigFactory fltConfFactry);

    /**
     * Returns a PriceBook built from the given collection of bid and ask quotes.
     *
     * @param quotes the quotes that will be filtered and considered in the price formation.
     * @param qaFact the QuoteAggregatorFactory to be used for aggregation.
     * @return PriceBook
     */
    PriceBook aggregateQuotes(Collection<Quote> quotes, QuoteAggregatorFactory qaFact);

    /**
     * Return if the pricing component is active at the moment.
     *
     * @return boolean
     */
    boolean isPriceMakingActive();

    /**
     * Indicates if the pricing component is active or not.
     */
    void setPriceMakingActive(boolean priceMakingActive);

    /**
     * Determines if the price making component is enabled.
     *
     * @return boolean
     */
    boolean isPriceMakingEnabled();

    /**
     * Return if the order execution component is active at the moment.
     *
     * @return boolean
     */
    boolean isOrderExecutionActive();

    /**
     * Indicates if the order execution component is active or not.
     */
    void setOrderExecutionActive(boolean orderExecutionActive);

    /**
     * Determines if the order execution component is enabled.
     *
     * @return boolean
     */
    boolean isOrderExecutionEnabled();

    /**
     * if the product is pricing, gets timestamp when last prices were recieved from
     * venues since pricing was started.
     *
     * @return when the last recieved prices were published, or 0 (zero) if not
     * pricing.
     */
    long getPricePublished();

    /**
     * Sets the TS when the last recieved prices were published
     */
    void setPricePublished(long time);

    /**
     * Returns true if the product is an ESP price component.
     *
     * @return boolean
     */
    boolean isESP();

    /**
     * Sets whether the product is an ESP price component.
     *
     * @param esp flag type
     */
    void setESP(boolean esp);

    /**
     * Amount used when subscribing for rates for this product.
     */
    double getSubscriptionSize();

    void setSubscriptionSize(double subscriptionSize);

    /**
     * Return the base currency for this product
     *
     * @return base currency
     */
    Currency getBaseCurrency();

    /**
     * Base and variable currencies are set separately from the currency pair. Nothing in this
     * interface keeps them consistent with getCurrencyPair.
     */
    void setBaseCurrency(Currency baseCurrency);

    /**
     * Return the variable currency for this product
     *
     * @return variable currency
     */
    Currency getVariableCurrency();

    /**
     * Sets the variable, or quote, currency; the parameter name follows that second term.
     */
    void setVariableCurrency(Currency quoteCurrency);

    /**
     * Get a persistable copy of this Entity
     */
    Product persistableCopy() throws CloneNotSupportedException;

    /**
     * Return the minimum trade size for this product
     *
     * @return double
     */
    double getMinTradeSize();

    /**
     * Set the minimum trade size for this product.
     */
    void setMinTradeSize(double minTradeSize);

    /**
     * Return the minimum quote size for this product
     *
     * @return double
     */
    double getMinQuoteSize();

    /**
     * Set the minimum quote size for this product.
     */
    void setMinQuoteSize(double minQuoteSize);

    /**
     * Method to get aggregate MTA/MTW logger
     */
	Object getAggLogger();

    /**
     * Method to set aggregate MTA/MTW logger
     */
	void setAggLogger(Object aggLogger);
	
	/**
     * Return if the Aggregate Execution Rule check is enabled at the moment.
     *
     * @return boolean
     */
    boolean isAggExecutionRuleEnabled();

    /**
     * Indicates if the Aggregate Execution Rule check is enabled or not.
     */
    void setAggExecutionRuleEnabled(boolean aggExecutionRuleEnabled);
}
