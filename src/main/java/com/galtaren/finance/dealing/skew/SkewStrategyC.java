package com.galtaren.finance.dealing.skew;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The owner is held in a value holder for lazy loading; the other fields are plain values that
 * start as zero or false.
 */
public class SkewStrategyC extends NamedEntityC implements SkewStrategy {

    boolean                enabled;
    double                 amountThreshold;
    long                   expiryTime;
    ValueHolderInterface   owner = new ValueHolder();


	/**
	 * @see com.galtaren.finance.dealing.skew.SkewStrategy#setOwner(com.galtaren.persistence.Entity)
	 * @param aEntity
	 */
	public void setOwner(Entity aEntity){
            // Sets the inherited owner and the local holder together so getOwner agrees with the
            // superclass.
            super.setOwner(aEntity);
            owner.setValue(aEntity);
     }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewStrategy#getOwner()
	 * @return
	 */
    public Entity getOwner(){
        return (Entity)owner.getValue();
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewStrategy#getAmountThreshold() return AmountThreshold
	 * @return the Amount Threshold value
	 */
    public double getAmountThreshold() {
        return amountThreshold;
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewStrategy#setAmountThreshold(double anAmtThreshold) param anAmtThreshold
	 * @param amountThreshold value to be set as the Amount Threshold value
	 */
    public void setAmountThreshold(double amountThreshold) {
        this.amountThreshold = amountThreshold;
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewStrategy#getExpiryTime() return expiryTime
	 * @return the expiry time of strategy
	 */
    public long getExpiryTime() {
        return expiryTime;
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewStrategy#setExpiryTime(long anExpiryTime) param anExpiryTime
	 * @param expiryTime value to be set as the expiry time of the strategy
	 */
    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    /**
	 *
	 * @return true if the strategy is enabled
	 * @see com.galtaren.finance.dealing.skew.SkewStrategy#isEnabled()
	 */
    public boolean isEnabled() {
        return enabled;
    }

	/**
	 *
	 * @param enabled true if the strategy is to be enabled
	 * @see com.galtaren.finance.dealing.skew.SkewStrategy#setEnabled(boolean)
	 */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

	/**
	 * @see com.galtaren.finance.dealing.skew.SkewStrategy#getToString()
	 * @return String string format of the strategy
	 */
    public String getToString(){
        // Reads only the plain fields, so building the string never loads the owner.
        StringBuilder sb = new StringBuilder(100);
        sb.append("enabled=").append(isEnabled());
        sb.append(",amount Threshold=").append(getAmountThreshold());
        sb.append(",expiry Time=").append(getExpiryTime());
        return sb.toString();
    }
}
