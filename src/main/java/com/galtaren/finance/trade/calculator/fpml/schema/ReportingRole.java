package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML reportingRole: a text value.
 */
@XmlType(name = "ReportingRole")
public class ReportingRole extends Scheme {
}
