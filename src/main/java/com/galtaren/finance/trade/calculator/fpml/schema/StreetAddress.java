package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML street address: its lines.
 */
@XmlType(name = "StreetAddress", propOrder = {"streetLine"})
public class StreetAddress {

    // Each string is written as one streetLine element, in list order.
    protected List<String> streetLine;

    // Created on the first call, so callers never get null.
    public List<String> getStreetLine() {
        if (streetLine == null) {
            streetLine = new ArrayList<String>();
        }
        return streetLine;
    }
}
