package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML acknowledgement: the response to a request message.
 */
@XmlRootElement(name = "acknowledgement")
@XmlType(name = "Acknowledgement", propOrder = {})
public class Acknowledgement {

}
