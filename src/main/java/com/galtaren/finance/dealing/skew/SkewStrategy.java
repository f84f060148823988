/*
 * Declares the contract for a named, persisted skew strategy, which SkewSpread points to. It
 * carries an owner entity, an amount threshold, an expiry time held as a long, an enabled flag and
 * a one-line text summary.
 */
package com.galtaren.finance.dealing.skew;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;

/**
 * Interface to represent the Skew strategy configuration
 *
 */
public interface SkewStrategy extends NamedEntity {

    public void setOwner(Entity anOrg);

    public Entity getOwner();

    public double getAmountThreshold();

    public void setAmountThreshold(double anAmtThreshold);

    public long getExpiryTime();

    public void setExpiryTime(long anExpiryTime);

    public boolean isEnabled();

    public void setEnabled(boolean enabled);

    public String getToString();
}
