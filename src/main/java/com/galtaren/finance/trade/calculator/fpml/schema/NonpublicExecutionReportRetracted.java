package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML nonpublicExecutionReportRetracted: the report that retracts an executed trade (a cancel).
 */
@XmlType(name = "NonpublicExecutionReportRetracted", propOrder = {})
public class NonpublicExecutionReportRetracted extends RequestMessage {

}
