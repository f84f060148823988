/*
 * Creates the price-regeneration objects. Each static method delegates to the protected instance
 * method of the object held in current, and each call returns a new instance.
 */
package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.util.Factory;

public class PriceRegenerationFactory extends Factory {
	
	/**
	 * Assigning a subclass instance to this field changes what every static creation method
	 * returns, because each one calls through current.
	 */
	protected static PriceRegenerationFactory current = new PriceRegenerationFactory();
	
	public static PriceRegenerationParameters newPriceRegenerationParameters() {
		return current._newPriceRegenerationParameters();
	}

	protected PriceRegenerationParameters _newPriceRegenerationParameters() {
		return new PriceRegenerationParametersC();
	}
	
	public static PriceRegenerationEvent newPriceRegenerationEvent() {
		return current._newPriceRegenerationEvent();
	}

	protected PriceRegenerationEvent _newPriceRegenerationEvent() {
		return new PriceRegenerationEventC();
	}
	
	public static PriceRegenerationEventParameters newPriceRegenerationEventParameters() {
		return current._newPriceRegenerationEventParameters();
	}

	protected PriceRegenerationEventParameters _newPriceRegenerationEventParameters() {
		return new PriceRegenerationEventParametersC();
	}

	public static PriceRegeneration newPriceRegeneration() {
		return current._newPriceRegeneration();
	}

	protected PriceRegeneration _newPriceRegeneration() {
		return new PriceRegenerationC();
	}
}
