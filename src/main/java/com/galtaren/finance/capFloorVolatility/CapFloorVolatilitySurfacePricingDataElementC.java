package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.pricing.PricingDataElement;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfacePricingDataElementC;
import com.galtaren.time.DatePeriod;

import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation class for the Pricing service Data element for Cap/floor Volatility Surfaces
 */
public class CapFloorVolatilitySurfacePricingDataElementC extends ImpliedVolatilitySurfacePricingDataElementC implements CapFloorVolatilitySurfacePricingDataElement {

    /** The CapFloor type of the option used for mask. */
    protected ValueHolderInterface maskCapFloorType;

    /** The index classification used for mask.*/
    protected ValueHolderInterface maskIndexClsf;

    /** The CapFloor Type of the option used for requirement. */
    protected ValueHolderInterface reqCapFloorType;

    /** The index classification used for requirement.*/
    protected ValueHolderInterface reqIndexClsf;

    /** The index Term classification used for mask.*/
    protected DatePeriod maskIndexTerm;

    /** The index Term classification used for requirement.*/
    protected DatePeriod reqIndexTerm;

    /** The marketDataElement mask. */    
    protected transient CapFloorVolatilityMarketDataElementMask CapFloorVolMask = CapFloorVolatilityFactory.newCapFloorVolatilityMarketDataElementMask();

    /**
     * Constructor for CapFloorVolatilitySurfacePricingDataElementC.
     */
    public CapFloorVolatilitySurfacePricingDataElementC() {
        super();
        // Each reference attribute gets its own empty ValueHolder here, so the getters and setters
        // never dereference a null holder before a value is set or read in.
        maskCapFloorType = new ValueHolder();
        maskIndexClsf = new ValueHolder();
        reqCapFloorType = new ValueHolder();
        reqIndexClsf = new ValueHolder();
    }

    /**
    * Set all attributes from the other pde on this object.
    *
    * @param pde The pricing data element to use to populate this object with.
    */
    @Override
    protected void copyAttributesFrom(PricingDataElement pde) {
        // The superclass copies its attributes first, so the six settings below are layered on top
        // of the inherited state.
        super.copyAttributesFrom(pde);

        // The cast throws ClassCastException if the source is not a
        // CapFloorVolatilitySurfacePricingDataElement, so only cap/floor elements can be copied
        // from.
        CapFloorVolatilitySurfacePricingDataElement that = (CapFloorVolatilitySurfacePricingDataElement) pde;
        // Only the held values are copied, not the ValueHolder objects, so the copy and the source
        // never share a holder.
        this.setRequirementInterestRateIndexClassification(that.getRequirementInterestRateIndexClassification());
        this.setMaskInterestRateIndexClassification(that.getMaskInterestRateIndexClassification());
        this.setMaskIndexTerm(that.getMaskIndexTerm());
        this.setRequirementIndexTerm(that.getRequirementIndexTerm());
        this.setMaskCapFloorType(that.getMaskCapFloorType());
        this.setRequirementCapFloorType(that.getRequirementCapFloorType());
    }
    
    /**
    * Create and populate a new object with the attributes of this object.
    *
    * @return The copy of this object.
    */
    public PricingDataElement deepCopy() {
        // A fresh instance is built so it starts with its own holders and its own mask before the
        // attributes are copied in.
        CapFloorVolatilitySurfacePricingDataElementC newPde = new CapFloorVolatilitySurfacePricingDataElementC();

        newPde.copyAttributesFrom(this);
        return newPde;
    }
    
    /**
    * Getter for capFloor Volatility MarketDataElementMask
    */
    protected CapFloorVolatilityMarketDataElementMask getCapFloorVolatilityMarketDataElementMask() {
        return CapFloorVolMask;
    }

    /**
     * Fields for finding duplicate PDEs.
     */
    public List fieldsToCompareForIsSameAs() {
        // Duplicate detection uses the mask side only: index classification, index term and
        // cap/floor type are added to the inherited fields.
        List list = super.fieldsToCompareForIsSameAs();
        list.add(this.getMaskInterestRateIndexClassification());
        list.add(this.getMaskIndexTerm());
        list.add(this.getMaskCapFloorType());
 
        return list;
    }

    /**
     * Fields for finding matching PDEs.
     */
    public List fieldsToCompareForMatch() {
        // Matching uses the requirement side, which mirrors the mask fields compared in
        // fieldsToCompareForIsSameAs.
        List list = super.fieldsToCompareForMatch();
        list.add(this.getRequirementInterestRateIndexClassification());
        list.add(this.getRequirementIndexTerm());
        list.add(this.getRequirementCapFloorType());        

        return list;
    }


    /**
     * Get market data element mask for cap floor vol surface.
     */
    public MarketDataElementMask getMarketDataElementMask() {
        // The mask is reused and refilled on every call, so callers share one mutable mask object
        // per element.
        getCapFloorVolatilityMarketDataElementMask().setMarketDataElementInterface(CapFloorVolatilitySurface.class);
       	
        try {
            // A failure while reading the classification is logged and swallowed, so the mask is
            // still filled and returned with the classification it had before.
            MarketDataElementClassification clsfn = this.getMarketDataElementClassification();                      
            getCapFloorVolatilityMarketDataElementMask().setMarketDataElementClassification(clsfn);
        } catch (Exception e) {
            log.error("Error getting market data element mask", e);
        }
        // This must run after the classification step so currency, index classification, term and
        // cap/floor type reflect the current mask attributes.
        setupMarketDataElementMask();
        return CapFloorVolMask;

    }

    /**
    * Getter for the currency of the mask.
    * @return the currency to use for mask.
    */
    public Currency getMaskCurrency() {
        // The mask instrument is assumed to be a Currency; any other instrument type makes this
        // cast throw ClassCastException.
        return (Currency) this.getMaskInstrument();
    }
    
