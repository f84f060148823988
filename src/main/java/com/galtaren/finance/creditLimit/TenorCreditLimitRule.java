/*
 * Declares a credit limit rule whose credit utilizations are looked up by tenor and supplied as a
 * collection or one at a time.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.trade.Tenor;

import java.util.Collection;

public interface TenorCreditLimitRule extends CreditLimitRule {

	CreditUtilization getCreditUtilization(Tenor tenor);

	void setCreditUtilizations(Collection<CreditUtilization> utilizations);

	void addCreditUtilization(TenorCreditUtilization utilization);
}
