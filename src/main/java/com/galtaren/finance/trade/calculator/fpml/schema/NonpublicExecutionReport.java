package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML nonpublicExecutionReport: the report of an executed trade to a counterparty.
 */
@XmlType(name = "NonpublicExecutionReport", propOrder = {})
public class NonpublicExecutionReport extends RequestMessage {

}
