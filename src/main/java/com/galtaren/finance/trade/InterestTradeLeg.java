/*
 * Contract for a trade leg that carries interest payment parameters, principal amortization
 * parameters, and optional begin and end stub-period parameters for irregular first or last
 * periods.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.financialEventParameters.InterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.PrincipalAmortizationParameters;
import com.galtaren.finance.financialEventParameters.StubPeriodPaymentParameters;

public interface InterestTradeLeg extends TradeLeg {

	public abstract void setBeginStub(StubPeriodPaymentParameters spp);

	public abstract void setEndStub(StubPeriodPaymentParameters spp);

	public abstract InterestPaymentParameters getInterest();

	public abstract void setInterest(InterestPaymentParameters ipp);

	public abstract PrincipalAmortizationParameters getPrincipal();

	public abstract void setPrincipal(PrincipalAmortizationParameters ppp);

	public abstract StubPeriodPaymentParameters getBeginStub();

	public abstract StubPeriodPaymentParameters getEndStub();

}
