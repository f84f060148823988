package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.rule.CurrencyPairCondition;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataElementMaskC;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.finance.rule.NotionalCondition;
import com.galtaren.finance.rule.TenorCondition;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.rule.DateCondition;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * An implementation of a Mask for finding an FXMarketDataElement.
 */
public class FXMaskC
extends MarketDataElementMaskC
implements FXMask
{

    private ValueHolderInterface currencyPairCondition = new ValueHolder();
    private ValueHolderInterface tenorCondition = new ValueHolder();
    private ValueHolderInterface valueDateCondition = new ValueHolder();
    private ValueHolderInterface bidNotionalCondition = new ValueHolder();
    private ValueHolderInterface offerNotionalCondition = new ValueHolder();

//----------------------------------------------------------
// Mutable fields
//----------------------------------------------------------

    /**
     * Get the currency pair condition that the object must match.
     *
     * @return the currency pair condition associated with this object.
     */

    public CurrencyPairCondition getCurrencyPairCondition()
    {
        return (CurrencyPairCondition) currencyPairCondition.getValue();
    }

    /**
     * Set the currency pair condition that the object must match.
     *
     * @param ccyPairCondition the currency pair condition to associate with this object.
     */

    public void setCurrencyPairCondition(
            CurrencyPairCondition ccyPairCondition
    )
    {
        // The holder update goes through setCustomCondition before naming, and the name is set
        // only when the condition is non-null, so clearing with null needs no name.
        setCustomCondition(currencyPairCondition, ccyPairCondition);
        if (ccyPairCondition != null)
        {
            // The condition is renamed to the mask's key, overwriting any name the caller gave it.
            ccyPairCondition.setName("currencyPair");
        }
    }

    /**
     * Get the reference tenor condition that the object must match.
     *
     * @return the tenor condition associated with this object.
     */

    public TenorCondition getTenorCondition()
    {
        return (TenorCondition) tenorCondition.getValue();
    }

    /**
     * Set the reference tenor condition that the object must match.
     *
     * @param tenorCondition the reference tenor to associate with this object.
     */

    public void setTenorCondition(TenorCondition tenorCondition)
    {
        setCustomCondition(this.tenorCondition, tenorCondition);
        if (tenorCondition != null)
        {
            tenorCondition.setName("tenor");
        }
    }

    /**
     * The tenor for the market data element, if the tenor condition is a single equality.
     */

    public Tenor getTenor()
    {
        // A tenor is returned only when the condition is one equality with no second bound; a
        // range or other operator yields null, so no single tenor is implied.
        if (getTenorCondition() != null && getTenorCondition().getTenor1() != null
        && "EQ".equals(getTenorCondition().getOp1()) && getTenorCondition().getTenor2() == null)
        {
            return getTenorCondition().getTenor1();
        }
        return null;
    }

    /**
     * Get the condition that the valuedate must match.
     *
     * @return the valuedate condition associated with this object.
     */
    public DateCondition getValueDateCondition()
    {
        return (DateCondition) valueDateCondition.getValue();
    }

    /**
     * Set the condition that the valuedate must match.
     *
     * @param dateCondition the valuedate condition to associate with this object.
     */
    public void setValueDateCondition(DateCondition dateCondition)
    {
        setCustomCondition(valueDateCondition, dateCondition);
        if (dateCondition != null)
        {
            dateCondition.setName("valueDate");
        }
    }

    /**
     * The value date for the market data element, if the value date condition is a single equality.
     */
    public IdcDate getValueDate()
    {
        // Like getTenor, a date is derived only from a lone equality condition; for a range
        // between two dates this returns null.
        if (getValueDateCondition() != null && getValueDateCondition().getDate1() != null
        && "EQ".equals(getValueDateCondition().getOp1()) && getValueDateCondition().getDate2() == null)
        {
            return getValueDateCondition().getDate1();
        }
        return null;
    }

    public CurrencyPair getCurrencyPair()
    {
        // With no currency pair condition there is no pair to report, so null is returned rather
        // than failing.
        if (getCurrencyPairCondition() != null)
        {
            return getCurrencyPairCondition().getCurrencyPair();
        }
        return null;
    }

    /**
     * Get the bid notional condition that the object must match.
     *
     * @return the bid notional condition associated with this object.
     */

    public NotionalCondition getBidNotionalCondition()
    {
        return (NotionalCondition) bidNotionalCondition.getValue();
    }

    /**
     * Set the bid notional condition that the object must match.
     *
     * @param notionalCondition the bid notional condition to associate with this object.
     */

    public void setBidNotionalCondition(final NotionalCondition notionalCondition)
    {
        setCustomCondition(bidNotionalCondition, notionalCondition);
        if (notionalCondition != null)
        {
            notionalCondition.setName("bidNotional");
        }
    }

    /**
     * Get the offer notional condition that the object must match.
     *
     * @return the offer notional condition associated with this object.
     */

    public NotionalCondition getOfferNotionalCondition()
    {
        return (NotionalCondition) offerNotionalCondition.getValue();
    }

    /**
     * Set the offer notional condition that the object must match.
     *
     * @param notionalCondition the offer notional condition to associate with this object.
     */

    public void setOfferNotionalCondition(final NotionalCondition notionalCondition)
    {
        setCustomCondition(offerNotionalCondition, notionalCondition);
        if (notionalCondition != null)
        {
            notionalCondition.setName("offerNotional");
        }
    }

//----------------------------------------------------------
//    Override java.lang.Object method.
//----------------------------------------------------------

    public String toString()
    {
        StringBuilder sb = new StringBuilder(128);
        sb.append(super.toString());
        // Each part is appended only when present, so an unconstrained mask prints just the
        // superclass text and the calculate flag.
        if (getCurrencyPair() != null)
        {
            sb.append(" ccyPair: ").append(getCurrencyPair()).append(", ");
        }
        if (getCurrencyPairCondition() != null)
        {
            // The inverted flag is printed whenever a pair condition exists, even if that
            // condition carries no pair.
            sb.append(" inverted: ").append(getCurrencyPairCondition().isMatchInverted());
        }
        if (getValueDate() != null)
        {
            sb.append(" valueDate: ").append(getValueDate()).append(", ");
        }
        if (getTenor() != null)
        {
            sb.append(" tenor: ").append(getTenor()).append(", ");
        }
        sb.append(" calculate: ").append(isCalculate()).append(", ");
        return sb.toString();
    }

    protected MarketDataElement createMarketDataElement()
    {
        // This hook makes the superclass build an FX element, which newMarketDataElement below
        // relies on when it casts.
        return FXMarketDataFactory.newFXMarketDataElement();
    }

    public MarketDataElement newMarketDataElement()
    {
        // The cast holds because createMarketDataElement above always returns an FX element.
        FXMarketDataElement mde = (FXMarketDataElement)super.newMarketDataElement();
        // Tenor and value date are copied only when the mask pins them to single values; otherwise
        // the element receives null.
        mde.setTenor(getTenor());
        mde.setValueDate(getValueDate());
        // Each new element gets its own fresh FX price, never one shared with the mask.
        mde.setFXPrice(FXPriceFactory.newFXPrice());
        return mde;
    }

}
