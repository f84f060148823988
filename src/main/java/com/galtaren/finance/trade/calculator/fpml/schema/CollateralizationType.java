package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML collateralizationType: a text value.
 */
@XmlType(name = "CollateralizationType")
public class CollateralizationType extends Scheme {
}
