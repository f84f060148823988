package com.galtaren.finance.dealing;

public class OrderServiceFactory {

	/** The singleton instance */
	private static OrderServiceFactory instance = new OrderServiceFactory();
	private OrderService ordService;

	/**
	 * Constructs a new instance of OrderServiceFactory
	 */
	private OrderServiceFactory() {
		// Built once at class initialization; every call to getOrderService returns this same
		// object.
		ordService = new OrderServiceC();
	}

	/**
	 * Returns the order service
	 * @return the OrderService instance
	 */
	public static OrderService getOrderService() {
		return instance.ordService;
	}
}
