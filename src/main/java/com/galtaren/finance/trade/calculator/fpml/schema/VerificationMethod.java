package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML verificationMethod: a text value.
 */
@XmlType(name = "VerificationMethod")
public class VerificationMethod extends Scheme {
}
