package com.galtaren.finance.settlement;

import com.galtaren.persistence.ExternalSystem;

/**
 * External systems like SWIFT, etc.
 */
public interface PaymentSystem extends ExternalSystem {

}
