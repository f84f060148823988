package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML supervisor registration of a reporting regime.
 */
@XmlType(name = "SupervisorRegistration", propOrder = {"supervisoryBody"})
public class SupervisorRegistration {

    // The supervisory body text is held in a Scheme subclass.
    protected SupervisoryBody supervisoryBody;

    public void setSupervisoryBody(SupervisoryBody value) {
        this.supervisoryBody = value;
    }
}
