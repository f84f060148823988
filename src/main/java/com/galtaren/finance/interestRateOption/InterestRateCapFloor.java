/*
 * Trade contract for a cap or floor: one option leg carrying the floating-rate option terms, plus
 * a premium payment leg and a premium payment event, each readable and replaceable.
 */
package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.trade.PaymentTradeLeg;
import com.galtaren.finance.trade.Trade;

public interface InterestRateCapFloor extends Trade {

	public PaymentEvent getPremiumPaymentEvent();

	public PaymentTradeLeg getPremiumPaymentLeg();

	public InterestRateCapFloorLeg getInterestRateCapFloorLeg();

	public void setInterestRateCapFloorLeg(InterestRateCapFloorLeg leg);

	public void setPremiumPaymentEvent(PaymentEvent event);

	public void setPremiumPaymentLeg(PaymentTradeLeg leg);

}
