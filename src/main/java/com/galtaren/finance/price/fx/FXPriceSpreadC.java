/*
 * Binds a price spread to FXPriceC and, before each insert or update, writes the FX price's base
 * and variable currency ids into the row being persisted. Each hook runs the superclass hook
 * first, then copies the currencies. A failure in that copy is logged and swallowed, so the write
 * goes ahead.
 */
package com.galtaren.finance.price.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.price.spread.PriceSpreadC;

import java.math.BigDecimal;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.sessions.Record;

public class FXPriceSpreadC extends PriceSpreadC
{
  protected Price newPrice()
  {
    return new FXPriceC();
  }
  public void resetTransients() {
    super.resetTransients();
    FXPrice fxPrc = (FXPrice)getPrice();
    if (fxPrc != null)
      fxPrc.resetTransients();
  }

  public void aboutToInsert(DescriptorEvent event)
  {
    super.aboutToInsert(event);
    try {
      updateFXPriceCurrencies(event);
    } catch (Exception e) {
      this.log.error("FXPriceSpreadC.aboutToInsert.ERROR : error when setting FXPrice currencies on " + this, e);
    }
  }

  public void aboutToUpdate(DescriptorEvent event)
  {
    super.aboutToUpdate(event);
    try {
      updateFXPriceCurrencies(event);
    } catch (Exception e) {
      this.log.error("FXPriceSpreadC.aboutToUpdate.ERROR : error when setting FXPrice currencies on " + this, e);
    }
  }

  private void updateFXPriceCurrencies(DescriptorEvent event) {
    FXPrice fxPrice = (FXPrice)getPrice();
    if (fxPrice != null) {
      // Storing the derived currencies pins them in the holders, so later reads no longer depend
      // on which rates are set.
      fxPrice.setBaseCurrency(fxPrice.getBaseCurrency());
      fxPrice.setVariableCurrency(fxPrice.getVariableCurrency());
      Currency baseCcy = fxPrice.getBaseCurrency();
      Currency varCcy = fxPrice.getVariableCurrency();
      Record row = event.getRecord();
      if (baseCcy != null) {
        // Currency object ids go into the row as BigDecimal column values; a null currency leaves
        // its column out of the row.
        DatabaseField baseCcyField = new DatabaseField("IDCPRCSPREAD.baseCrncId");
        row.put(baseCcyField, new BigDecimal(baseCcy.getObjectId()));
      }
      if (varCcy != null) {
        DatabaseField varCcyField = new DatabaseField("IDCPRCSPREAD.varCrncId");
        row.put(varCcyField, new BigDecimal(varCcy.getObjectId()));
      }
    }
  }
}
