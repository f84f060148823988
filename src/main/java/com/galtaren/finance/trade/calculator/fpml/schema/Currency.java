package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML currency: a text value.
 */
@XmlType(name = "Currency")
public class Currency extends Scheme {
}
