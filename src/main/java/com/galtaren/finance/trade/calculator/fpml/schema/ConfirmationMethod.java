package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML confirmationMethod: a text value.
 */
@XmlType(name = "ConfirmationMethod")
public class ConfirmationMethod extends Scheme {
}
