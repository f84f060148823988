/*
 * Utilization event whose position is typed as an FX position.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.positions.FXPosition;

public interface FXCreditUtilizationEvent extends CreditUtilizationEvent
{
	FXPosition getFXPosition();
	void setFXPosition(FXPosition fxPosition);
}
