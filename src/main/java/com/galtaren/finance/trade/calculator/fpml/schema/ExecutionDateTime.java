package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML executionDateTime: a text value.
 */
@XmlType(name = "ExecutionDateTime")
public class ExecutionDateTime extends Scheme {
}
