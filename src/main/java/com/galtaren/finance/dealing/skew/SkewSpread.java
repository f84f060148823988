/*
 * Declares the contract for a persisted skew spread record that ties an owner entity, an
 * organization and a skew strategy to a currency pair and a rate convention. It also carries an
 * enabled flag, an integer spread classification, a spread value and a one-line text summary. The
 * currency pair can be set whole, or through its base and variable currencies.
 */
package com.galtaren.finance.dealing.skew;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;

/**
 * Interface to represent the Skew spread data
 *
 */
public interface SkewSpread extends Entity {

    /**
     * These classification codes are plain ints, not an enum, so nothing limits setSpreadClsf to
     * them; SkewSpreadC starts spreadClsf at 0, the value of PIPS.
     */
    public static final int PIPS = 0;
    public static final int BPS  = 1;
    public static final int ABS  = 2;

    public void setOwner(Entity anOrganization);

    public Entity getOwner();

    public Organization getOrganization();

    public void setOrganization(Organization anOrganization);

    public SkewStrategy getSkewStrategy();

    public void setSkewStrategy(SkewStrategy aStrategy);

    public CurrencyPair getCurrencyPair();

    public void setCurrencyPair(CurrencyPair aCurrPair);

    public FXRateConvention getRateConvention();

    public void setRateConvention(FXRateConvention aConvention);

    public Currency getBaseCurrency();

    public void setBaseCurrency(Currency aBaseCurrency);

    public Currency getVariableCurrency();

    public void setVariableCurrency(Currency aVarCurrency);

    public boolean isEnabled();

    public void setEnabled(boolean enabled);

    public int getSpreadClsf();

    public void setSpreadClsf(int aSpreadType);

    public double getSpreadValue();

    public void setSpreadValue(double aSpread);

    public String getToString();
}
