package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML personId: a text value.
 */
@XmlType(name = "PersonId")
public class PersonId extends Scheme {
}
