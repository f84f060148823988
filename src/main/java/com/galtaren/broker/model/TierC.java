/*
 * Holds one tier's settings under a Configuration: optional bid and offer limits, minimum and
 * maximum spreads with enable flags and biases, and fixed spreads per side, both plain and post.
 * The owning Configuration sits in an EclipseLink value holder, filled through setOwner or
 * setConfiguration, and both the spread bias and the one-way side spreads read it when present.
 * Tiers order by sort order and compare equal on their spread and limit attributes alone.
 * persistableCopy gives a clone that is detached from the configuration.
 */
package com.galtaren.broker.model;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class TierC extends EntityC implements Tier
{

	/**
	 * Starts as an empty holder, so getConfiguration returns null until a configuration is set or
	 * loaded into it.
	 */
	private ValueHolderInterface configuration = new ValueHolder();
	private int sortOrder = 0;
	/**
	 * Limits are boxed and may stay null; equality handles null limits through isEqual.
	 */
	private Double bidLimit = null;
	private Double offerLimit = null;
	private double spreadMinimum = 0.0;	
	private double spreadMaximum;			
	/**
	 * The minimum check starts enabled and the maximum check starts disabled, with spreadMinimum
	 * starting at 0.0.
	 */
	private boolean isSpreadMinimumEnabled = true;
	private boolean isSpreadMaximumEnabled = false;
	/**
	 * Biases are kept as int ids and turned back into SpreadBias by their getters, so a stored id
	 * with no matching bias is logged and read as null.
	 */
	private int spreadBias = SpreadBias.Bid.getId();
	private int maxSpreadBias = SpreadBias.Bid.getId();
    private double spreadFixedBid;
    private double spreadFixedOffer;
    private double spreadFixedPostBid;
    private double spreadFixedPostOffer;
    
	@Override
	public Configuration getConfiguration() {
		return (Configuration) configuration.getValue();
	}

	@Override
	public void setConfiguration(Configuration configuration)	{
		this.configuration.setValue(configuration);
	}
	
	@Override
	public void setOwner(Entity owner)	{
		// The superclass still records any owner, but only a Configuration also reaches the holder
		// that getOwner reads.
		super.setOwner(owner);

		if (owner instanceof Configuration) {
			setConfiguration((Configuration) owner);
		}
	}

	@Override
	public Entity getOwner() {
		// Answers from the configuration holder, so an owner that is not a Configuration is not
		// returned here.
		return getConfiguration();
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int compareTo(Tier anotherTier) {
		
		// Example: sort orders 3 and 5 give -2, so this tier sorts first; with equal orders the
		// hash code difference breaks the tie, so distinct tiers with the same order usually get a
		// nonzero result.
		if (this.getSortOrder() == anotherTier.getSortOrder())
			return this.hashCode() - anotherTier.hashCode();
		else
			return this.getSortOrder() - anotherTier.getSortOrder(); 
	}

	@Override
	public Double getBidLimit() {
		return bidLimit;
	}

	@Override
	public void setBidLimit(Double limit) {
		bidLimit = limit;
	}

	@Override
	public Double getOfferLimit() {
		return offerLimit;
	}

	@Override
	public void setOfferLimit(Double limit) {
		offerLimit = limit;
	}

	@Override
   	public double getSpreadMinimum() {
		return spreadMinimum; 
	}
	
	@Override
	public void setSpreadMinimum(double spread) {
		spreadMinimum = spread;
	}

	@Override
	public double getSpreadMaximum() {
		return spreadMaximum; 
	}
	
	@Override
	public void setSpreadMaximum(double spreadMaximum) {
		this.spreadMaximum = spreadMaximum;
	}
	@Override
	public double getSpreadFixedBid() {
		return spreadFixedBid;
	}

	@Override
	public void setSpreadFixedBid(double spread) {
        spreadFixedBid = spread;
	}
    @Override
    public double getSpreadFixedOffer() {
        return spreadFixedOffer;
    }

    @Override
    public void setSpreadFixedOffer(double spread) {
        spreadFixedOffer = spread;
    }  
    
    @Override
    public double getSpreadFixedPostBid() { 
        return spreadFixedPostBid;
    }

    @Override
    public void setSpreadFixedPostBid(double spread) {
        spreadFixedPostBid = spread;
        }

    @Override
    public double getSpreadFixedPostOffer() {
        return spreadFixedPostOffer;
    }

    @Override
    public void setSpreadFixedPostOffer(double spread) {
        spreadFixedPostOffer = spread;
    }
	
    @Override
	public SpreadBias getSpreadBias() {
    	// When a configuration is present, its bias wins and the value stored by setSpreadBias is
    	// not consulted.
    	Configuration c = getConfiguration();
        if (c != null) {
            return c.getSpreadBias();
    }
		
		try {
			// Used only for a tier without a configuration; a stored id with no matching
			// SpreadBias lands in the catch, which logs it and returns null.
			return SpreadBias.valueOf(spreadBias);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder(100);
			sb.append(this).append(" unable to get spread bias ").append(spreadBias);
			log.error(sb.toString(), e);
			return null;  // TODO return default
		}
	}

	@Override
	public void setSpreadBias(SpreadBias spreadBias) {
		this.spreadBias = spreadBias.getId();
	}
	
	/**
	 * Get maximum spread bias.
	 * 
	 * @see com.galtaren.broker.model.Tier#getSpreadMaximumBias()
	 */
	@Override
	public SpreadBias getSpreadMaximumBias() {
		// Same result as getMaxSpreadBias; unlike getSpreadBias, neither accessor falls back to
		// the configuration.
		return getMaxSpreadBias();
	}
	
	/**
	 * Get maximum spread bias.
	 * 
	 * @see com.galtaren.broker.model.Tier#getMaxSpreadBias()
	 */
	@Override
	public SpreadBias getMaxSpreadBias() {
		try {
			return SpreadBias.valueOf(maxSpreadBias);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder(100);
			sb.append(this).append(" unable to get max spread bias ").append(maxSpreadBias);
			log.error(sb.toString(), e);
			return null;  // TODO return default
		}
	}
	
	/**
	 * Set maximum spread bias.
	 * 
	 * @see com.galtaren.broker.model.Tier#setMaxSpreadBias(com.galtaren.broker.model.SpreadBias)
	 */
	@Override
	public void setMaxSpreadBias(SpreadBias maxSpreadBias) {
		// Both maximum bias setters end in setSpreadMaximumBias, so they store the same field.
		setSpreadMaximumBias(maxSpreadBias);
	}
	
	/**
	 * Set maximum spread bias.
	 * 
	 * @see com.galtaren.broker.model.Tier#setSpreadMaximumBias(com.galtaren.broker.model.SpreadBias)
	 */
	@Override
	public void setSpreadMaximumBias(SpreadBias maxSpreadBias) {
		// Stores only the id; getMaxSpreadBias converts it back on each read.
		this.maxSpreadBias = maxSpreadBias.getId();
	}
	
	
	/** Print out for class */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(200);
		s.append(super.toString());
		s.append('{');
		s.append("sortOrder=").append(sortOrder);
		s.append(", bidLimit=").append(bidLimit);
		s.append(", offerLimit=").append(offerLimit);
		s.append(", spreadMinimum=").append(spreadMinimum);
		// Bias fields print as their stored int ids rather than enum names.
		s.append(", spreadBias=").append(spreadBias);
		s.append(", isSpreadMinimumEnabled=").append(isSpreadMinimumEnabled);
		s.append(", spreadMaximum=").append(spreadMaximum);
		s.append(", maxSpreadBias=").append(maxSpreadBias);
		s.append(", isSpreadMaximumEnabled=").append(isSpreadMaximumEnabled);
		s.append(", isSpreadFixedBid=").append(spreadFixedBid);
		s.append(", isSpreadFixedOffer=").append(spreadFixedOffer);
		s.append('}');		
		return s.toString();
	}

	/**
	 * test equality between two tiers using attributes other than
	 * id and configuration
	 * 
	 */
	public boolean equals(Tier tier){
		// Limits go through isEqual, so null bid or offer limits compare safely.
		return tier != null &&
				
				isEqual(getBidLimit(), tier.getBidLimit()) &&
				isEqual(getOfferLimit(), tier.getOfferLimit()) &&
				(isSpreadMinimumEnabled() == tier.isSpreadMinimumEnabled()) &&
				(getSpreadMinimum() == tier.getSpreadMinimum()) &&
				getSpreadBias().equals(tier.getSpreadBias()) &&
				(isSpreadMaximumEnabled() == tier.isSpreadMaximumEnabled()) &&
				getMaxSpreadBias().equals(tier.getMaxSpreadBias()) &&
				(getSpreadMaximum() == tier.getSpreadMaximum()) &&
				(getSpreadFixedBid() == tier.getSpreadFixedBid()) &&
				(getSpreadFixedOffer() == tier.getSpreadFixedOffer()) &&
				(getSpreadFixedPostBid() == tier.getSpreadFixedPostBid()) &&
				(getSpreadFixedPostOffer() == tier.getSpreadFixedPostOffer());

	}

	/**
	 * 
	 * Use "instanceof" to ensure type compatibility
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Accepts any Tier implementation, not just TierC; sort order and configuration take no
		// part in the comparison.
		if (!(obj instanceof Tier)) {
			return false;
		}
		Tier other = (Tier) obj;
		// As in the Tier overload, limits go through isEqual so null limits compare safely;
		// biases are still dereferenced, so a null bias throws.
		boolean isEqual = (isSpreadMinimumEnabled() == other.isSpreadMinimumEnabled()) &&
				(getSpreadMinimum() == other.getSpreadMinimum()) &&
				getSpreadBias().equals(other.getSpreadBias()) &&
				(isSpreadMaximumEnabled() == other.isSpreadMaximumEnabled()) &&
				getMaxSpreadBias().equals(other.getMaxSpreadBias()) &&
				(getSpreadMaximum() == other.getSpreadMaximum()) &&
				(getSpreadFixedBid() == other.getSpreadFixedBid()) &&
	            (getSpreadFixedOffer() == other.getSpreadFixedOffer()) &&
	            (getSpreadFixedPostBid() == other.getSpreadFixedPostBid()) &&
	            (getSpreadFixedPostOffer() == other.getSpreadFixedPostOffer()) &&
				isEqual(getBidLimit(),other.getBidLimit()) &&
				isEqual(getOfferLimit(),other.getOfferLimit());
		return isEqual;
	}
	
	/**
	 * value1 and value2 can be negative
	 * returns true if both are null
	 * 
	 * @param value1
	 * @param Value2
	 * @return true if both are null or hold the same value
	 */
	private boolean isEqual(Double value1, Double Value2){
		//TODO - consider use of floor of x -y
		boolean isEquals; 
		if( value1 == null && Value2 ==null ){
			isEquals = true;
		}else if(value1 == null || Value2 ==null ){
			isEquals = false;
		}else {
			// Compares primitive values, so 1.5 against 1.5 is true, -0.0 against 0.0 is true, and
			// NaN never equals anything, itself included.
			isEquals = value1.doubleValue() == Value2.doubleValue();
		}
		
		return isEquals;
		
	}

	@Override
	public boolean isSpreadMinimumEnabled() {
		return isSpreadMinimumEnabled;
	}

	@Override
	public boolean setSpreadMinimumEnabled(boolean enabled) {
		isSpreadMinimumEnabled = enabled;
		// Echoes the value it was given back to the caller.
		return enabled;
	}

	@Override
	public boolean isSpreadMaximumEnabled() {
		return isSpreadMaximumEnabled;
	}

	@Override
	public boolean setSpreadMaximumEnabled(boolean enabled) {
		isSpreadMaximumEnabled = enabled;
		return enabled;
	}


	@Override
	public double getSpreadFixedSide(boolean isBid) {
	    // isBid true picks the fixed bid spread, false picks the fixed offer spread.
	    return isBid ? getSpreadFixedBid() : getSpreadFixedOffer();
	}

	@Override
	public double getSpreadFixedPostSide(boolean isBid) {
	    return isBid ? getSpreadFixedPostBid() : getSpreadFixedPostOffer();
	}

	@Override
	public SpreadSimple getSpreadSimple(boolean isPre) {
		// isPre true hands back this tier itself; false wraps it in a new TenorPostSpreadProxyC on
		// each call.
		return isPre ? (SpreadSimple)this : new TenorPostSpreadProxyC(this);
	}
	
	 @Override
	 public double getSideSpreadForIsOneWay(boolean isBid, boolean isOneWayRequest) {
	        Spread espSpread;
	        // Requires a configuration to be set. A missing or DISABLED ESP spread gives 0.0;
	        // otherwise the result depends only on isBid, through getSpreadFixedSide.
	        if ((espSpread = getConfiguration().getESPSpread()) == null
	                || espSpread.getType() == SpreadType.DISABLED) {
	            return 0.0;
	        }
	        return getSpreadFixedSide(isBid);
	    }

	@Override
	public double getSidePostSpreadForIsOneWay(boolean isBid, boolean isOneWayRequest) {
		Spread espSpread;
		// Same gate as getSideSpreadForIsOneWay, but an active ESP spread returns the fixed post
		// spread for the side.
		if ((espSpread = getConfiguration().getESPSpread()) == null
				|| espSpread.getType() == SpreadType.DISABLED){
			return 0.0;
		}
		return getSpreadFixedPostSide(isBid);
	}

	@Override
	public TierC persistableCopy() throws CloneNotSupportedException
	{
		// Have a shallow copy created by parental class copying own attributes
		TierC copy = (TierC) super.clone();
		
		// Fix object references
		copy.configuration = new ValueHolder();
        
        // Reset transient fields in copy to recover if needed and then return
        copy.resetTransients();
        // super.clone() copies fields shallowly, so without the new holder the copy would share
        // the original's configuration holder, and setting the copy's configuration would also
        // change the original's.
        return copy;
	}
	/**
	 * Normalise the tier with configurations reference in case of copy operation 
	 */
	@Override
	public void initTransients()
	{
		super.initTransients();
		// Reads the holder once at initialisation so the configuration is in place before spread
		// lookups need it.
		getConfiguration(); // resolve reference
	}

	
}
