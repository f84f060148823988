package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML exception: the response to a request message that could not be processed.
 */
@XmlRootElement(name = "exception")
@XmlType(name = "Exception", propOrder = {})
public class Exception {

}
