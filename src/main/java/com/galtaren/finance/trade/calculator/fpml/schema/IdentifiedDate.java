package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML identifiedDate: a text value.
 */
@XmlType(name = "IdentifiedDate")
public class IdentifiedDate extends Scheme {
}
