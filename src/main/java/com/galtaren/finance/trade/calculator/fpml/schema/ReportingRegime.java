package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML reporting regime: its name, supervisor registration, reporting role, reporting purpose and
 * mandatorily clearable flag, in the order they are added.
 */
@XmlType(name = "ReportingRegime", propOrder = {"content"})
public class ReportingRegime {

    // All five elements share one list of JAXBElements, so their XML order is the order in which
    // they are added. Callers must add them in schema order for validation to pass. The element
    // name of each entry decides which of the five it is written as.
    @XmlElementRefs({
        @XmlElementRef(name = "name", namespace = "http://www.fpml.org/FpML-5/recordkeeping", type = JAXBElement.class),
        @XmlElementRef(name = "supervisorRegistration", namespace = "http://www.fpml.org/FpML-5/recordkeeping", type = JAXBElement.class),
        @XmlElementRef(name = "reportingRole", namespace = "http://www.fpml.org/FpML-5/recordkeeping", type = JAXBElement.class),
        @XmlElementRef(name = "reportingPurpose", namespace = "http://www.fpml.org/FpML-5/recordkeeping", type = JAXBElement.class),
        @XmlElementRef(name = "mandatorilyClearable", namespace = "http://www.fpml.org/FpML-5/recordkeeping", type = JAXBElement.class)})
    protected List<JAXBElement<?>> content;

    // Created on the first call, so callers never get null and can add to the returned list
    // directly.
    public List<JAXBElement<?>> getContent() {
        if (content == null) {
            content = new ArrayList<JAXBElement<?>>();
        }
        return content;
    }
}
