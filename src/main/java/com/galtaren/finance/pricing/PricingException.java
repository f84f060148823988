/*
 * A runtime pricing error whose message parameter holds either the caller's comment or the wrapped
 * exception's toString text.
 */
package com.galtaren.finance.pricing;

import com.galtaren.exception.IdcRuntimeException;

public class PricingException extends IdcRuntimeException {
	protected PricingException() {
		super();
	}
	public PricingException(String comment) {
		super();
		setMessageParameter(comment);
	}
	public PricingException(java.lang.Exception originatingException) {
		super(originatingException);
		setMessageParameter(originatingException.toString());
	}
}
