/*
 * Abstract base for interest legs that holds its interest and principal parameters in EclipseLink
 * ValueHolders and leaves reading the interest value to subclasses. Principal parameters are
 * created by the factory on first read. Both setters point the parameters back at this leg and its
 * trade before storing them. Stub accessors do not keep their own state; they read and write
 * through the interest parameters.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.financialEventParameters.FinancialEventParametersFactory;
import com.galtaren.finance.financialEventParameters.InterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.PrincipalAmortizationParameters;
import com.galtaren.finance.financialEventParameters.StubPeriodPaymentParameters;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class InterestTradeLegC extends TradeLegC implements
		InterestTradeLeg {

	/**
	 * Protected so that subclasses can implement getInterest against this holder.
	 */
	protected ValueHolderInterface interest = new ValueHolder();

	private ValueHolderInterface principal = new ValueHolder();

	public abstract InterestPaymentParameters getInterest();

	public InterestTradeLegC() {
		super();

	}

	@Override
	public PrincipalAmortizationParameters getPrincipal() {
		PrincipalAmortizationParameters pap = (PrincipalAmortizationParameters) principal
				.getValue();
		// A default object is stored through setPrincipal so that it gets the same leg and trade
		// links as one set explicitly; later calls return that stored object.
		if (pap == null) {
			pap = FinancialEventParametersFactory
					.newPrincipalAmortizationParameters();
			this.setPrincipal(pap);
		}
		return pap;
	}

	@Override
	public void setInterest(InterestPaymentParameters interest) {
		if (interest != null) {
			interest.setContainingTradeLeg(this);
			interest.setContainingTrade(this.getTrade());
		}
		// A null argument is stored as is, with no links changed.
		this.interest.setValue(interest);
	}

	@Override
	public void setPrincipal(PrincipalAmortizationParameters principal) {
		if (principal != null) {
			principal.setContainingTradeLeg(this);
			principal.setContainingTrade(this.getTrade());
		}
		this.principal.setValue(principal);
	}

	@Override
	public StubPeriodPaymentParameters getBeginStub() {
		// This and the other stub accessors need getInterest to return a non-null object, or they
		// throw NullPointerException.
		return this.getInterest().getBeginStub();
	}

	@Override
	public StubPeriodPaymentParameters getEndStub() {
		return this.getInterest().getEndStub();
	}

	@Override
	public void setBeginStub(StubPeriodPaymentParameters beginStub) {
		this.getInterest().setBeginStub(beginStub);
	}

	@Override
	public void setEndStub(StubPeriodPaymentParameters endStub) {
		this.getInterest().setEndStub(endStub);
	}

}
