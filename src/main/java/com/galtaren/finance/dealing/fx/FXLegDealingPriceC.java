/*
 * Represents an FX dealing price whose dealt and settled currencies, amounts, value date and tenor
 * live either in its own fields or in the FX payment of the attached FX leg. useLocalVariables
 * picks the target for writes, and reads prefer a non-null local value before falling back to the
 * payment. Which payment side counts as dealt is set by dealtCurrencyProperty, so every currency
 * and amount accessor swaps currency1 and currency2 on that one setting. Settled amounts and rates
 * come from the FXRate price object. Accepted and verified fills are tallied per id,
 * calculateFillPrice folds the accepted prices into one averaged fill price, and the insert and
 * update hooks write FX price currency ids into the database row.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.DealingPriceC;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.InstrumentFactory;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.IdcDate;
import com.galtaren.util.Tuple;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.sessions.Record;

/**
 * This class is an implementation for the DealingPrice interface, customized for the FX version.
 */
public class FXLegDealingPriceC extends DealingPriceC implements FXLegDealingPrice {
    /**
     * Holds only "currency1" or "currency2" and decides which side of the FX payment is the dealt
     * side; the other side is the settled side.
     */
    private String dealtCurrencyProperty = "currency1";
    /**
     * Local value date; when non-null it overrides the FX payment's value date on reads.
     */
    private IdcDate valueDate;

    /**
     * Local dealt and settled currencies, held in value holders; a non-null value here wins over
     * the FX payment on reads.
     */
    private ValueHolderInterface dealtCurrency = new ValueHolder();
    private ValueHolderInterface settledCurrency = new ValueHolder();

    /**
     * Local tenor and amounts; null means "not set locally", so reads fall back to the FX payment.
     */
    private Tenor tenor;
    private Double dealtAmount;
    private Double settledAmount;

    /**
     * Running totals kept by addAcceptedAmounts and addVerifiedAmounts, or set directly by their
     * setters.
     */
    private double acceptedDealtCurrencyAmount;
    private double acceptedSettledCurrencyAmount;
    private double verifiedDealtCurrencyAmount;
    private double verifiedSettledCurrencyAmount;

    /**
     * Per-id (dealt, settled) tuples, created lazily, so that adding amounts again for the same id
     * replaces its earlier contribution instead of adding to it.
     */
    private Map<String, Tuple<Double, Double>> acceptedAmounts;
    private Map<String, Tuple<Double, Double>> verifiedAmounts;

    /**
     * Stored rounded to the spot rate's precision by their setters, which needs an FX rate to be
     * present whenever a non-null value is set.
     */
    private Double marketRange;
    private Double stopLossInitialTriggerRate;
    private Double stopLossTriggerRate;
    private Double stopLossTriggerPoints;
    private Double bestMarketPrice;
    private Double stopPrice;
    private boolean stopLossTriggered;

    private Double filledAmount;
    private Double averageRate;
    private Double priceImprovement;

    private Double verifiedAmount;
    private Double orderAmountInUSD;
    private double originalOrderAmount;
    private double originalOrderRate;
    private double TOBBidRateAtTerminalState;
    private double TOBOfferRateAtTerminalState;
    private long effectiveTime;

    /**
     * Transient, so it is not kept across persistence; resetTransients clears it.
     */
    private transient String providerTierId;
    // the dealt and settled amount objects are cached and reused
    private transient AmountOfInstrument dealt;
    private transient AmountOfInstrument settled;

    private IdcDate fixingDate;
    private Tenor fixingTenor;
    private Double tobRange;

    private int ttl;

    /** Facade for the broker price. */
    protected transient EntityFacade brokerPriceFacade;

    /** Returns true if the local fields are used, i.e. a quote is set or there is no FX leg. */
    protected boolean useLocalVariables() {
        // A quote being set, or the absence of an FX leg, routes setters to the local fields;
        // otherwise setters write into the leg's FX payment.
        return getQuote() != null || getFXLeg() == null;
    }

