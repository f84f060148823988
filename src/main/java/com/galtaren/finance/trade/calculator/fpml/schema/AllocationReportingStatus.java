package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML allocationReportingStatus: a text value.
 */
@XmlType(name = "AllocationReportingStatus")
public class AllocationReportingStatus extends Scheme {
}
