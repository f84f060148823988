/*
 * Subtype of IdcIllegalArgumentException that adds no fields or constructors.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcIllegalArgumentException;

public class NotSquareMatrixException
extends IdcIllegalArgumentException
{
}