    /**
     * Get the dealtCurrencyProperty.
     *
     * @return dealtCurrencyProperty
     */
    @Override
    public String getDealtCurrencyProperty() {
        return dealtCurrencyProperty;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetFacadeTransients() {
        // A failure while resetting the broker price facade is logged and swallowed, so the parent
        // reset that has already run stays in effect.
        super.resetFacadeTransients();
        try {
            if (brokerPriceFacade != null) {
                brokerPriceFacade.resetTransients();
            }
        } catch (Exception e) {
            log.error("FXLegDealingPriceC.resetFacadeTransients.ERROR - Exception while resetting the "
                + "brokerPriceFacade.", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetTransients() {
        super.resetTransients();
        // Dropping the cached amount objects makes the next getDealt or getSettled build fresh
        // ones.
        dealt = null;
        settled = null;
        providerTierId = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getSlippagePips() {
        // Slippage in pips is the same stored value as the parent's slippage offset.
        return getSlippageOffset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSlippagePips(float slippagePips) {
        setSlippageOffset(slippagePips);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IdcDate getValueDate() {
        // A locally set value date wins even when setters would now write to the FX payment; null
        // falls back to the payment, and with no leg the result is null.
        if (valueDate != null) {
            return valueDate;
        }

        FXPaymentParameters fxPmt = getFXPayment();
        return fxPmt != null ? fxPmt.getValueDate() : null;
   }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValueDate(IdcDate date) {
        // Writes go to one place only: the local field, or the FX payment when a leg is present
        // and no quote is set. With neither a quote nor a payment the value is dropped.
        if (useLocalVariables()) {
            valueDate = date;
        } else {
            FXPaymentParameters fxPmt = getFXPayment();
            if (fxPmt != null) {
                fxPmt.setValueDate(date);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Tenor getTenor() {
        // Same lookup order as getValueDate: a local tenor first, then the payment's tenor, else
        // null.
        if (tenor != null) {
            return tenor;
        }

        FXPaymentParameters fxPmt = getFXPayment();
        return fxPmt != null ? fxPmt.getTenor() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTenor(Tenor tenor) {
        // A new Tenor is built from the string form, so the stored tenor is a different object
        // from the caller's and later changes to the argument do not reach it.
        Tenor tenorCopy = null;
        if (tenor != null) {
            tenorCopy = new Tenor(tenor.toString());
        }

        if (useLocalVariables()) {
            this.tenor = tenorCopy;
        } else {
            FXPaymentParameters fxPmt = getFXPayment();
            if (fxPmt != null) {
                fxPmt.setTenor(tenorCopy);
            }
        }
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void setDealtCurrencyProperty(String name) {
        // Any value other than "currency2", null included, resets the property to "currency1".
        if ("currency2".equals(name)) {
            dealtCurrencyProperty = "currency2";
        } else {
            dealtCurrencyProperty = "currency1";
        }
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Currency getDealtCurrency() {
        // The value holder's value is checked first; when it is empty the payment side named by
        // dealtCurrencyProperty is used, for example currency2 when the property is "currency2".
        Currency dltCcy = (Currency)dealtCurrency.getValue();
        if (dltCcy != null) {
            return dltCcy;
        }

        FXPaymentParameters fxPmt = getFXPayment();
        return fxPmt != null ?
            ("currency1".equals(dealtCurrencyProperty) ? fxPmt.getCurrency1() : fxPmt.getCurrency2()) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDealtCurrency(Currency ccy) {
        // In delegated mode this writes the payment side that is dealt, so changing
        // dealtCurrencyProperty later changes which side this setter touches.
        if (useLocalVariables()) {
            dealtCurrency.setValue(ccy);
        } else {
            FXPaymentParameters fxPmt = getFXPayment();
            if (fxPmt != null) {
                if ("currency1".equals(dealtCurrencyProperty)) {
                    fxPmt.setCurrency1(ccy);
                } else {
                    fxPmt.setCurrency2(ccy);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Currency getSettledCurrency() {
        // The settled currency is the payment side opposite the dealt one: currency2 when the
        // dealt property is "currency1", and currency1 otherwise.
        Currency stldCcy = (Currency)settledCurrency.getValue();
        if (stldCcy != null) {
            return stldCcy;
        }

        FXPaymentParameters fxPmt = getFXPayment();
        return fxPmt != null ?
           ("currency1".equals(dealtCurrencyProperty) ? fxPmt.getCurrency2() : fxPmt.getCurrency1()) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSettledCurrency(Currency ccy) {
        // Mirrors setDealtCurrency but writes the side opposite the dealt one.
        if (useLocalVariables()) {
            settledCurrency.setValue(ccy);
        } else {
            FXPaymentParameters fxPmt = getFXPayment();
            if (fxPmt != null) {
                if ("currency1".equals(dealtCurrencyProperty)) {
                    fxPmt.setCurrency2(ccy);
                } else {
                    fxPmt.setCurrency1(ccy);
                }
            }
        }
    }

    /**
     * Return the settled side as an Amount of Instrument.
     *
     * @return AmountOfInstrument the settled amount of instrument.
     */
    @Override
    public AmountOfInstrument getSettled() {
        // One AmountOfInstrument is created and then reused, and its amount and currency are
        // refreshed on every call, so a caller that keeps the returned object sees it change on
        // later calls.
        if (settled == null) {
            settled = InstrumentFactory.newAmountOfInstrument();
        }

        // The amount comes from getSettledAmount, which is derived from the FX rate and the dealt
        // side.
        settled.setAmount(getSettledAmount());
        settled.setInstrument(getSettledCurrency());

        return settled;
    }

    /**
     * Return the dealt side as an Amount of Instrument.
     *
     * @return AmountOfInstrument the dealt amount of instrument.
     */
    @Override
    public AmountOfInstrument getDealt() {
        // Reused like the settled object; amount and currency are refreshed from the current dealt
        // values on each call.
        if (dealt == null) {
            dealt = InstrumentFactory.newAmountOfInstrument();
        }

        dealt.setAmount(getDealtAmount());
        dealt.setInstrument(getDealtCurrency());

        return dealt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getDealtAmount() {
        // A local dealt amount wins; otherwise the amount of the dealt payment side is used, and
        // 0.0 when there is no FX leg.
        if (dealtAmount != null) {
            return dealtAmount.doubleValue();
        }

        FXPaymentParameters fxPmt = getFXPayment();
        return fxPmt != null ?
            ("currency1".equals(dealtCurrencyProperty) ? fxPmt.getCurrency1Amount() : fxPmt.getCurrency2Amount()) : 0.0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDealtAmount(double amount) {
        // The double is boxed into the local field, after which reads no longer fall back to the
        // payment.
        if (useLocalVariables()) {
            dealtAmount = amount;
        } else {
            FXPaymentParameters fxPmt = getFXPayment();
            if (fxPmt != null) {
                if ("currency1".equals(dealtCurrencyProperty)) {
                    fxPmt.setCurrency1Amount(amount);
                } else {
                    fxPmt.setCurrency2Amount(amount);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isBuyingDealtCurrency() {
        // The payment's buy flag is expressed for currency1, so it is inverted when currency2 is
        // dealt; with no FX leg the method returns true.
        if (getFXLeg() != null) {
            boolean isBuyingCurrency1 = getFXLeg().getFXPayment().isBuyingCurrency1();
            if (dealtCurrencyProperty.equals("currency1")) {
                return isBuyingCurrency1;
            } else {
                return !isBuyingCurrency1;
            }
        }

        return true;
    }

    /**
     * Get the FXLeg.
     *
     * @return FXLeg
     */
    @Override
    public FXLeg getFXLeg() {
        // The trade leg held by the parent is cast to FXLeg, so a leg of any other type makes this
        // throw ClassCastException.
        return (FXLeg)getTradeLeg();
    }

    /**
     * Set the FXLeg.
     *
     * @param leg
     */
    @Override
    public void setFXLeg(FXLeg leg) {
        setTradeLeg(leg);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public FXPaymentParameters getFXPayment() {
        // Null when no leg is attached, which is what makes every payment fallback in this class
        // return its default.
        if (getFXLeg() != null) {
            return getFXLeg().getFXPayment();
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getSettledAmount() {
        // The settled amount is always computed from the current FX rate applied to the dealt
        // amount and dealt currency, whatever the local settledAmount field holds; with no price
        // object it is 0.0.
        FXRate rate = getFXRate();
        if (rate == null) {
            return 0.0;
        } else {
            double amount = rate.getAmount(getDealtAmount(), getDealtCurrency());
            return amount;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getAmount(double dealtAmount, Currency dealtCcy) {
        // Uses the same rate conversion as getSettledAmount but for any amount and currency the
        // caller passes in.
        FXRate rate = getFXRate();
        if (rate == null) {
            return 0.0;
        } else {
            double amount = rate.getAmount(dealtAmount, dealtCcy);
            return amount;
        }

    }

     /**
     * {@inheritDoc}
     */
    @Override
    public void setSettledAmount(double amount) {
        // In local mode the value only lands in settledAmount, which getSettledAmount does not
        // read; in delegated mode it is written to the payment side opposite the dealt one.
        if (useLocalVariables()) {
            settledAmount = amount;
        } else {
            FXPaymentParameters fxPmt = getFXPayment();
            if (fxPmt != null) {
                if ("currency1".equals(dealtCurrencyProperty)) {
                    fxPmt.setCurrency2Amount(amount);
                } else {
                    fxPmt.setCurrency1Amount(amount);
                }
            }
        }
    }

     /**
     * {@inheritDoc}
     */
    @Override
    public FXRate getFXRate() {
        // The parent's price object is cast to FXRate, so every rate-based method here depends on
        // that object being an FXRate.
        return (FXRate) getPriceObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FXRate getAcceptedFXRate() {
        return (FXRate) getAcceptedPriceObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getAcceptedSettledAmount() {
        // Like getSettledAmount but uses the accepted price object, giving the settled amount at
        // the accepted rate; 0.0 when nothing has been accepted.
        FXRate rate = getAcceptedFXRate();
        if (rate == null) {
            return 0.0;
        } else {
            double amount = rate.getAmount(getDealtAmount(), getDealtCurrency());
            return amount;
        }
    }

    /**
     * This method calculate average rate for multiple accepted prices.
     */
    @Override
    public void calculateFillPrice() {
        // Nothing is done, apart from a warning, when there are no accepted prices, so an existing
        // fill price is left as it was.
        Collection<DealingPrice> acceptedPrices = getAcceptedPrices();
        if ((acceptedPrices == null) || acceptedPrices.isEmpty()) {
            log.warn("FXLegDealingPrice.calculateFillPrice called with no accepted prizes");
            return;
        }

        try {
            // The fill price is created once and stored; later calls reuse it and overwrite its
            // amounts and rate.
            FXLegDealingPrice existingFillPrice = (FXLegDealingPrice) getFillDealingPrice();
            if (existingFillPrice == null) {
                FXLegDealingPrice acceptedPrice = (FXLegDealingPrice) acceptedPrices.iterator().next();
                // A transaction may or may not exist.
                IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
                if (tx == null) {
                    // The fill price is copied from the first accepted price, registered in the
                    // current transaction's unit of work when there is one and created standalone
                    // otherwise.
                    existingFillPrice = (FXLegDealingPrice)EntityFactory.newEntity(acceptedPrice, false);
                } else {
                    existingFillPrice = (FXLegDealingPrice)EntityFactory.newEntity(tx.getUOW(), acceptedPrice, true, false);
                }
                // The copy is detached from the order price, named "fillPrice" and given the
                // accepted price's currency pair, which decides below which way the rate is taken.
                existingFillPrice.setOrderPrice(null);
                existingFillPrice.setName("fillPrice");
                existingFillPrice.getFXRate().setCurrencyPair(acceptedPrice.getFXRate().getCurrencyPair());
                setFillDealingPrice(existingFillPrice);
            }

            // Totals over all accepted prices, for example dealt 1,000,000 + 500,000 = 1,500,000
            // and settled 1,100,000 + 551,000 = 1,651,000.
            double dealtAmt = 0;
            double settledAmt = 0;
            for (DealingPrice price : acceptedPrices) {
                FXLegDealingPrice fxDp = (FXLegDealingPrice) price;
                dealtAmt += fxDp.getDealtAmount();
                settledAmt += fxDp.getSettledAmount();
            }
            existingFillPrice.setDealtAmount(dealtAmt);
            existingFillPrice.setSettledAmount(settledAmt);
            FXRate existingRate = existingFillPrice.getFXRate();
            // When the dealt currency is the pair's base currency the rate is settled over dealt,
            // so the example gives 1,651,000 / 1,500,000 ≈ 1.10067. When the variable currency is
            // dealt it is dealt over settled. A zero total yields an infinite or NaN double rather
            // than an exception.
            if (existingRate.getCurrencyPair().getBaseCurrency().isSameAs(existingFillPrice.getDealtCurrency())) {
                existingRate.setRate(settledAmt / dealtAmt);
            } else {
                existingRate.setRate(dealtAmt / settledAmt);
            }
        } catch (Exception e) {
            // Any failure, such as a price that is not an FXLegDealingPrice, is logged and the
            // fill price is left as far as it got.
            log.error("FXLegDealingPrice.calculateFillPrice. Error happened ", e);
        }

    }
    /**
     * Writes the currencies of the FX price (if any) into the row being inserted.
     *
     * {@inheritDoc}
     */
    @Override
    public void aboutToInsert(DescriptorEvent event) {
        // The parent's insert handling runs first; a failure while writing the currencies is
        // logged so the insert itself is not aborted.
        super.aboutToInsert(event);
        try {
            updateFXPriceCurrencies(event);
        } catch (Exception e) {
            log.error(
                "FXDealingPriceElementC.aboutToInsert.ERROR : error when setting FXPrice currencies on " + this,
                e);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void aboutToUpdate(DescriptorEvent event) {
        // Same as aboutToInsert: the currencies are written on every update of this price too.
        super.aboutToUpdate(event);
        try {
            updateFXPriceCurrencies(event);
        } catch (Exception e) {
            log.error(
                "FXDealingPriceElementC.aboutToUpdate.ERROR : error when setting FXPrice currencies on " + this,
                e);
        }
    }


    /**
     * For a dependent price element, forcefully writes the base and variable
     * currency ids of its FXPrice into the database row of the event.
     *
     * @param event DescriptorEvent
     */
    private void updateFXPriceCurrencies(DescriptorEvent event) {
        // With no price element there is nothing to write.
        FXDealingPriceElement fxDpe = (FXDealingPriceElement)getPriceElement();
        if (fxDpe == null) {
            return;
        }
        // Only dependent price elements that carry a price get their currency columns written;
        // other elements are left to the normal mapping.
        if ((getPriceElement().getPrice() != null) && (fxDpe instanceof FXDealingPriceElementDependentC)) {
            FXPrice price = (FXPrice)getPriceElement().getPrice();
            price.setBaseCurrency(price.getBaseCurrency());  // this will prime the value holders - simple hack to avoid unmonitored change.
            price.setVariableCurrency(price.getVariableCurrency());
            // Read after the re-set so the values come from the primed holders.
            Currency baseCcy = price.getBaseCurrency();
            Currency varCcy = price.getVariableCurrency();
            // The currency object ids go into the event's row as BigDecimal under the IDCPRICE
            // base and variable currency columns, so they are stored even if the price object
            // itself is not seen as changed. A null currency leaves its column untouched.
            Record row = event.getRecord();
            if (baseCcy != null) {
                DatabaseField baseCcyField = new DatabaseField("IDCPRICE.baseCrncId");
                row.put(baseCcyField, new BigDecimal(baseCcy.getObjectId()));
            }
            if (varCcy != null) {
                DatabaseField varCcyField = new DatabaseField("IDCPRICE.varCrncId");
                row.put(varCcyField, new BigDecimal(varCcy.getObjectId()));
            }


        }
    }

    /**
    * {@inheritDoc}
    */
   @Override
   public Double getMarketRange() {
       return marketRange;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setMarketRange(Double mrktRange) {
       // The range is rounded with the current FX rate's spot rounding; setting a non-null value
       // while no FX rate is present throws NullPointerException.
       this.marketRange = mrktRange != null ?
               getFXRate().roundSpotRate(mrktRange) : null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Double getStopLossInitialTriggerRate() {
       return stopLossInitialTriggerRate;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setStopLossInitialTriggerRate(Double stpLosInitTrigRat) {
       // Rounded the same way as the market range; null clears the value without touching the
       // rate.
       this.stopLossInitialTriggerRate = stpLosInitTrigRat != null ?
              getFXRate().roundSpotRate(stpLosInitTrigRat) : null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Double getStopLossTriggerRate() {
       return stopLossTriggerRate;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setStopLossTriggerRate(Double stpLosTrigRat) {
       // Rounded to spot precision; null clears it.
       this.stopLossTriggerRate = stpLosTrigRat != null ?
               getFXRate().roundSpotRate(stpLosTrigRat) : null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Double getStopLossTriggerPoints() {
       return stopLossTriggerPoints;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setStopLossTriggerPoints(Double stpLosTrgrPoint) {
       // Points are rounded with the same spot-rate rounding as the rates above.
       this.stopLossTriggerPoints = stpLosTrgrPoint == null ? null :
          getFXRate().roundSpotRate(stpLosTrgrPoint);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isStopLossTriggered() {
       // Plain flag; nothing in this class sets it apart from its setter.
       return stopLossTriggered;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setStopLossTriggered(boolean stopLossTriggered) {
       this.stopLossTriggered = stopLossTriggered;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Double getBestMarketPrice() {
       return bestMarketPrice;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setBestMarketPrice(Double bestPrice) {
      this.bestMarketPrice = bestPrice;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Double getStopPrice() {
       return stopPrice;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setStopPrice(Double stop) {
      this.stopPrice = stop;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Double getFilledAmount() {
      return filledAmount;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setFilledAmount(Double filledAmount) {
      this.filledAmount = filledAmount;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Double getAverageRate() {
      return averageRate;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setAverageRate(Double averageRate) {
      this.averageRate = averageRate;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Double getPriceImprovement() {
      return priceImprovement;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setPriceImprovement(Double priceImprovement) {
      this.priceImprovement = priceImprovement;
   }

   /**
   * Get the priceElement.
   *
   * @return priceElement
   */
   @Override
   public FXDealingPriceElement getFXPriceElement() {
       // The parent's price element is cast to FXDealingPriceElement, so a non-FX element makes
       // this throw.
       return (FXDealingPriceElement)super.getPriceElement();
   }

   /**
   * Set the priceElement.
   *
   * @param priceElement
   */
   @Override
   public void setFXPriceElement(FXDealingPriceElement priceElement) {
       super.setPriceElement(priceElement);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Double getVerifiedAmount() {
       return verifiedAmount;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setVerifiedAmount(Double verifiedAmt) {
       this.verifiedAmount = verifiedAmt;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public double getPendingVerificationAmount() {
      // Pending amount is the accepted dealt total minus the verified dealt total, for example
      // 1,000,000 accepted and 600,000 verified gives 400,000; settled totals play no part.
      return acceptedDealtCurrencyAmount - verifiedDealtCurrencyAmount;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public long getEffectiveTime() {
       return effectiveTime;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setEffectiveTime(long effectiveTime) {
       this.effectiveTime = effectiveTime;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getTTL() {
       return ttl;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setTTL(int ttl) {
       this.ttl = ttl;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getProviderTierId() {
       return providerTierId;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setProviderTierId(String providerTierId) {
       this.providerTierId = providerTierId;
   }

/**
    * {@inheritDoc}
    */
   @Override
   public double getAcceptedDealtCurrencyAmount() {
       return acceptedDealtCurrencyAmount;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setAcceptedDealtCurrencyAmount(double amt) {
       this.acceptedDealtCurrencyAmount = amt;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public double getAcceptedSettledCurrencyAmount() {
       return acceptedSettledCurrencyAmount;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setAcceptedSettledCurrencyAmount(double amt) {
       this.acceptedSettledCurrencyAmount = amt;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void addAcceptedAmounts(String tid, double dltAmt, double stldAmt) {
       // Defaults to updating the running totals as well as the per-id map.
       addAcceptedAmounts(tid, dltAmt, stldAmt, true);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public synchronized void addAcceptedAmounts(String tid, double dltAmt, double stldAmt, boolean updateAmounts) {
       // Synchronized so that the map and the two totals change together when ids are added
       // concurrently.
       if (acceptedAmounts == null) {
           acceptedAmounts = new HashMap<String, Tuple<Double, Double>>(2);
       }

       // put returns the tuple this id had before, so a repeat id replaces its old contribution:
       // id T1 with 100 then 150 moves the dealt total from 100 to 150, not to 250.
       Tuple<Double, Double> amounts = acceptedAmounts.put(tid, new Tuple<Double, Double>(dltAmt, stldAmt));
       // With updateAmounts false only the map is changed and the totals stay as they are, yet a
       // later call with true for the same id still subtracts this stored tuple.
       if (updateAmounts) {
           if (amounts != null) {
               acceptedDealtCurrencyAmount -= amounts.first.doubleValue();
               acceptedSettledCurrencyAmount -= amounts.second.doubleValue();
           }

           acceptedDealtCurrencyAmount += dltAmt;
           acceptedSettledCurrencyAmount += stldAmt;
       }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public double getVerifiedDealtCurrencyAmount() {
       return verifiedDealtCurrencyAmount;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setVerifiedDealtCurrencyAmount(double amt) {
       this.verifiedDealtCurrencyAmount = amt;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public double getVerifiedSettledCurrencyAmount() {
       return verifiedSettledCurrencyAmount;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setVerifiedSettledCurrencyAmount(double amt) {
       this.verifiedSettledCurrencyAmount = amt;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void addVerifiedAmounts(String tid, double dltAmt, double stldAmt) {
       // Verified amounts follow exactly the same per-id bookkeeping as accepted amounts.
       addVerifiedAmounts(tid, dltAmt, stldAmt, true);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public synchronized void addVerifiedAmounts(String tid, double dltAmt, double stldAmt, boolean updateAmounts) {
       // Lazily created like acceptedAmounts and guarded by the same object lock.
       if (verifiedAmounts == null) {
           verifiedAmounts = new HashMap<String, Tuple<Double, Double>>(2);
       }

       // Replacing an existing id's tuple first removes its earlier dealt and settled amounts from
       // the totals before the new ones are added.
       Tuple<Double, Double> amounts = verifiedAmounts.put(tid, new Tuple<Double, Double>(dltAmt, stldAmt));
       if (updateAmounts) {
           if (amounts != null) {
               verifiedDealtCurrencyAmount -= amounts.first.doubleValue();
               verifiedSettledCurrencyAmount -= amounts.second.doubleValue();
           }

           verifiedDealtCurrencyAmount += dltAmt;
           verifiedSettledCurrencyAmount += stldAmt;
       }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public EntityFacade getBrokerPriceFacade() {
      return brokerPriceFacade;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setBrokerPriceFacade(EntityFacade ef) {
      this.brokerPriceFacade = ef;
   }

   /**
    * Get the spot rate from the FX Rate.
    *
    * @return - The spot rate.
    */
   @Override
   public double getSpotRate() {
      // These rate accessors delegate to the FX rate and throw NullPointerException when no price
      // object is set.
      return getFXRate().getSpotRate();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public double getRate() {
       return getFXRate().getRate();
   }

   /**
   * {@inheritDoc}
   */
    @Override
    public double getForwardPoints(){
      return getFXRate().getForwardPoints();
    }

   /**
    * {@inheritDoc}
    */
   @Override
   public double getBaseRate() {
      return getFXRate().getBaseRate();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setBaseRate(double bRate) {
       // Writes straight into the FX rate, so it changes the shared price object rather than a
       // field of this class.
       getFXRate().setBaseRate(bRate);
   }

   /**
    * {@inheritDoc}
    */
    @Override
    public double getGivebackRate() {
       // Giveback is not supported here: the rate is always 0 and matching never allows it.
       return 0;
    }

   /**
    * {@inheritDoc}
    */
    @Override
    public boolean isAllowGivebackInMatch() {
        return false;
    }

   /**
    * {@inheritDoc}
    */
    @Override
    public void setOrderAmountInUSD(double amt) {
       // The amount is boxed, so the getter returns null until this setter has been called once.
       this.orderAmountInUSD = amt;
    }

   /**
    * {@inheritDoc}
    */
    @Override
    public Double getOrderAmountInUSD() {
         return orderAmountInUSD;
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public double getOriginalOrderAmount() {
       return originalOrderAmount;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setOriginalOrderAmount(double amt) {
       this.originalOrderAmount = amt;
   }
   /**
    * {@inheritDoc}
    */
   @Override
   public double getOriginalOrderRate() {
       return originalOrderRate;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setOriginalOrderRate(double rate) {
       this.originalOrderRate = rate;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public double getTOBBidRateAtTerminalState() {
       return TOBBidRateAtTerminalState;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setTOBBidRateAtTerminalState(double rate) {
       this.TOBBidRateAtTerminalState = rate;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public double getTOBOfferRateAtTerminalState() {
       return TOBOfferRateAtTerminalState;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setTOBOfferRateAtTerminalState(double rate) {
       this.TOBOfferRateAtTerminalState = rate;
   }
	
	/**
	 * Returns the fixing date.
	 * <p/>
	 * @return the fixing date of type IdcDate
	 */
	@Override
	public IdcDate getFixingDate() {
        return fixingDate;
    }

	/**
	 * Sets the fixing date.
	 * <p/>
	 * @param fixingDate the fixing date
	 */
	@Override
	public void setFixingDate(IdcDate fixingDate) {
        this.fixingDate = fixingDate;
    }

    /**
    * Get the fixingTenor.
    *
    * @return fixingTenor
    */
    @Override
    public Tenor getFixingTenor() {
        return fixingTenor;
    }

    /**
    * Set the fixingTenor.
    *
    * @param fixingTenor
    */
    @Override
    public void setFixingTenor(Tenor fixingTenor) {
        this.fixingTenor = fixingTenor;
    }

    /**
    * Set the fixingTenor from its string form.
    *
    * @param tenorStr the tenor string, or null
    */
    public void setFixingTenorSTP(String tenorStr) {
        // String form of the fixing tenor, used to read and write it as text; null maps to null
        // both ways.
        this.fixingTenor = tenorStr == null ? null : new Tenor(tenorStr);
    }

    /**
    * Get the fixingTenor in its string form.
    *
    * @return the tenor string, or null
    */
    public String getFixingTenorSTP() {
        return (fixingTenor == null) ? null : fixingTenor.toString();
    }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public Double getTOBRange() {
       // Stored as given, with no rounding, unlike the market range and stop-loss values.
       return tobRange;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setTOBRange(Double tobRange) {
       this.tobRange = tobRange;
   }
}
