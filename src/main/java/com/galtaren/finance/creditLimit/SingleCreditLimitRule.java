/*
 * Credit limit rule exposing a single utilization through get and set.
 */
package com.galtaren.finance.creditLimit;

public interface SingleCreditLimitRule extends CreditLimitRule {

	CreditUtilization getCreditUtilization();
	void setCreditUtilization(CreditUtilization creditUtilization);
}
