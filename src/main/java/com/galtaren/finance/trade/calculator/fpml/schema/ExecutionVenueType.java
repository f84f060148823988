package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML executionVenueType: a text value.
 */
@XmlType(name = "ExecutionVenueType")
public class ExecutionVenueType extends Scheme {
}
