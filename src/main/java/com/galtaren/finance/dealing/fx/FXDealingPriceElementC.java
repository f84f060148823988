/*
 * Price element that carries an FX price and, just before EclipseLink inserts or updates its row,
 * writes the price's base and variable currency object ids into the row's currency id columns.
 * Both persistence hooks run the parent's handling first and then the same currency step, logging
 * any failure instead of letting it stop the write.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.DealingPriceElementC;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceC;

import java.math.BigDecimal;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.sessions.Record;

public class FXDealingPriceElementC extends DealingPriceElementC implements FXDealingPriceElement {

    /**
     * Supplies FXPriceC as the price type this element creates.
     */
    public Price newPrice() {
        return new FXPriceC();
    }

    /**
     * Also resets the FX price's own transient state when a price is present.
     */
    public void resetTransients() {
        super.resetTransients();
        FXPrice fxPrc = getFXPrice();
        if (fxPrc != null) fxPrc.resetTransients();
    }

    public FXPrice getFXPrice() {
        // Casts the stored price; a price that is not an FXPrice fails with ClassCastException.
        return (FXPrice)getPrice();
    }

    public void setFXPrice(FXPrice fxPrice) {
        super.setPrice(fxPrice);
    }

    @Override
    public void aboutToInsert(DescriptorEvent event) {
        super.aboutToInsert(event);

        // Errors are logged and swallowed, so the insert goes ahead, only without the currency
        // ids.
        try {
            updateFXPriceCurrencies(event);
        } catch (Exception e) {
            log.error("FXDealingPriceElementC.aboutToInsert.ERROR : " +
                      "error when setting FXPrice currencies on "+this, e);
        }
    }

    @Override
    public void aboutToUpdate(DescriptorEvent event) {
        super.aboutToUpdate(event);
        try {
            updateFXPriceCurrencies(event);
        } catch (Exception e) {
            log.error("FXDealingPriceElementC.aboutToUpdate.ERROR : " +
                      "error when setting FXPrice currencies on "+this, e);
        }

    }

    /**
     * A missing price makes the getter calls throw, which both hooks catch and log; each id column
     * is filled only when its currency is set.
     */
    private void updateFXPriceCurrencies(DescriptorEvent event) {
        getFXPrice().setBaseCurrency(getFXPrice().getBaseCurrency());
        getFXPrice().setVariableCurrency(getFXPrice().getVariableCurrency());
        //-----
        // Populate the baseCrncId and varCrncId for FX DPElements.
        //-----
        Currency baseCcy = getFXPrice().getBaseCurrency();
        Currency varCcy = getFXPrice().getVariableCurrency();
        Record row = event.getRecord();

        if (baseCcy != null) {
            DatabaseField baseCcyField = new DatabaseField("IDCDEALINGPRICEELEMENT.baseCrncId");
            row.put(baseCcyField, new BigDecimal(baseCcy.getObjectId()));
        }
        if (varCcy != null) {
            DatabaseField varCcyField = new DatabaseField("IDCDEALINGPRICEELEMENT.varCrncId");
            row.put(varCcyField, new BigDecimal(varCcy.getObjectId()));
        }
    }
}
