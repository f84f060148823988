/*
 * Combines PricingModel with the payment, accrual, PV, PV01 and additional-payment PV calculator
 * interfaces.
 */
package com.galtaren.finance.pricing;

public interface FinancialEventProducerPricingModel extends PricingModel,
    PaymentCalculator, AccrualCalculator, PVCalculator, PV01Calculator,
    AdditionalPaymentPVCalculator {

}
