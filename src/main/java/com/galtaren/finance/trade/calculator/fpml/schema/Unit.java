package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML unit: a text value.
 */
@XmlType(name = "Unit")
public class Unit extends Scheme {
}
