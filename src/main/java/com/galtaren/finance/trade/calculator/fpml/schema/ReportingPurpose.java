package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML reportingPurpose: a text value.
 */
@XmlType(name = "ReportingPurpose")
public class ReportingPurpose extends Scheme {
}
