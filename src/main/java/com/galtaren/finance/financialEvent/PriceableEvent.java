/*
 * Joins the financial event and priceable contracts; it declares nothing new.
 */
package com.galtaren.finance.financialEvent;

import com.galtaren.finance.priceable.Priceable;

public interface PriceableEvent extends FinancialEvent, Priceable {
}
