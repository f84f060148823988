package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML requestConfirmation: asks the counterparty to confirm a trade.
 */
@XmlType(name = "RequestConfirmation", propOrder = {})
public class RequestConfirmation extends RequestMessage {

}
