package com.galtaren.finance.settlement;

import com.galtaren.persistence.ExternalSystemC;

/**
 * External systems like SWIFT, etc.
 */
public class PaymentSystemC extends ExternalSystemC implements PaymentSystem {

}