    /**
     * Getter for the currency of the requirement.
     * @return the currency to use for requirement.
     */
    public Currency getRequirementCurrency() {
        return (Currency) this.getRequirementInstrument(); 
    }

    /**
     * Is this pricing data element the same as another one?
     * @param anObject is the object to compare to
     * @return true if both are the same
     */
    public boolean isSameAs(Object anObject) {
        CapFloorVolatilitySurfacePricingDataElement other = null;

        try {
            // An object of any other type yields false instead of an exception; null casts without
            // error and is passed on to the superclass check.
            other = (CapFloorVolatilitySurfacePricingDataElement) anObject;
        } catch (ClassCastException e) {
            return false;
        }

        return (super.isSameAs(other));
    }

    /**
     * Does this pricing data element match a requirement?
     * @param anObject Requirement to match
     * @return true - yes/false - no
     * @see com.galtaren.finance.pricing.PricingDataElement#matches(Object)
     */
    public boolean matches(Object anObject) {

        CapFloorVolatilitySurfacePricingDataElement other = null;

        try {
            other = (CapFloorVolatilitySurfacePricingDataElement) anObject;
        } catch (ClassCastException e) {
            return false;
        }

        // The result is exactly super.matches; only the type check is added here.
        if (super.matches(other)) {
            return true;
        }
        return false;
    }

    /**
    * Setter for the CapFloorVolatilityMarketDataElementMask
    */
    protected void setCapFloorVolatilityMarketDataElementMask(CapFloorVolatilityMarketDataElementMask aMask) {
        this.CapFloorVolMask = aMask;
    }

    /**
    * Setter for the currency of the mask.
    * @param anCurrency is the currency to use for the mask
    */
    public void setMaskCurrency(Currency anCurrency) {
        this.setMaskInstrument(anCurrency);
    }

    /**
    * Setter for the currency of the requirement.
    * @param anCurrency is the currency to use for the requirement
    */
    public void setRequirementCurrency(Currency anCurrency) {
        this.setRequirementInstrument(anCurrency);
    }

    /**
    * Set the values of the MarketDataElementMask.
     */
    protected void setupMarketDataElementMask() {
        // Copies the mask-side attributes onto the shared mask; any of them may be null when not
        // set.
        CapFloorVolatilityMarketDataElementMask tempMask = getCapFloorVolatilityMarketDataElementMask();
        tempMask.setCurrency(this.getMaskCurrency());
        tempMask.setInterestRateIndexClassification(this.getMaskInterestRateIndexClassification());
        tempMask.setTerm(this.getMaskIndexTerm());
        tempMask.setCapFloorType(this.getMaskCapFloorType());     
    }

    /**
     * Get the interest rate index classification of the requirement.
     * @return an interest rate index classification for doing the lookup.
     */
    public InterestRateIndexClassification getRequirementInterestRateIndexClassification() {
        return (InterestRateIndexClassification) reqIndexClsf.getValue();
    }

    /**
     * Set the interest rate index classification for requirement.
     */
    public void setRequirementInterestRateIndexClassification(InterestRateIndexClassification indexClsf) {
        reqIndexClsf.setValue(indexClsf);
    }

    /**
     * Get the index term of the requirement.
     * @return a DatePeriod
     */
    public DatePeriod getRequirementIndexTerm() {
       return this.reqIndexTerm;
    }
	
    /**
     * Set the requirement IndexTerm.
     */
    public void setRequirementIndexTerm(DatePeriod aPeriod) {
		this.reqIndexTerm = aPeriod;
    }
    
    /**
     * Set the CapFloorType for requirement.
     */
    public void setRequirementCapFloorType(InterestRateOptionCalculator aCapFloorType) {
        reqCapFloorType.setValue(aCapFloorType);
    }

    /**
     * Get the requirement cap/floor type
     * @return  an InterestRateOptionCalculator representing whether it is Cap or Floor type.
     */
    public InterestRateOptionCalculator getRequirementCapFloorType() {
        return (InterestRateOptionCalculator) reqCapFloorType.getValue();
    }

    /**
     * Get the interest rate index classification of the mask.
     * @return an interest rate index classification for doing the lookup.
     */
    public InterestRateIndexClassification getMaskInterestRateIndexClassification() {
        return (InterestRateIndexClassification) maskIndexClsf.getValue();
    }

    /**
     * Set the interest rate index classification for mask.
     */
    public void setMaskInterestRateIndexClassification(InterestRateIndexClassification indexClsf) {
        maskIndexClsf.setValue(indexClsf);
    }

    /**
     * Get the index term of the mask.
     * @return a DatePeriod
     */
    public DatePeriod getMaskIndexTerm() {
       return this.maskIndexTerm;
    }
	
    /**
     * Set the mask IndexTerm.
	 * Cascaded to MarketDataElementMask.
     */
    public void setMaskIndexTerm(DatePeriod aPeriod) {
		// The term is only stored here; it reaches the MarketDataElementMask on the next
		// setupMarketDataElementMask call.
		this.maskIndexTerm = aPeriod;
    }
    
    /**
     * Set the CapFloorType for Mask.
     */
    public void setMaskCapFloorType(InterestRateOptionCalculator aCapFloorType) {
        maskCapFloorType.setValue(aCapFloorType);
    }


    /**
     * Get the CapFloorType for Mask.
     * @return  an InterestRateOptionCalculator representing whether it is Cap or Floor type.
     */
    public InterestRateOptionCalculator getMaskCapFloorType() {
        return (InterestRateOptionCalculator) maskCapFloorType.getValue();
    }

}
