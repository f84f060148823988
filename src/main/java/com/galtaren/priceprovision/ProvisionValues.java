package com.galtaren.priceprovision;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for provision values 
 */
public class ProvisionValues 
{	
	/**
	 * Not set by the constructor, so it stays null until setQuotebidLimits is called, unlike most
	 * other arrays here.
	 */
	double[] quotebidLimits;
	double[] quoteOfferLimits;	
	double[] provisionedBidLimits;
	/**
	 * Also left null by the constructor.
	 */
	double[] provisionedOfferLimits;	
	double[] bidRates;
	double[] offerRates;	
	double[] bidRegenerationLimit;
	double[] offerRegenerationLimit;	
	/**
	 * Starts at 0.0 and is changed only through setProvisionLimit.
	 */
	double provisionLimit;
	/**
	 * Plain ArrayList with no synchronization, and the getter returns this same list, so
	 * concurrent adds or outside changes affect it directly.
	 */
	private List<CreditDealingLimit> creditDealingLimits = new ArrayList<CreditDealingLimit>();

	private void recalculate()
	{
	}

	/**
	 * Sets most arrays to one element of 0.0 so readers can index [0]; quotebidLimits and
	 * provisionedOfferLimits are not among them.
	 */
	public ProvisionValues()
	{
		setBidRates(new double[] {0.0});
		setOfferRates(new double[] {0.0});		
		setQuoteOfferLimits(new double[] {0.0});
		setProvisionedBidLimits(new double[] {0.0});		
		setBidRegenerationLimit(new double[] {0.0});
		setOfferRegenerationLimit(new double[] {0.0});		
		provisionLimit = 0.0;
		
	}
	/**
	 * @return the quotebidLimits
	 */
	public double[] getQuotebidLimits() {
		return quotebidLimits;
	}

	/**
	 * @param quotebidLimits the quotebidLimits to set
	 */
	public void setQuotebidLimits(double[] quotebidLimits) {
		this.quotebidLimits = quotebidLimits;
	}

	/**
	 * @return the quoteOfferLimits
	 */
	public double[] getQuoteOfferLimits() {
		return quoteOfferLimits;
	}

	/**
	 * @param quoteOfferLimits the quoteOfferLimits to set
	 */
	public void setQuoteOfferLimits(double[] quoteOfferLimits) {
		this.quoteOfferLimits = quoteOfferLimits;
	}

	/**
	 * @return the provisionedBidLimits
	 */
	public double[] getProvisionedBidLimits() {
		return provisionedBidLimits;
	}

	/**
	 * @param provisionedBidLimits the provisionedBidLimits to set
	 */
	public void setProvisionedBidLimits(double[] provisionedBidLimits) {
		this.provisionedBidLimits = provisionedBidLimits;
	}

	/**
	 * @return the provisionedOfferLimits
	 */
	public double[] getProvisionedOfferLimits() {
		return provisionedOfferLimits;
	}

	/**
	 * @param provisionedOfferLimits the provisionedOfferLimits to set
	 */
	public void setProvisionedOfferLimits(double[] provisionedOfferLimits) {
		this.provisionedOfferLimits = provisionedOfferLimits;
	}

	/**
	 * @return the bidRates
	 */
	public double[] getBidRates() {
		return bidRates;
	}

	/**
	 * @param bidRates the bidRates to set
	 */
	public void setBidRates(double[] bidRates) {
		this.bidRates = bidRates;
	}

	/**
	 * @return the offerRates
	 */
	public double[] getOfferRates() {
		return offerRates;
	}

	/**
	 * @param offerRates the offerRates to set
	 */
	public void setOfferRates(double[] offerRates) {
		this.offerRates = offerRates;
	}

	/**
	 * @return the bidRegenerationLimit
	 */
	public double[] getBidRegenerationLimit() {
		return bidRegenerationLimit;
	}

	/**
	 * @param bidRegenerationLimit the bidRegenerationLimit to set
	 */
	public void setBidRegenerationLimit(double[] bidRegenerationLimit) {
		this.bidRegenerationLimit = bidRegenerationLimit;
	}

	/**
	 * @return the offerRegenerationLimit
	 */
	public double[] getOfferRegenerationLimit() {
		return offerRegenerationLimit;
	}

	/**
	 * @param offerRegenerationLimit the offerRegenerationLimit to set
	 */
	public void setOfferRegenerationLimit(double[] offerRegenerationLimit) {
		this.offerRegenerationLimit = offerRegenerationLimit;
	}

	/**
	 * @return the provisionLimit
	 */
	public double getProvisionLimit() {
		return provisionLimit;
	}

	/**
	 * @param provisionLimit the provisionLimit to set
	 */
	public void setProvisionLimit(double provisionLimit) {
		this.provisionLimit = provisionLimit;
	}

	/**
	 * Adds a CreditDealingLimit to this container's list.
	 * @param cdle CreditDealingLimit
	 */
	public void addCreditDealingLimit(CreditDealingLimit cdle)
	{
		creditDealingLimits.add(cdle);
	}

	/**
	 * @return the creditDealingLimits
	 */
	public List<CreditDealingLimit> getCreditDealingLimits()
	{
		return creditDealingLimits;
	}
}
