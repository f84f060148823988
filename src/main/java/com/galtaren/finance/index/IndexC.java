package com.galtaren.finance.index;

import com.galtaren.finance.priceable.PricingSpecification;
import com.galtaren.finance.priceable.PricingSpecificationFactory;
import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.finance.quoteSource.QuoteSource;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * See {@link Index} for a description, please.
 */
public abstract class IndexC extends NamedEntityC implements Index {

	/** The pricing specification */
	protected PricingSpecification pricingSpecification;

	/** The quote source. */
	protected ValueHolderInterface quoteSource;


	/**
	 * Constructor.
	 */
	public IndexC() {
		// Every index starts with its own pricing specification, so the pricing getters and
		// setters below never see a null specification.
		super();
		pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		// An empty holder is needed because getQuoteSource and setQuoteSource dereference it
		// unconditionally.
		quoteSource = new ValueHolder();
	}

	/**
	 * See {@link Priceable#getPricingClassification()} for a description, please.
	 */
	public PricingClassification getPricingClassification() {
		// All pricing properties are stored on the pricing specification, not on the index itself.
		return getPricingSpecification().getPricingClassification();
	}


	/**
	 * See {@link Priceable#getPricingDataMap()} for a description, please.
	 */
	public PricingDataMap getPricingDataMap() {
		return getPricingSpecification().getPricingDataMap();
	}

	/**
	 * See {@link Priceable#getPricingModel()} for a description, please.
	 */
	public PricingModel getPricingModel() {
		return getPricingSpecification().getPricingModel();
	}

	/**
	 * Retrieve the internal pricingSpecification.
	 */
	protected PricingSpecification getPricingSpecification() {
		return pricingSpecification;
	}

	/**
	 * See {@link Index#getQuoteSource()} for a description, please.
	 */
	public QuoteSource getQuoteSource() {
		// Returns null until a quote source has been set.
		return (QuoteSource) quoteSource.getValue();
	}

	/**
	 * See {@link Priceable#setPricingClassification(PricingClassification)} for a description, please.
	 */
	public void setPricingClassification(PricingClassification classification) {
		getPricingSpecification().setPricingClassification(classification);
	}

	/**
	 * See {@link Priceable#setPricingDataMap(PricingDataMap)} for a description, please.
	 */
	public void setPricingDataMap(PricingDataMap pricingDataMap) {
		getPricingSpecification().setPricingDataMap(pricingDataMap);
	}

	/**
	 * See {@link Priceable#setPricingModel(PricingModel)} for a description, please.
	 */
	public void setPricingModel(PricingModel pricingModel) {
		getPricingSpecification().setPricingModel(pricingModel);
	}

	/**
	 * See {@link Index#setQuoteSource(QuoteSource)} for a description, please.
	 */
	public void setQuoteSource(QuoteSource newQuoteSource) {
		quoteSource.setValue(newQuoteSource);
	}
}
