package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML supervisoryBody: a text value.
 */
@XmlType(name = "SupervisoryBody")
public class SupervisoryBody extends Scheme {
}
