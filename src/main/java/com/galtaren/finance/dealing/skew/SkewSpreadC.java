/*
 * Implements SkewSpread as a persistent entity whose related objects sit in EclipseLink
 * ValueHolders, so each link is read and written through a holder. The currency pair is not stored
 * itself: it is a transient cache built from the base and variable currency holders. Setting a
 * whole pair writes both currencies, and setting either currency alone clears the cache so the
 * next getCurrencyPair call rebuilds it. The owner is recorded both in the EntityC superclass and
 * in a local holder. Flags and numbers are plain fields with no checks.
 */
package com.galtaren.finance.dealing.skew;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.user.Organization;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class SkewSpreadC extends EntityC implements SkewSpread {

    /**
     * Defaults to false, so a new spread is disabled until setEnabled(true) is called.
     */
    boolean                enabled;

    /**
     * Starts at 0, which equals SkewSpread.PIPS.
     */
    int                    spreadClsf     = 0;
    double                 spreadValue;

    /**
     * Each link is an EclipseLink indirection holder; the constructor puts an empty ValueHolder in
     * every one, so the getters return null instead of failing before anything is set.
     */
    private ValueHolderInterface owner            = null;
    private ValueHolderInterface organization     = null;
    private ValueHolderInterface skewStrategy     = null;
    /**
     * Transient, so it is never persisted; after loading it is null and is rebuilt from
     * baseCurrency and variableCurrency on first use.
     */
    private transient CurrencyPair         currencyPair       = null;
    private ValueHolderInterface baseCurrency     = null;
    private ValueHolderInterface variableCurrency = null;
    private ValueHolderInterface rateConvention   = null;

    public SkewSpreadC() {
        owner = new ValueHolder();
        organization = new ValueHolder();
        skewStrategy = new ValueHolder();
        currencyPair = null;
        rateConvention = new ValueHolder();
        baseCurrency = new ValueHolder();
        variableCurrency = new ValueHolder();
    }

    /**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#setOwner(com.galtaren.persistence.Entity)
	 * @param anOrg
	 */
	public void setOwner(Entity anOrg){
        // Sets the owner in the superclass as well as in the local holder, which getOwner reads.
        super.setOwner(anOrg);
        owner.setValue(anOrg);
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#getOwner()
	 * @return
	 */
    public Entity getOwner(){
        return (Entity)owner.getValue();
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#getOrganization()
	 * @return
	 */
    public Organization getOrganization() {
        return (Organization)organization.getValue();
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#setOrganization(com.galtaren.user.Organization)
	 * @param org1
	 */
    public void setOrganization(Organization org1) {
        organization.setValue(org1);
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#getSkewStrategy()
	 * @return
	 */
    public SkewStrategy getSkewStrategy() {
        return (SkewStrategy)skewStrategy.getValue();
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#setSkewStrategy(com.galtaren.finance.dealing.skew.SkewStrategy)
	 * @param aStrategy
	 */
    public void setSkewStrategy(SkewStrategy aStrategy) {
        skewStrategy.setValue(aStrategy);
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#getCurrencyPair()
	 * @return
	 */
    public CurrencyPair getCurrencyPair(){
         // Builds the pair lazily and caches it. For example, with base EUR and variable USD set,
         // the first call asks CurrencyFactory for the pair and keeps it, and later calls return
         // the cached object. If either currency is null, the method returns null and caches
         // nothing, so a later call tries again.
         if (currencyPair == null){
            if (getBaseCurrency() != null && getVariableCurrency() != null)
                currencyPair = CurrencyFactory.getCurrencyPair(getBaseCurrency(), getVariableCurrency());
         }
         return currencyPair;
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#setCurrencyPair(com.galtaren.finance.currency.CurrencyPair)
	 * @param currencyPair
	 */
    public void setCurrencyPair(CurrencyPair currencyPair) {
        // Stores the pair and copies both of its currencies into the persisted holders, so the
        // pair survives a reload; a null pair clears both currencies.
        this.currencyPair = currencyPair;
        baseCurrency.setValue(currencyPair != null ? currencyPair.getBaseCurrency() : null);
        variableCurrency.setValue(currencyPair != null ? currencyPair.getVariableCurrency() : null);
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#getRateConvention()
	 * @return
	 */
    public FXRateConvention getRateConvention() {
        return (FXRateConvention)rateConvention.getValue();
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#setRateConvention(com.galtaren.finance.fx.FXRateConvention)
	 * @param rateConvention1
	 */
    public void setRateConvention(FXRateConvention rateConvention1) {
        rateConvention.setValue(rateConvention1);
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#getBaseCurrency()
	 * @return
	 */
    public Currency getBaseCurrency() {
        return (Currency)baseCurrency.getValue();
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#setBaseCurrency(com.galtaren.finance.currency.Currency)
	 * @param currency1
	 */
    public void setBaseCurrency(Currency currency1) {
        baseCurrency.setValue(currency1);
        // Drops the cached pair so getCurrencyPair rebuilds it from the new base currency.
        currencyPair = null;
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#getVariableCurrency()
	 * @return
	 */
    public Currency getVariableCurrency() {
        return (Currency)variableCurrency.getValue();
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#setVariableCurrency(com.galtaren.finance.currency.Currency)
	 * @param var
	 */
    public void setVariableCurrency(Currency var) {
        variableCurrency.setValue(var);
        // Drops the cached pair for the same reason as setBaseCurrency.
        currencyPair = null;
    }

	/**
	 *
	 * @return true if the spread is enabled
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#isEnabled()
	 */
    public boolean isEnabled() {
        return enabled;
    }

	/**
	 *
	 * @param enabled true if the spread is to be enabled
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#setEnabled(boolean)
	 */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#getSpreadClsf()
	 * @return
	 */
    public int getSpreadClsf() {
        return spreadClsf;
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#setSpreadClsf(int aSpreadType)
	 * @param spreadClsf type of the spread
	 */
    public void setSpreadClsf(int spreadClsf) {
        this.spreadClsf = spreadClsf;
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#getSpreadValue()
	 * @return Spread value to be used for skewing
	 */
    public double getSpreadValue() {
        return spreadValue;
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#setSpreadValue(double aSpread)
	 * @param spreadValue
	 */
    public void setSpreadValue(double spreadValue) {
        this.spreadValue = spreadValue;
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewSpread#getToString()
	 * @return String string format of the spread
	 */
    public String getToString(){
        // For enabled true, value 1.5 and classification 0, this gives
        // "Enabled=true,spread=1.5,spread type=0". The currencies, strategy and owner are not
        // included.
        StringBuilder sb = new StringBuilder(100);
        sb.append("Enabled=").append(isEnabled());
        sb.append(",spread=").append(getSpreadValue());
        sb.append(",spread type=").append(getSpreadClsf());
        return sb.toString();
    }
}
