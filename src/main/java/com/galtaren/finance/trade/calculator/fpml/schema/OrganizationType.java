package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML organizationType: a text value.
 */
@XmlType(name = "OrganizationType")
public class OrganizationType extends Scheme {
}
