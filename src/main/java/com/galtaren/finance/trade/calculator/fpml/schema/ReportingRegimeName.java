package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML reportingRegimeName: a text value.
 */
@XmlType(name = "ReportingRegimeName")
public class ReportingRegimeName extends Scheme {
}
