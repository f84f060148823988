/*
 * Common supertype for quote filters, holding one shared key constant.
 */
package com.galtaren.broker.filter;

public interface ProviderQuoteFilter
{ 
	public static final String FILTER_NAME_KEY = "FILTER_NAME_KEY";
}
