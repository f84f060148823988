/*
 * Lazily creates and caches one state MBean each for quotes, requests, deals and orders. Callers
 * use the static getters, which delegate to protected instance methods on the shared current
 * instance. On the first call for a kind, the instance getter builds the MBean through the static
 * new method and the matching protected creation method, then stores it. Later calls return the
 * same object, so every caller shares one MBean per kind.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.finance.dealing.facade.config.DealState;
import com.galtaren.finance.dealing.facade.config.DealStateMBean;
import com.galtaren.finance.dealing.facade.config.OrderState;
import com.galtaren.finance.dealing.facade.config.OrderStateMBean;
import com.galtaren.finance.dealing.facade.config.QuoteState;
import com.galtaren.finance.dealing.facade.config.QuoteStateMBean;
import com.galtaren.finance.dealing.facade.config.RequestState;
import com.galtaren.finance.dealing.facade.config.RequestStateMBean;
import com.galtaren.util.Factory;

/**
 * This is a factory class for getting the states from their corresponding mbean interfaces.
 */
public class DealingFacadeFactory extends Factory
{

    /**
     * Shared instance that every static method delegates to. It is protected and not final, so a
     * subclass can assign a replacement and change which MBean implementations are created.
     */
    protected static DealingFacadeFactory current = new DealingFacadeFactory();

    /**
     * Each cache field stays null until its getter is first called and is never cleared here.
     */
    protected QuoteStateMBean quoteStateMBean = null;
    protected RequestStateMBean requestStateMBean = null;
    protected DealStateMBean dealStateMBean = null;
    protected OrderStateMBean orderStateMBean = null;

    /**
     * Access goes through the static methods, which use the shared current instance.
     */
    protected DealingFacadeFactory()
    {}

    public static QuoteStateMBean getQuoteStateMBean()
    {
        return current._getQuoteStateMBean();
    }

    /**
     * Only the first call creates the MBean; every later call returns the cached object.
     * DealStateFacadeC caches states from the deal MBean at class load, so it reads the same
     * instance.
     */
    protected QuoteStateMBean _getQuoteStateMBean()
    {
        if (quoteStateMBean == null)
        {
            quoteStateMBean = newQuoteStateMBean();
        }
        return quoteStateMBean;
    }

    /**
     * Creation goes through current, not this, so an override of the creation method on the shared
     * instance takes effect.
     */
    protected static com.galtaren.finance.dealing.facade.config.QuoteStateMBean newQuoteStateMBean()
    {
        return current._newQuoteStateMBean();
    }

    protected QuoteStateMBean _newQuoteStateMBean()
    {
        return new QuoteState();
    }

    public static RequestStateMBean getRequestStateMBean()
    {
        return current._getRequestStateMBean();
    }

    protected RequestStateMBean _getRequestStateMBean()
    {
        if (requestStateMBean == null)
        {
            requestStateMBean = newRequestStateMBean();
        }
        return requestStateMBean;
    }

    protected static com.galtaren.finance.dealing.facade.config.RequestStateMBean newRequestStateMBean()
    {
        return current._newRequestStateMBean();
    }

    protected RequestStateMBean _newRequestStateMBean()
    {
        return new RequestState();
    }

    public static DealStateMBean getDealStateMBean()
    {
        return current._getDealStateMBean();
    }

    protected DealStateMBean _getDealStateMBean()
    {
        if (dealStateMBean == null)
        {
            dealStateMBean = newDealStateMBean();
        }
        return dealStateMBean;
    }

    protected static com.galtaren.finance.dealing.facade.config.DealStateMBean newDealStateMBean()
    {
        return current._newDealStateMBean();
    }

    protected DealStateMBean _newDealStateMBean()
    {
        return new DealState();
    }

    public static OrderStateMBean getOrderStateMBean()
    {
        return current._getOrderStateMBean();
    }

    protected OrderStateMBean _getOrderStateMBean()
    {
        if (orderStateMBean == null)
        {
            orderStateMBean = newOrderStateMBean();
        }
        return orderStateMBean;
    }

    protected static com.galtaren.finance.dealing.facade.config.OrderStateMBean newOrderStateMBean()
    {
        return current._newOrderStateMBean();
    }

    protected OrderStateMBean _newOrderStateMBean()
    {
        // Default creation hook; a subclass can override the protected creation methods to supply
        // other MBean implementations.
        return new OrderState();
    }
}
