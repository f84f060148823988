/*
 * Carries a zero curve pricing data element: a purpose code plus four references kept in
 * EclipseLink value holders. The mask instrument and the mask rate index classification are
 * mirrored into a transient ZeroCurveMarketDataElementMask, which getMarketDataElementMask
 * refreshes and returns. matches compares only the purpose and the single requirement that purpose
 * uses. isSameAs compares the purpose, both requirements and both masks. deepCopy builds a new
 * instance and fills it through copyAttributesFrom.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.pricing.PricingDataElement;
import com.galtaren.finance.pricing.PricingMarketDataElementC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ZeroCurvePricingDataElementC extends PricingMarketDataElementC
		implements ZeroCurvePricingDataElement {
	/**
	 * In matches, DISCOUNT compares the requirement instrument and FORECAST compares the
	 * requirement rate index. Any other purpose makes matches return false.
	 */
	public static final int DISCOUNT = 1;
	public static final int FORECAST = 2;

	/**
	 * The getters unwrap these holders with getValue. The set*Holder methods swap in a different
	 * holder object, while the plain setters write into whichever holder is current.
	 */
	private ValueHolderInterface requirementInstrument = new ValueHolder();
	private ValueHolderInterface requirementRateIndex = new ValueHolder();
	private ValueHolderInterface maskInstrument = new ValueHolder();
	private ValueHolderInterface maskRateIndexClassification = new ValueHolder();
	protected int purpose;
	/**
	 * This field is transient and built per instance by the factory. The mask setters and
	 * setupMarketDataElementMask keep it in step with the mask fields.
	 */
	protected transient ZeroCurveMarketDataElementMask zcMask = ZeroCurveFactory
			.newZeroCurveMarketDataElementMask();

	public ZeroCurvePricingDataElementC() {
		super();
	}

	protected void copyAttributesFrom(PricingDataElement pde) {
		super.copyAttributesFrom(pde);
		// A pde that is not a ZeroCurvePricingDataElement makes this cast throw
		// ClassCastException. The values go through the setters, so they land in the copy's own
		// holders and its zcMask too.
		ZeroCurvePricingDataElement zeroCurvePDE = (ZeroCurvePricingDataElement) pde;
		setRequirementInstrument(zeroCurvePDE.getRequirementInstrument());
		setRequirementRateIndex(zeroCurvePDE.getRequirementRateIndex());
		setMaskInstrument(zeroCurvePDE.getMaskInstrument());
		setMaskRateIndexClassification(zeroCurvePDE
				.getMaskRateIndexClassification());
		setPurpose(zeroCurvePDE.getPurpose());
	}

	/**
	 * Make a deep copy of the receiver, by making a new object of the same
	 * class, and initializing each attribute from the current attribute values.
	 * 
	 * @return PricingDataElement a copy of the receiver
	 */
	public PricingDataElement deepCopy() {
		ZeroCurvePricingDataElementC newPde = new ZeroCurvePricingDataElementC();
		newPde.copyAttributesFrom(this);
		return newPde;
	}

	/**
	 * @return com.galtaren.finance.marketData.MarketDataElementMask
	 */
	public MarketDataElementMask getMarketDataElementMask() {
		// This returns the same zcMask instance on every call, refreshed each time. If the
		// classification lookup throws, the error is logged and the mask keeps its previous
		// classification.
		getZeroCurveMarketDataElementMask().setMarketDataElementInterface(
				ZeroCurve.class);
		try {
			MarketDataElementClassification clsfn = getMarketDataElementClassification();
			getZeroCurveMarketDataElementMask()
					.setMarketDataElementClassification(clsfn);
		} catch (Exception e) {
			log.error("Error getting market data element mask", e);
		}
		// This re-syncs values that reached the holders through the set*Holder methods, which do
		// not update zcMask.
		setupMarketDataElementMask();
		return zcMask;
	}

	public Instrument getMaskInstrument() {
		return (Instrument) maskInstrument.getValue();
	}

	/**
	 * @return the maskInstrument
	 */
	public ValueHolderInterface getMaskInstrumentHolder() {
		return maskInstrument;
	}

	public InterestRateIndexClassification getMaskRateIndexClassification() {
		return (InterestRateIndexClassification) maskRateIndexClassification
				.getValue();
	}

	/**
	 * @return the maskRateIndexClassification
	 */
	public ValueHolderInterface getMaskRateIndexClassificationHolder() {
		return maskRateIndexClassification;
	}

	public int getPurpose() {
		return purpose;
	}

	public Instrument getRequirementInstrument() {
		return (Instrument) requirementInstrument.getValue();
	}

	/**
	 * @return the requirementInstrument
	 */
	public ValueHolderInterface getRequirementInstrumentHolder() {
		return requirementInstrument;
	}

	public InterestRateIndex getRequirementRateIndex() {
		return (InterestRateIndex) requirementRateIndex.getValue();
	}

	/**
	 * @return the requirementRateIndex
	 */
	public ValueHolderInterface getRequirementRateIndexHolder() {
		return requirementRateIndex;
	}

	protected ZeroCurveMarketDataElementMask getZeroCurveMarketDataElementMask() {
		return zcMask;
	}

	/**
	 * @param anElement
	 *            the element to compare with
	 * @return boolean true if purpose, requirements and masks all match
	 */
	protected boolean isSameAs(ZeroCurvePricingDataElement anElement) {
		// The cheap int comparison runs first. The first field that differs ends the check with
		// false.
		if (this.getPurpose() != anElement.getPurpose())
			return false;
		if (!fieldsMatch(anElement.getRequirementInstrument(),
				getRequirementInstrument()))
			return false;
		if (!fieldsMatch(anElement.getRequirementRateIndex(),
				getRequirementRateIndex()))
			return false;
		if (!fieldsMatch(anElement.getMaskInstrument(), getMaskInstrument()))
			return false;
		if (!fieldsMatch(anElement.getMaskRateIndexClassification(),
				getMaskRateIndexClassification()))
			return false;
		return true;
	}

	/**
	 * The argument is expected to be another ZeroCurvePricingDataElement
	 * 
	 * @return boolean Return true if this object is the same as anObject
	 * @param anObject
	 *            java.lang.Object
	 */
	public boolean isSameAs(Object anObject) {
		ZeroCurvePricingDataElement other = null;
		try {
			// An object of another type returns false here instead of throwing.
			other = (ZeroCurvePricingDataElement) anObject;
		} catch (ClassCastException e) {
			return false;
		}
		return isSameAs(other);
	}

	/**
	 * @param anElement
	 *            the element to compare with
	 * @return boolean true if the purpose and the requirement for that
	 *         purpose match
	 */
	protected boolean matches(ZeroCurvePricingDataElement anElement) {
		// The purposes must be equal before either requirement is looked at.
		if (getPurpose() != anElement.getPurpose())
			return false;
		// Example: two DISCOUNT elements with the same requirement instrument match even if their
		// rate indexes and masks differ. Two FORECAST elements compare only the requirement rate
		// index.
		switch (anElement.getPurpose()) {
		case DISCOUNT:
			if (fieldsMatch(getRequirementInstrument(),
					anElement.getRequirementInstrument())) {
				return true;
			}
			break;
		case FORECAST:
			if (fieldsMatch(getRequirementRateIndex(),
					anElement.getRequirementRateIndex())) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * The argument is expected to be another ZeroCurvePricingDataElement
	 * 
	 * @return boolean Return true if this object matches anObject
	 * @param anObject
	 *            java.lang.Object
	 */
	public boolean matches(Object anObject) {
		ZeroCurvePricingDataElement other = null;
		try {
			other = (ZeroCurvePricingDataElement) anObject;
		} catch (ClassCastException e) {
			return false;
		}
		return matches(other);
	}

	public void setMaskInstrument(Instrument maskInstrument) {
		// Mirroring the value into zcMask right away means the mask is current even before
		// getMarketDataElementMask runs.
		this.maskInstrument.setValue(maskInstrument);
		getZeroCurveMarketDataElementMask().setInstrument(maskInstrument);
	}

	/**
	 * @param maskInstrumentHolder
	 *            the maskInstrument to set
	 */
	public void setMaskInstrumentHolder(
			ValueHolderInterface maskInstrumentHolder) {
		// This swaps the holder without touching zcMask. The mask catches up on the next
		// getMarketDataElementMask call.
		this.maskInstrument = maskInstrumentHolder;
	}

	public void setMaskRateIndexClassification(
			InterestRateIndexClassification maskRateIndexClassification) {
		this.maskRateIndexClassification.setValue(maskRateIndexClassification);
		getZeroCurveMarketDataElementMask().setInterestRateIndexClassification(
				maskRateIndexClassification);
	}

	/**
	 * @param maskRateIndexClassificationHolder
	 *            the maskRateIndexClassification to set
	 */
	public void setMaskRateIndexClassificationHolder(
			ValueHolderInterface maskRateIndexClassificationHolder) {
		this.maskRateIndexClassification = maskRateIndexClassificationHolder;
	}

	public void setPurpose(int aPurpose) {
		purpose = aPurpose;
	}

	public void setRequirementInstrument(Instrument requirementInstrument) {
		// The requirement setters leave zcMask alone, because the mask is built only from the mask
		// fields.
		this.requirementInstrument.setValue(requirementInstrument);
	}

	/**
	 * @param requirementInstrumentHolder
	 *            the requirementInstrument to set
	 */
	public void setRequirementInstrumentHolder(
			ValueHolderInterface requirementInstrumentHolder) {
		this.requirementInstrument = requirementInstrumentHolder;
	}

	public void setRequirementRateIndex(InterestRateIndex requirementRateIndex) {
		this.requirementRateIndex.setValue(requirementRateIndex);
	}

	/**
	 * @param requirementRateIndexHolder
	 *            the requirementRateIndex to set
	 */
	public void setRequirementRateIndexHolder(
			ValueHolderInterface requirementRateIndexHolder) {
		this.requirementRateIndex = requirementRateIndexHolder;
	}

	protected void setupMarketDataElementMask() {
		// Reading through the getters unwraps whatever holder is current, including one installed
		// by a set*Holder method.
		getZeroCurveMarketDataElementMask().setInstrument(getMaskInstrument());
		getZeroCurveMarketDataElementMask()
				.setInterestRateIndexClassification(
						getMaskRateIndexClassification());
	}

	protected void setZeroCurveMarketDataElementMask(
			ZeroCurveMarketDataElementMask aMask) {
		// Values set earlier are not moved into the new mask until getMarketDataElementMask calls
		// setupMarketDataElementMask.
		zcMask = aMask;
	}
}
