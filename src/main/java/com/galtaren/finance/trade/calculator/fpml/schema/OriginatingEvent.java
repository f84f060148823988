package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML originatingEvent: a text value.
 */
@XmlType(name = "OriginatingEvent")
public class OriginatingEvent extends Scheme {
}
